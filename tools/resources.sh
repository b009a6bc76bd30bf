#!/bin/bash
# Builds the Android side that Maven can't: unpacks the AARs that maven-dependency-plugin copied
# into <target>/aars (classes into target/classes, or target/test-classes for the test-only ones),
# runs Debian's aapt on src/main/res with each AAR's res/ to make R for the app, for
# com.dorvinex.common and for each AAR's package, and the resource apk, and writes the
# test_config.properties through which Robolectric finds the manifest and the resources.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
work=$target/aar
gen=$target/generated-sources/r
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

assets=
[ -d "$base/src/main/assets" ] && assets=$base/src/main/assets
res_args=()
packages=com.dorvinex.common
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        out=$target/classes
        case $name in androidx.test*) out=$target/test-classes ;; esac
        [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$out" -x "META-INF/*" 2>/dev/null || true
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages=$packages:$pkg
    fi
done

aapt package -f -m --auto-add-overlay \
    -J "$gen" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    ${assets:+-A "$assets"} \
    --extra-packages "$packages" \
    -I "$framework" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
${assets:+android_merged_assets=$assets}
android_custom_package=com.dorvinex.analysis
PROPS
