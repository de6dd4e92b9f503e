#!/usr/bin/env bash
# Build step (Maven's generate-sources): puts the unpacked AARs' classes on the class path,
# compiles the app's resources with theirs by Debian's aapt into the resources package that
# Robolectric loads, and generates R for the app and for each AAR that has resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=com.luck.picture.lib
for a in $T/aars/*.aar; do
  name=$(basename "$a" .aar)
  d=$T/aar/$name
  rm -rf "$d" && python3 -m zipfile -e "$a" "$d"
  if [ -f "$d/classes.jar" ]; then
    out=$T/classes
    case $name in monitor|espresso-idling-resource) out=$T/test-classes;; esac
    python3 -m zipfile -e "$d/classes.jar" "$out"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=io.dcloud.youcai
PROPS
