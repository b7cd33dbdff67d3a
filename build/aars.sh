#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go on the class path (target/classes,
# or target/test-aar-classes for the test libraries), and Debian's aapt makes R for the app and every AAR
# with resources, linked against Debian's framework-res.apk, into target/generated-sources/r and
# target/resources.ap_ (which Robolectric reads).
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-aar-classes $t/generated-sources/r
res=""
pkgs=""
for a in $t/aar/*.aar; do
    n=$(basename "$a" .aar)
    d=$t/aar-x/$n
    unzip -qo "$a" -d "$d"
    case $n in
        androidx.test*) out=$t/test-aar-classes ;;
        *) out=$t/classes ;;
    esac
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d $out
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${pkgs#:}" -F $t/resources.ap_
