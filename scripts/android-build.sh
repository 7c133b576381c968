#!/usr/bin/env bash
# Android build step for Maven (run by exec-maven-plugin in generate-sources):
# puts each unpacked AAR's classes into target/classes, links the app's and the
# libraries' resources with Debian's aapt (writing every R class and the resource
# package Robolectric loads) and writes Robolectric's test_config.properties.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
base="$PWD"
target="$base/target"
aar="$target/aar"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for file in "$aar"/*.aar; do
    dir="${file%.aar}"
    rm -rf "$dir" && unzip -qo "$file" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know <id name="x"/> in values files.
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/AndroidManifest.xml" -S "$base/res" "${res_args[@]}" -A "$base/assets" \
    -I "$framework_res" -J "$target/generated-sources/r" -F "$target/magicbox.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/magicbox.ap_
android_merged_manifest=$base/AndroidManifest.xml
android_merged_assets=$base/assets
android_custom_package=com.telraria.magicbox
PROPS
