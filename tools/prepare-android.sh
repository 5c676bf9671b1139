#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AndroidX AARs that
# maven-dependency-plugin copied, puts their classes on the class paths, links the app's and the
# libraries' resources with Debian's aapt and compiles the R classes it makes.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# unpack DIR CLASSES: each AAR of DIR into DIR-x/NAME, its classes (and libs) into CLASSES.
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        out="$1-x/$(basename "$aar" .aar)"
        [ -d "$out" ] && continue
        mkdir -p "$out"
        unzip -qo "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$target/aar" "$target/classes"
unpack "$target/test-aar" "$target/test-classes"

# aapt v1 reads neither <id name=...> nor android:lStar (newer than its framework).
res_args=()
packages=()
for lib in "$target"/aar-x/*; do
    if [ -d "$lib/res" ]; then
        find "$lib/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' {} +
        res_args+=(-S "$lib/res")
    fi
    if [ -s "$lib/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
    fi
done

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -I "$framework" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -J "$gen" -F "$target/app.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d "$target/classes" $(find "$gen" -name R.java)
