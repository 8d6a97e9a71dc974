#!/usr/bin/env bash
# Called by the pom at generate-sources: Maven has copied the AARs into target/aar/main
# and target/aar/test. Their classes go into target/classes and target/test-classes,
# their resources and the app's into one aapt run that makes R for every package and
# the resource apk that Robolectric reads (named in test_config.properties).
set -eu
cd "$(dirname "$0")/../.."
top=$PWD
t=$top/target
res=""
pkgs=""
for scope in main test; do
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  mkdir -p "$out"
  for aar in "$t"/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$t/aar/unpacked/$(basename "$aar" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
    [ "$scope" = main ] || continue
    [ -d "$d/res" ] && res="$res -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$pkg"
  done
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res \
  -A src/main/assets \
  --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" \
  -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.zenterix.snpit
EOF
