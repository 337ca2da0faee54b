#!/bin/bash
# Build step run by Maven (pom.xml, initialize phase), from the project root, with the build
# folder (target) as its argument:
#  1. unpacks each AAR (target/aar-files) to target/aar/<artifact>-<version> and unzips its classes.jar into
#     target/classes, so
#     that they stand on the compile and test class path (Maven puts no AAR there);
#  2. compiles src/main/res with the AARs' res/ through Debian's aapt into R.java (the app's and
#     each library package's) and the resources APK that Robolectric loads;
#  3. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
T=${1:-target}
AAR=$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ ! -f $T/aar-classes.jar ]; then
  rm -rf $AAR $T/aar-classes && mkdir -p $AAR $T/aar-classes
  for f in $AAR-files/*.aar; do
    unzip -qo "$f" -d "$AAR/$(basename "$f" .aar)"
  done
  for j in $AAR/*/classes.jar $AAR/*/libs/*.jar; do
    # META-INF/*.kotlin_module stays: Kotlin finds the libraries' top-level functions through it
    if [ -f "$j" ]; then unzip -qqo "$j" -d $T/aar-classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'; fi
  done
  (cd $T/aar-classes && jar cf ../aar-classes.jar .)
fi

# aapt v1 knows <item type="id"> only, not <id>; it refuses a framework attr defined again,
# and a layout's @id/x seen before its @+id/x.
if [ ! -f $AAR/.patched ]; then
  find $AAR -path '*/res/values*/*.xml' -print0 | xargs -0 sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
  python3 - "$AAR" <<'PY'
import os, re, sys
root = sys.argv[1]
for d, _, fs in os.walk(root):
    for f in fs:
        p = os.path.join(d, f)
        if not f.endswith('.xml') or '/res/' not in p:
            continue
        s = open(p, encoding='utf-8').read()
        o = s
        if '/res/values' in p:
            # a framework attr given a format again inside a styleable
            s = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', s)
        if '/res/layout' in p:
            s = s.replace('="@id/', '="@+id/')
        if s != o:
            open(p, 'w', encoding='utf-8').write(s)
PY
  touch $AAR/.patched
fi

RES=()
PKGS=()
for d in $AAR/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F $T/resources.apk

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.apk
android_custom_package=com.android.cts.allbackup
PROPS
