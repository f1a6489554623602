#!/usr/bin/env bash
# Android glue for a plain Maven build (called from maven-antrun-plugin in generate-sources):
#  1. unpacks every AAR dependency listed (in Maven order) by dependency:build-classpath,
#  2. extracts each AAR's classes.jar and libs/*.jar into target/classes (main AARs)
#     or target/test-classes (test-only AARs) so javac and surefire see them,
#  3. runs Debian's aapt (v1) over the app res + every main AAR's res to generate R.java
#     for the app and every library package, and a binary resource APK for Robolectric.
set -euo pipefail
BASEDIR=$1
TARGET=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

AAR_DIR=$TARGET/aar
GEN=$TARGET/generated-sources/r
rm -rf "$AAR_DIR" "$GEN"
mkdir -p "$AAR_DIR" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

res_args=()
pkgs=()
n=0
unpack_list() { # path-list-file kind classes-dest collect-res(yes|no)
  local list=$1 kind=$2 dest=$3 collect=$4 aar d j pkg
  [ -s "$list" ] || return 0
  local aars=()
  IFS=':' read -r -a aars < "$list" || true
  for aar in "${aars[@]}"; do
    n=$((n + 1))
    d=$AAR_DIR/$kind/$(printf '%02d' "$n")-$(basename "$aar" .aar)
    extract "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && extract "$j" "$dest"
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    [ "$collect" = yes ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  done
}
unpack_list "$TARGET/aar-main.path" main "$TARGET/classes" yes
unpack_list "$TARGET/aar-test.path" test "$TARGET/test-classes" no

pkgs+=(android.support.wearable) # stubs/res: the Wear UI stand-in's attributes
extra=$(printf '%s\n' "${pkgs[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" -S "$BASEDIR/stubs/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_" \
  --extra-packages "$extra"
