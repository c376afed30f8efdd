#!/usr/bin/env bash
# Unpacks each AAR (its classes.jar into the class output, where javac and surefire see them) and
# makes every R class (the app's, the SDK's and each AAR's) and the binary resource file that
# Robolectric reads, with Debian's aapt: aapt.sh <project dir> <target dir> <classes dir> <framework-res.apk>
set -eu
base=$1; target=$2; classes=$3; framework=$4
res=(-S "$base/src/main/res")
packages=com.zensatec.client:de.evlabex.paymentsdk
mkdir -p "$classes" "$target/aars" "$target/generated-sources/r"
for file in "$target"/aar-files/*.aar; do
  aar="$target/aars/$(basename "$file" .aar)"
  if [ ! -d "$aar" ]; then
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
  fi
  [ -d "$aar/res" ] || continue
  res+=(-S "$aar/res")
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
