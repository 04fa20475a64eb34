#!/usr/bin/env bash
# Makes R and the resource APK with Debian's aapt, puts the unpacked AARs' classes on the class path
# and tells Robolectric where the resources are. Called by pom.xml in generate-sources.
set -euo pipefail
target=$1 framework=$2
root=$(pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
done
for dir in "$target"/aar/*/; do
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -qqo "$dir/classes.jar" -x "META-INF/*")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets --auto-add-overlay --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.jalsatro.masterclient
PROPS
