#!/usr/bin/env bash
# The Android part of the build, run by Maven in process-sources with the build directory (target
# by default): unpacks the AARs that maven-dependency-plugin copied into target/aars (classes into
# target/classes, test AARs into target/test-classes), compiles the resources with aapt into R classes (app and libraries) and the
# resources package, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(realpath -m "${1:-target}")

unpack() { # aar folder, classes folder
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        dir=$base/aars-unpacked/$(basename "$aar" .aar)
        [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
    done
    rm -f "$2/META-INF/MANIFEST.MF"
}
mkdir -p "$base/classes" "$base/test-classes"
unpack "$base/aars" "$base/classes"
unpack "$base/test-aars" "$base/test-classes"

args=(-S src/main/res)
packages=()
for aar in "$base"/aars/*.aar; do
    dir=$base/aars-unpacked/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && packages+=("$package")
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
rm -rf "$base/generated-sources/aapt"
mkdir -p "$base/generated-sources/aapt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$base/generated-sources/aapt" -F "$base/resources.ap_"

config=$base/generated-test-resources/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_resource_apk=$base/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=me.zenrator.android
PROPERTIES
