#!/bin/bash
# Called by exec-maven-plugin in generate-sources (after maven-dependency-plugin has
# copied the AARs in initialize). Does what the usual Android build does:
#  0. unzip each AAR in target/aar-files (target/aar-test-files) to target/aar/NAME (target/aar-test/NAME)
#  1. classes.jar (+ libs/*.jar) of every AAR -> target/classes (test-only AARs -> target/test-classes)
#  2. aapt: app res + every AAR's res -> R.java (app + each library package) + resource apk
#  3. com/android/tools/test_config.properties for Robolectric (binary resources mode)
# usage: android-res.sh BASEDIR TARGETDIR APP_PACKAGE FRAMEWORK_RES_APK
set -euo pipefail
BASE=$1 OUT=$2 PKG=$3 FRAMEWORK=$4
MANIFEST=$BASE/src/main/AndroidManifest.xml
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }

# 0. unzip the AARs
unpack_aars() { # $1 = dir of .aar files, $2 = destination, $3 = dir of .aar files to skip
  rm -rf "$2"; mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    [ -n "${3:-}" ] && [ -f "$3/$(basename "$f")" ] && continue
    unzip -q -o "$f" -d "$2/$(basename "$f" .aar)"
  done
}
unpack_aars "$OUT/aar-files" "$OUT/aar"
unpack_aars "$OUT/aar-test-files" "$OUT/aar-test" "$OUT/aar-files"  # test scope minus runtime

# 1. AAR classes
extract_classes() { # $1 = dir of unpacked AARs, $2 = destination
  mkdir -p "$2"
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF'
    done
  done
  return 0
}
extract_classes "$OUT/aar" "$OUT/classes"
extract_classes "$OUT/aar-test" "$OUT/test-classes"

# 2. aapt: the app's res first (wins over libraries), then every AAR that has resources
RES_ARGS=()
[ -d "$BASE/src/main/res" ] && RES_ARGS+=(-S "$BASE/src/main/res")
LIB_PKGS=()
for d in "$OUT"/aar/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    RES_ARGS+=(-S "${d}res")
    LIB_PKGS+=("$(grep -oE '(^|[[:space:]])package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
EXTRA=$(IFS=:; echo "${LIB_PKGS[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$OUT/resources.ap_"

# 3. Robolectric: where the manifest, the resource apk and the R class are
CFG=$OUT/generated-test-resources/robolectric/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF
echo "android-res: ${#LIB_PKGS[@]} library packages, R.java in $GEN, apk $OUT/resources.ap_"
