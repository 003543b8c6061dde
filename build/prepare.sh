#!/usr/bin/env bash
# Readies what an Android build would: unpacks the AARs into target/classes, makes R and the resource
# package with Debian's aapt, merges assets, remaps the Kotlin synthetic-views plugin, writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; CLS=$T/classes; WORK=$T/aar-unpacked; TOOLS=$T/buildtools
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$CLS" "$WORK" "$T/generated-test-config/com/android/tools"
stamp=$T/prepare.stamp
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml build "$T/aars" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi
tool() { java -cp "$TOOLS/*" build/BuildTools.java "$@"; }

res_args=(); pkgs=()
rm -rf "$T/merged-assets"; mkdir -p "$T/merged-assets"
for aar in "$T"/aars/*.aar; do
  d=$WORK/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$aar")
  # Libraries still written against android.support.* get those names turned into AndroidX ones
  case "$aar" in *refresh-*) tool jetify "$d/classes.jar" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$CLS" && jar xf "$OLDPWD/$j" && rm -rf META-INF/MANIFEST.MF)
  done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res_args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/merged-assets/"
done
cp -r src/main/assets/. "$T/merged-assets/"

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A "$T/merged-assets" -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
javac -nowarn -d "$CLS" $(find "$T/generated-sources/r" -name R.java)

tool remap "$TOOLS/kotlin-android-extensions-1.7.22.jar" "$TOOLS/kotlin-android-extensions-remapped.jar"

cat > "$T/generated-test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/merged-assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.galbeno.musicdownloader
PROPS
touch "$stamp"
