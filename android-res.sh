#!/usr/bin/env bash
# Puts the classes of every AAR on the class paths and makes R and the resource apk with Debian's aapt.
# Argument: the build directory (target).
set -euo pipefail
cd "$(dirname "$0")"
out=$1
res_dirs=(-S src/main/res)
packages=()
for kind in main test; do
  [ -d "$out/aars/$kind" ] || continue
  classes="$out/classes"; [ "$kind" = test ] && classes="$out/test-classes"
  mkdir -p "$classes"
  for aar in "$out"/aars/$kind/*.aar; do
    dir="$out/aar-unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]
      done
    fi
    [ "$kind" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  done
done
mkdir -p "$out/generated-sources/r" "$out/android"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res_dirs[@]}" \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/android/resources.ap_"
