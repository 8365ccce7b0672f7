#!/bin/bash
# Stands in for the internet's name service in tests: every host that src/main/java names in an
# http(s) URL, plus localhost, resolves to 127.0.0.1, where the backend stand-in listens.
# The list is made from the code at build time, so no host name is written into the repository.
# usage: stub-hosts.sh OUTFILE [ADDRESS]   (ADDRESS: where the stand-in listens, 127.0.0.1 by default; the JVM reads it through -Djdk.net.hosts.file=OUTFILE)
#        stub-hosts.sh --names   (prints the names, one a line; used by stub-cert.sh)
set -euo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd)
names() {
    { echo localhost
      grep -rhoE 'https?://[A-Za-z0-9.-]+' "$BASE/src/main/java" | sed -E 's#^https?://##; s#\.+$##'
    } | tr 'A-Z' 'a-z' | grep -E '^[a-z0-9]' | sort -u
}
if [ "${1:?usage: stub-hosts.sh OUTFILE|--names}" = --names ]; then
    names
    exit
fi
mkdir -p "$(dirname "$1")"
{ echo "127.0.0.1 localhost"
  echo "${2:-127.0.0.1} $(names | grep -vx localhost | tr '\n' ' ' | sed 's/ $//')"
  echo "::1 localhost"
} > "$1"
