#!/bin/bash
# Android resource step for a Maven build without the Android SDK; maven-antrun runs it in generate-sources.
# Needs: JDK (javap, javac), unzip, aapt2 + framework-res.apk (Debian: apt-get install aapt android-framework-res unzip).
# Support-library AARs (bga-banner, vlayout, rxlifecycle, SmartRefreshLayout, uCrop) are first rewritten to AndroidX
# by the served jetifier-processor (build/Jetify.java; its class path comes from antrun as $1).
# Args: $1 jetifier class path, $2 the build folder (default target).
# In:  target/deps.properties: path of every AAR dependency (all scopes) and of android-all (written by antrun).
# Out: target/classes <- classes.jar + libs/*.jar of every AAR, and R classes for the app and every library
#      with resources (same ids everywhere); target/app.ap_ (binary resources + assets for Robolectric) and
#      target/classes/com/android/tools/test_config.properties pointing Robolectric at it.
set -euo pipefail
T=${2:-$PWD/target} FW=/usr/share/android-framework-res/framework-res.apk
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
# R ids get inlined into every class using them: start from empty class dirs so no stale constant survives
rm -rf $T/aar $T/flat $T/stub $T/r $T/classes $T/test-classes
mkdir -p $T/aar $T/flat $T/stub/res/values $T/r $T/classes/com/android/tools
pkgs=() ovl=() assets=() jet=()
mkdir -p $T/jetify $T/jetified
javac -nowarn -cp "$1" -d $T/jetify build/Jetify.java
for f in $(sed -n 's/\\//g; /:\(bga-banner\|vlayout\|rxlifecycle-components\|rxlifecycle-android\|refresh-layout-kernel\|ucrop\):aar=/s/.*=//p' $T/deps.properties); do
  if [ ! -f "$T/jetified/$(basename "$f")" ]; then jet+=("$f" "$T/jetified/$(basename "$f")"); fi
done
if [ ${#jet[@]} -gt 0 ]; then java -cp "$T/jetify:$1" Jetify "${jet[@]}" > /dev/null; fi
while IFS='=' read -r key f; do
  case $key in *android-all*) AJ=$f; continue ;; esac
  n=$(basename "$f" .aar); d=$T/aar/$n
  if [ -f "$T/jetified/$n.aar" ]; then f=$T/jetified/$n.aar; fi
  unzip -qo "$f" -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  if [ -s $d/R.txt ] && [ -n "$(pkg $d/AndroidManifest.xml)" ]; then pkgs+=("$(pkg $d/AndroidManifest.xml)"); fi
  if [ -d $d/assets ]; then assets+=(-A $d/assets); fi
  if [ ! -d $d/res ]; then continue; fi
  # aapt2 10 knows no <macro> (material >= 1.9): inline every @macro/x reference, drop the definitions
  if grep -qs '<macro ' $d/res/values/values.xml; then
    sed -n 's|.*<macro name="\([^"]*\)">\(.*\)</macro>.*|s#@macro/\1\\b#\2#g|p' $d/res/values/values.xml > $d/macros.sed
    grep -rlZ '@macro/' $d/res | xargs -0r sed -i -f $d/macros.sed
    sed -i '/<macro /d' $d/res/values/values.xml
  fi
  aapt2 compile --dir $d/res -o $T/flat/$n.zip
  ovl+=(-R $T/flat/$n.zip)
done < <(sed -n 's/\\//g; /=/p' $T/deps.properties)

# framework-res.apk is API 29, libraries also use API 30+ attrs/colors (android:lStar, @android:color/system_*):
# link against a stub "android" package holding just those, at their real ids read from android-all's android.R
aapt2 dump resources $FW | awk '$1 == "resource" {print $3}' > $T/stub/fw.names
{ echo '<resources>'
  for t in attr color; do
    javap -cp "$AJ" -constants "android.R\$$t" | sed -n "s/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/$t \1 \2/p"
  done | awk 'NR == FNR {fw[$1]; next} !(($1 "/" $2) in fw) {
      printf "<%s name=\"%s\"%s<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2,
             ($1 == "attr" ? "/>" : ">#0000</color>"), $1, $2, $3 }' $T/stub/fw.names -
  echo '</resources>'; } > $T/stub/res/values/stub.xml
echo '<manifest package="android"/>' > $T/stub/AndroidManifest.xml
aapt2 compile --dir $T/stub/res -o $T/stub/stub.zip
aapt2 link -x -o $T/stub/stub.apk --manifest $T/stub/AndroidManifest.xml $T/stub/stub.zip

# app resources last = they win; Robolectric (binary mode) reads assets from the APK too
aapt2 compile --dir src/main/res -o $T/flat/app.zip
if [ -d src/main/assets ]; then assets+=(-A src/main/assets); fi
aapt2 link -o $T/app.ap_ --manifest src/main/AndroidManifest.xml -I $FW -I $T/stub/stub.apk \
  "${ovl[@]}" -R $T/flat/app.zip "${assets[@]}" --auto-add-overlay --java $T/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn --release 8 -d $T/classes $(find $T/r -name R.java)

cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$(pkg src/main/AndroidManifest.xml)
PROPS
