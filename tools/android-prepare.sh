#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). Steps:
#  1. unpack each AAR that maven-dependency-plugin copied (Maven cannot unpack type aar itself):
#       target/aar/compile/*.aar -> target/aars/<name>/ ; classes.jar + libs/*.jar -> target/classes
#       target/aar/test/*.aar (all scopes; those also in compile/ skipped)
#                                -> target/test-aars/<name>/ ; classes.jar + libs/*.jar -> target/test-classes
#  2. Debian's aapt (v1): R.java for the app package and for every AAR package that ships res/
#     (--extra-packages), and the resources APK target/resources.ap_ that Robolectric loads.
# Usage: android-prepare.sh <basedir> <builddir>
set -euo pipefail
base=$1; build=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

unpack_aars() { # fromdir unpackdir classesdir [skipdir: AARs also there are skipped]
  local from=$1 to=$2 classes=$3 skip=${4:-} aar name j
  [ -d "$from" ] || return 0
  mkdir -p "$classes"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -n "$skip" ] && [ -e "$skip/$name.aar" ] && continue
    rm -rf "$to/$name"
    extract "$aar" "$to/$name"
    for j in "$to/$name/classes.jar" "$to/$name"/libs/*.jar; do
      [ -f "$j" ] && extract "$j" "$classes"
    done
  done
  rm -rf "$classes/META-INF"
}

unpack_aars "$build/aar/compile" "$build/aars" "$build/classes"
unpack_aars "$build/aar/test" "$build/test-aars" "$build/test-classes" "$build/aar/compile"

res_args=(-S "$base/src/main/res")
extra=()
for d in "$build"/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

rm -rf "$build/generated-sources/r"
mkdir -p "$build/generated-sources/r"
# (add "set -x" here to print the aapt command)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" \
  -J "$build/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -F "$build/resources.ap_"
