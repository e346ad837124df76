#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks the library AARs, puts their classes on
# the class path (target/classes), then runs Debian's aapt over the app's manifest and res with
# every AAR's res, writing R.java for the app and each library package, the resource package
# that Robolectric loads, and Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$aars" "$target/classes" "$gen" "$target/test-classes/com/android/tools"

for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$aars/$name" ] || unzip -qo "$aar" -d "$aars/$name"
done

res_args=()
packages=()
for dir in "$aars"/*/; do
    dir=${dir%/}
    # classes.jar and any bundled jars go into the class path once
    if [ ! -e "$dir/.unpacked" ]; then
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"; fi
        done
        # aapt 1 rejects <id name="x"/> in values files: rewrite it in the unpacked copy
        if [ -d "$dir/res" ]; then
            grep -rlZ '<id name=' "$dir/res" --include='*.xml' 2>/dev/null \
                | xargs -0 -r sed -i -E 's#<id name="([^"]+)"( */>|></id>)#<item type="id" name="\1"/>#g' || true
        fi
        touch "$dir/.unpacked"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1)
    # the old support libraries bring classes only: their res would clash with androidx's
    if [ -d "$dir/res" ] && [ -n "$pkg" ] && [[ $pkg != android.support.* ]]; then
        res_args+=(-S "$dir/res")
        packages+=("$pkg")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$gen" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.pridevio.worldone
EOF
