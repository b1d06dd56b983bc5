#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aar, puts their classes on the class path and makes
# R.java for the app and each library with Debian's aapt. Usage: aapt.sh <target dir> <apk name>
set -euo pipefail
target=$1
cd "$target/.."
res=(-S src/main/res)
packages=()

# Puts an AAR's classes.jar and libs/*.jar, without META-INF, into the given class folder.
unpack() {
    local aar=$1 into=$2 dir
    dir="$target/aar/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" "$into"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && (cd "$into" && jar xf "$jar")
    done
    rm -rf "$into/META-INF"
    [[ -d $dir/res ]] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}

for aar in "$target"/aar/main/*.aar; do unpack "$(readlink -f "$aar")" "$target/classes"; done

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/$2"

# The test AARs hold classes only; they come after aapt, so nothing of theirs goes into R.
for aar in "$target"/aar/test/*.aar; do unpack "$(readlink -f "$aar")" "$target/test-classes"; done
