#!/usr/bin/env bash
# Makes R.java and the resource apk with Debian's aapt from src/main/res and the AARs' res,
# unpacks the AARs' classes, and writes Robolectric's test_config.properties.
# Usage: aapt.sh TARGET_DIR FRAMEWORK_RES_APK (run by Maven in generate-sources).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=$2
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aars/compile/*/*.aar "$target"/aars/runtime/*/*.aar "$target"/aars/test/*/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt1 rejects the short <id name=".."/> form.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        fi
    fi
    case "$aar" in
        */aars/test/*) classes=$target/test-classes ;;
        *) classes=$target/classes ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ "$classes" = "$target/classes" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/shortsight-res.apk" \
    ${extra:+--extra-packages "$extra"}

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/shortsight-res.apk
android_custom_package=com.dalderen.shortsight
PROPS
