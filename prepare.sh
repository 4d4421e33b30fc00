#!/bin/bash
# Build step that Maven runs at initialize: resolves the flat list in deps.txt (no transitives;
# "g:a:v:type [test]" a line), unpacks jars and the AARs' classes onto the main or test class
# path, and links the app's and the AARs' resources with Debian's aapt into the resource APK
# that Robolectric loads, with the library R classes.
set -eo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
[ -f $T/prepared ] && [ -z "$(find deps.txt src/main/res src/main/AndroidManifest.xml -newer $T/prepared)" ] && exit 0
rm -rf $T/deps; mkdir -p $T/deps $T/aar $T/gen $T/lstar/res/values $T/classes $T/test-classes/com/android/tools
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
  sed -E '/ /!s/$/ compile/; s#^([^:]+):([^:]+):([^:]+):([a-z]+) ([a-z]+)$#<dependency><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>\4</type><scope>\5</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>#' deps.txt
  echo '</dependencies></project>'; } > $T/deps/pom.xml
mvn -q -f $T/deps/pom.xml dependency:copy-dependencies -Dmdep.useSubDirectoryPerScope -DoutputDirectory=.
S=(); P=
for scope in compile test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for f in $T/deps/$scope/*; do
    case $f in
      *.jar) unzip -qo $f -d $out ;;
      *.aar) d=$T/aar/$(basename $f .aar); unzip -qo $f -d $d
        for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
        if [ -d $d/res ]; then
          find $d/res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
          S+=(-S $d/res); P=$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
        fi ;;
    esac
  done
done
# android:lStar (API 31) at its real id, which the older framework-res lacks.
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x0101055f"/></resources>' > $T/lstar/res/values/a.xml
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar/lstar.apk
find $T/classes $T/test-classes -name module-info.class -delete
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I $FW -I $T/lstar/lstar.apk -J $T/gen --extra-packages ${P#:} -F $T/resources.ap_ 2>&1 | { grep -v '^ResourceType W' || true; }
rm $T/gen/com/garnoza/shervintv/R.java
javac -nowarn -d $T/classes $(find $T/gen -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.garnoza.shervintv\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/$T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
touch $T/prepared
