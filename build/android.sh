#!/usr/bin/env bash
# Android build steps that plain Maven lacks, run by the pom (generate-sources):
#  1. unpack each AAR copied to target/aar/{main,test}: its classes go to target/classes
#     (test-only AARs to target/test-classes), its res/ to target/aar-res, fixed for aapt v1;
#  2. aapt (Debian's, v1) builds R for the app and every AAR package, and the resource apk;
#  3. test_config.properties tells Robolectric where the manifest and the resources are;
#  4. gcc builds the native key library stand-in (stubs/native) for this machine.
set -euo pipefail
base="$1"; java_home="$2"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
unpacked="$target/aar-unpacked"; fixed="$target/aar-res"

if [ ! -f "$unpacked/.done" ]; then
    rm -rf "$unpacked" "$fixed"
    for scope in main test; do
        out="$target/classes"; [ $scope = test ] && out="$target/test-classes"
        mkdir -p "$out"
        for aar in "$target/aar/$scope"/*.aar; do
            name=$(basename "$aar" .aar)
            [ $scope = test ] && [ -f "$target/aar/main/$name.aar" ] && continue
            dir="$unpacked/$scope/$name"
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
            done
            if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                mkdir -p "$fixed/$name"
                cp -r "$dir/res" "$fixed/$name/"
                # aapt v1 knows no <id name=".."/> and no android:lStar (API 31)
                find "$fixed/$name/res" -path '*values*' -name '*.xml' -exec sed -i \
                    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
                    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
            fi
        done
    done
    touch "$unpacked/.done"
fi

# R classes and the resource apk
packages=$(for m in "$unpacked"/main/*/AndroidManifest.xml; do
    grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2; done | sort -u | paste -sd:)
res_args=(-S "$base/src/main/res")
for d in "$fixed"/*/res; do res_args+=(-S "$d"); done
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
    -J "$gen" -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.cocos.game
PROPS

# the native key library stand-in
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libmfsdk.so" "$base/stubs/native/mfsdk.c"
