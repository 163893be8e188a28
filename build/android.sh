#!/usr/bin/env bash
# Unpacks the support and bootstrap aars that Maven copied to target/aars, then builds R and the
# resource apk with Debian's aapt, and tells Robolectric where the app's manifest, resources and
# assets are. Run by Maven in generate-sources; needs `apt-get install aapt android-framework-res`.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-res"

res_args=()
packages=()
for aar in "$target"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    out="$target/aar-res/$name"
    rm -rf "$out" && mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
    # Aars of the app go to the main classes; those only the tests need go to the test classes.
    classes="$target/test-classes"
    if [ -f "$target/aars/main/$name.aar" ]; then
        classes="$target/classes"
        [ -d "$out/res" ] && res_args+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.obletia.mobile
PROPS
