#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of each AAR that copy-dependencies left in
# target/aar on the class path, and has Debian's aapt make R.java and target/resources.ap_ from
# the app's res/ and manifest with the res/ of every AAR.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
res=(-S src/main/res)
packages=()
unpack() { # $1 folder of AARs, $2 class folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$out/aar/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        if [ -d "$dir/res" ] && [ "$2" = "$out/classes" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
unpack $out/aar/main $out/classes
unpack $out/aar/test $out/test-classes
mkdir -p $out/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r --extra-packages "$extra" -F $out/resources.ap_
