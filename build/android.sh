#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto target/classes, resources under target/aar-res),
# jetifies the pre-AndroidX ones, then runs Debian's aapt to make every R class, R2 and the
# resource APK that Robolectric reads. Called by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OWN="com.pribetia.live:com.pribetia.picsdk:com.pribetia.basecomponent:com.pribetia.studentres:com.pribetia.pointseekbar:com.pribetia.sdk.bztwebview:com.allenex.dlna:com.dueeeke.videocontroller:org.cybergarage.android"

rm -rf $T/aar-res $T/aar-work
mkdir -p $T/classes $T/aar-res $T/aar-work $T/generated-sources/r
pkgs="$OWN"
res_args=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  work=$T/aar-work/$name
  mkdir -p "$work"
  unzip -q -o "$aar" -d "$work"
  jars=()
  [ -f "$work/classes.jar" ] && jars+=("$work/classes.jar")
  for j in "$work"/libs/*.jar; do [ -f "$j" ] && jars+=("$j"); done
  for j in "${jars[@]}"; do
    case "$name" in
      androidx.*|com.google.android.material*) ;;
      *) if unzip -p "$j" | grep -a 'android/support/' >/dev/null; then
           java -cp "$T/jetifier/*" build/Jetify.java "$j" "$j.jetified.jar"
           [ -f "$j.jetified.jar" ] && mv "$j.jetified.jar" "$j"
         fi ;;
    esac
    unzip -q -o "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || unzip -q -o "$j" -d $T/classes
  done
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    python3 build/fix_res.py "$work/res" "$T/aar-res/$name"
    res_args+=(-S "$T/aar-res/$name")
  fi
  if [ -f "$work/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$work/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_

r=$T/generated-sources/r/com/pribetia/live
sed -e 's/public final class R {/public final class R2 {/' -e 's/private R() {}//' $r/R.java > $r/R2.java
rm -rf $T/aars $T/aar-work
