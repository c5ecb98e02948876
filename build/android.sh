#!/usr/bin/env bash
# Build step run by Maven (pom.xml, maven-antrun-plugin): unpacks the support library AARs, puts their
# classes on the class path, and has Debian's aapt make R and the resource apk.
#   android.sh resources   (generate-sources)
#   android.sh test        (process-test-resources)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
unpack() { # $1: folder of AARs copied by maven-dependency-plugin, $2: classes folder
    local src=$1 out=$2 aar dir
    mkdir -p "$out"
    for aar in "$src"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$src/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        local abs; abs=$(realpath "$aar")
        (cd "$dir" && jar xf "$abs")
        for jarfile in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jarfile" ] || continue
            abs=$(realpath "$jarfile")
            (cd "$out" && jar xf "$abs")
        done
    done
    rm -rf "$out/META-INF"
}
case "${1:-}" in
resources)
    unpack $T/aars-files $T/classes
    pkgs=() ; res=()
    for dir in $T/aars-files/*/; do
        m=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$m" ] && pkgs+=("$m")
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
    done
    mkdir -p $T/generated-sources/r
    extra=$(IFS=:; echo "${pkgs[*]}")
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
        --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
    ;;
test)
    unpack $T/aars-test-files $T/test-classes
    mkdir -p $T/test-classes/com/android/tools
    cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.bratetix.iuandroid.star258
PROPS
    ;;
*) echo "usage: $0 resources|test" >&2; exit 2 ;;
esac
