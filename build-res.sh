#!/usr/bin/env bash
# Run by Maven in generate-sources: puts each AAR's classes on the class path, compiles the app's
# resources with the libraries' through Debian's aapt into R classes and a resource apk, and tells
# Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
n=0
unpack() { # $1 list of AAR paths, $2 folder their classes go to
  while read -r -d : x || [ -n "$x" ]; do
    n=$((n + 1)); d=$T/aar/$n
    unzip -qo "$x" -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -d "$2" -x 'META-INF/*'
    done
    if [ "$2" = $T/classes ] && [ -d $d/res ]; then
      res+=(-S $d/res)
      if [ -s $d/R.txt ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
      fi
    fi
  done < "$1"
}
unpack $T/aars.txt $T/classes
unpack $T/test-aars.txt $T/test-classes
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.quamemex.bustayo
android_resource_apk=$PWD/$T/resources.ap_
EOF
