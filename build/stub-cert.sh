#!/bin/bash
# Stands in for the backend's real TLS certificate: a self-signed certificate for every host the
# code names (list from stub-hosts.sh) and 127.0.0.1, in OUTDIR/stub-keystore.p12 (the stand-in
# server's key) and OUTDIR/stub-truststore.p12 (given to the test JVM as javax.net.ssl.trustStore).
# Both PKCS12, password changeit. Does nothing when the host list has not changed.
# usage: stub-cert.sh OUTDIR
set -euo pipefail
OUT=${1:?usage: stub-cert.sh OUTDIR}
PASS=changeit
mkdir -p "$OUT"
NAMES=$(bash "$(dirname "$0")/stub-hosts.sh" --names)
if [ -f "$OUT/stub-keystore.p12" ] && [ -f "$OUT/stub-truststore.p12" ] \
        && [ "$NAMES" = "$(cat "$OUT/stub-names.txt" 2>/dev/null)" ]; then
    exit 0
fi
rm -f "$OUT/stub-keystore.p12" "$OUT/stub-truststore.p12" "$OUT/stub-cert.pem" "$OUT/stub-names.txt"
SAN=$(echo "$NAMES" | sed 's/^/dns:/' | tr '\n' ',')ip:127.0.0.1
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$SAN" -storetype PKCS12 -keystore "$OUT/stub-keystore.p12" -storepass $PASS -keypass $PASS
keytool -exportcert -rfc -alias stub -keystore "$OUT/stub-keystore.p12" -storepass $PASS -file "$OUT/stub-cert.pem"
keytool -importcert -noprompt -alias stub -file "$OUT/stub-cert.pem" \
    -storetype PKCS12 -keystore "$OUT/stub-truststore.p12" -storepass $PASS
echo "$NAMES" > "$OUT/stub-names.txt"
