#!/bin/sh
# Run by the pom at generate-sources: makes the AAR dependencies usable by Maven and makes R with Debian's aapt.
# Each target/aar/*.aar is unpacked, its classes go to target/classes, its res/ and package join the aapt run.
# aapt makes jp.co.galsalia.WifiConnect.R and the AARs' R classes into target/generated-sources/r and the
# resource table into target/resources.ap_, which Robolectric reads through test_config.properties.
set -e
top=$(cd "$(dirname "$0")" && pwd)
t="$top/target"
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=""
pkgs=""
for a in "$t"/aar/*.aar; do
    d="$t/aar-x/$(basename "$a" .aar)"
    mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
    done
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs${pkgs:+:}$pkg"
    fi
done
rm -rf "$t/classes/META-INF"
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" $res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$pkgs" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=jp.co.galsalia.WifiConnect
EOF
