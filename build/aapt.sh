#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar/main, target/aar/test) into the class folders,
# makes R for the app and for each library with resources, links the resources into
# resources.ap_ and points Robolectric at it.
# Usage: aapt.sh <project dir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; out=$2; framework=$3
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=()
for kind in main test; do
  classes="$out/classes"; [ "$kind" = test ] && classes="$out/test-classes"
  for aar in "$out/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$kind" = test ] && [ -e "$out/aar/main/$name.aar" ] && continue
    dir="$out/aar/unpacked/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
    done
    if [ "$kind" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
PROPS
