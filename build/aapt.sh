#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build dir>/aars and runs Debian's aapt over the app's resources and theirs:
# res.ap_ for Robolectric and R.java for every package under generated-sources/r (build dir: $1, default target).
set -e
out=${1:-target}
gen=$out/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$out/classes"
res="" pkgs=com.tp.evtezo assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
for aar in $out/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d" && unzip -q "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"; done
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/res.ap_" --extra-packages "$pkgs"
find "$gen" -name Manifest.java -delete
