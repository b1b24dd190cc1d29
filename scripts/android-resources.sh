#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): puts the classes of the AARs that Maven copied to
# target/aar (main) and target/aar-test (test) on the class paths, then makes R.java for the app and
# every library package, and the resource table that Robolectric loads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/aar-res"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-x" "$t/aar-res" "$t/generated-sources/r"
packages=()
resources=()

unpack() { # $1 aar, $2 class output folder
    local name dir jar package
    name=$(basename "$1" .aar)
    dir=$t/aar-x/$name
    mkdir -p "$dir"
    unzip -qqo "$1" -d "$dir"
    rm -rf "$dir/jni"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qqo "$jar" -d "$2"
    done
    rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    [ -n "$package" ] && packages+=("$package")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        cp -r "$dir/res" "$t/aar-res/$name"
        # Debian's aapt (API 29) reads neither <id name=".."/> nor android:lStar (API 31).
        find "$t/aar-res/$name" -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"[^/]*/>|<item name="\1" type="id"/>|g' \
            -e 's| android:lStar="[^"]*"||g' -e '/android:lStar/d' {} +
        resources+=(-S "$t/aar-res/$name")
    fi
}

for aar in "$t"/aar/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aar-test/*.aar; do unpack "$aar" "$t/test-classes"; done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.telmetix.app' | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id \
    -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_" --extra-packages "$extra"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.telmetix.app
PROPERTIES
