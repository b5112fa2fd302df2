#!/usr/bin/env bash
# Prepares the build (run by Maven in generate-sources; arguments: the stand-in's loopback address,
# the build directory, and "tree" to build every file but those out for good: `mvn -Ptree compile`
# lists, in target/tree, the errors that stand between the files not built yet and the build):
#  1. the AARs' classes on the class path (test-only AARs into target/test-classes);
#  2. target/src: the sources that are built, src/main/java less the files named in build/files-out.txt;
#  3. resources: aapt builds target/app-res.apk and the R classes from src/main/res and the AARs' res/,
#     with R for the AARs' packages and the packages in build/r-packages.txt; Robolectric reads the APK
#     through com/android/tools/test_config.properties;
#  4. the setting that points the app's servers at the stand-in (stubs/server): a hosts file that maps
#     every host the code names to the stand-in's address, and its TLS certificate and trust store.
set -euo pipefail
cd "$(dirname "$0")/.."
ADDR=${1:-127.0.0.1}
T=$(realpath -m "${2:-target}")
MODE=${3:-}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. AAR classes (Maven copies the AARs into target/aar and target/aar-test)
mkdir -p $T/classes $T/test-classes
for f in $T/aar-test/*.aar; do
  n=$(basename "$f" .aar)
  out=$T/test-classes
  [ -f "$T/aar/$n.aar" ] && out=$T/classes
  if [ ! -d "$T/aar-test/$n" ]; then
    unzip -qo "$f" -d "$T/aar-test/$n"
    # Debian's aapt reads <id name=".."/> only in the form <item type="id" name=".."/>
    find "$T/aar-test/$n" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    [ -f "$T/aar-test/$n/classes.jar" ] && unzip -qo "$T/aar-test/$n/classes.jar" -d "$out"
  fi
done

# 2. the source tree that is built
rm -rf $T/src && mkdir -p $T/src
cp -rs "$PWD/src/main/java/." $T/src/
list=build/files-out.txt
if [ "$MODE" = tree ]; then
  sed '/^# Not built yet/q' build/files-out.txt > $T/files-out-for-good.txt
  [ -f $T/kt-set-aside.txt ] && cat $T/kt-set-aside.txt >> $T/files-out-for-good.txt
  list=$T/files-out-for-good.txt
fi
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' -e 's|^src/main/java/||' $list \
  | (cd $T/src && xargs -r rm -f)

# 3. resources and R
pkgs=$(sed -e 's/#.*//' -e '/^[[:space:]]*$/d' build/r-packages.txt)
res=(-S src/main/res)
for d in $T/aar-test/*/; do
  [ -f "$T/aar/$(basename "$d").aar" ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$(echo $pkgs | tr ' ' ':')" -F $T/app-res.apk
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$T/app-res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.mibelor.na
EOF

# native stand-ins (stubs/native/NAME.c -> libNAME.so on java.library.path)
mkdir -p $T/native
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  so=$T/native/lib$(basename "$c" .c).so
  [ "$so" -nt "$c" ] || gcc -shared -fPIC -o "$so" "$c"
done

# 4. the stand-in's hosts file, certificate and trust store
S=$T/stand-in
mkdir -p $S
hosts=$( (grep -rhoE '[a-zA-Z0-9.-]+\.example\b' src/main/java stubs 2>/dev/null || true) | sed 's/^[.-]*//' \
  | tr 'A-Z' 'a-z' | grep '\.' | sort -u)
printf "$ADDR %s\n" $hosts > $S/hosts.new
if ! cmp -s $S/hosts.new $S/hosts || [ ! -f $S/trust.jks ]; then
  mv $S/hosts.new $S/hosts
  rm -f $S/server.jks $S/trust.jks $S/server.cer
  san=$(printf 'dns:%s,' $hosts localhost)
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
    -ext "SAN=${san%,}" -keystore $S/server.jks -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -alias stand-in -keystore $S/server.jks -storepass changeit -file $S/server.cer 2>/dev/null
  keytool -importcert -noprompt -alias stand-in -file $S/server.cer -keystore $S/trust.jks -storepass changeit 2>/dev/null
fi
rm -f $S/hosts.new
