#!/usr/bin/env bash
# Build step the pom runs at generate-sources (Maven has no Android plug-in here):
# unpacks the AARs Maven resolved, puts their classes on the class path, and runs Debian's aapt
# over the app's and the libraries' resources for the R classes and the resources.ap_ that
# Robolectric loads (through com/android/tools/test_config.properties).
set -euo pipefail
base=$1
target=$2
aars=$target/aars
gen=$target/generated-sources/aapt
framework=/usr/share/android-framework-res/framework-res.apk
# The AARs whose resources the app's classes and layouts use.
with_res="annotation-experimental appcompat appcompat-resources cardview coordinatorlayout core
drawerlayout firebase-messaging fragment material materialish-progress play-services-base
play-services-basement recyclerview security-crypto swiperefreshlayout transition viewpager2"

unpack() { # $1 = list file, $2 = class output
    mkdir -p "$2" "$aars"
    { tr ":" "\n" < "$1"; echo; } | while read -r aar; do
        [ -n "$aar" ] || continue
        name=$(basename "$(dirname "$(dirname "$aar")")")
        dir=$aars/$name
        if [ ! -d "$dir" ]; then
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
            done
        fi
    done
}
unpack "$target/aars-main.txt" "$target/classes"
unpack "$target/aars-test.txt" "$target/test-classes"

res_args=()
packages=()
for name in $with_res; do
    res_args+=(-S "$aars/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$name/AndroidManifest.xml" | head -1)")
done
rm -rf "$gen"
mkdir -p "$gen" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -J "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
