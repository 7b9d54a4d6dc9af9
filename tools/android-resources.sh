#!/usr/bin/env bash
# Build step called by Maven (generate-sources): unpacks the classes of the AndroidX AARs into
# target/classes (androidx.test's into target/test-classes), since Maven puts no AAR on a class
# path, and runs Debian's aapt over the app's res/ and the AARs' res/ folders,
# which writes the libraries' R classes and the resources package that Robolectric loads.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r" "$target/app-src"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
overlays=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    case $name in monitor-*|espresso-*) libs=$target/test-classes ;; *) libs=$target/classes ;; esac
    [ -f "$dir/classes.jar" ] && (cd "$libs" && unzip -q -o "$dir/classes.jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 2>/dev/null || true)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt reads neither <id name=".."/> nor android:lStar in a declare-styleable.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
        overlays+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.braretra.drivelab$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${overlays[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app keeps its own R.java (src/main/java), whose ids res/values/public.xml pins.
rm -f "$target/generated-sources/r/com/braretra/drivelab/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.braretra.drivelab
PROPS
