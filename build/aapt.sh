#!/usr/bin/env bash
# Makes com.milara.R, every library's R and the resource apk with Debian's aapt, puts the aars'
# classes on the class paths, and tells Robolectric where the merged manifest and resources are.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
for kind in aars test-aars; do
    for file in "$out/$kind"/*.aar; do
        [ -d "${file%.aar}" ] || unzip -qo "$file" -d "${file%.aar}"
    done
done
res_args=()
packages=()
for file in "$out"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
for jar in "$out"/aars/*/classes.jar; do
    unzip -qo "$jar" -d "$out/classes"
done
for jar in "$out"/test-aars/*/classes.jar; do
    unzip -qo "$jar" -d "$out/test-classes"
done
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.milara
PROPS
