#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes on the classpath, and has Debian's aapt2 link their resources and the app's into
# R classes and the resource apk that Robolectric reads through com/android/tools/test_config.properties.
set -eu
t=$PWD/target
mkdir -p "$t/res" "$t/classes/com/android/tools"
libs=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -n "$(find "$d/res" -type f 2>/dev/null)" ] || continue
  # API 29's framework-res.apk lacks the framework resources that these folders name
  rm -rf "$d"/res/*-v3[01]
  aapt2 compile --dir "$d/res" -o "$t/res/${d##*/}.zip"
  libs+=(-R "$t/res/${d##*/}.zip")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt2 compile --dir src/main/res -o "$t/res/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${libs[@]}" -R "$t/res/app.zip" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  --java "$t/generated-sources/r" -o "$t/app.apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$t/app.apk" \
  > "$t/classes/com/android/tools/test_config.properties"
