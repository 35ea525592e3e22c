#!/usr/bin/env bash
# What Maven cannot do itself, run by the pom before compiling: installs Capacitor from npm, fetches
# the AARs (and the jars beside them) flat, unpacks their classes into target/classes, and links
# every res/ and the assets with Debian's aapt into target/app.apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules/@capacitor/android ] || npm ci --no-audit --no-fund
CAP=node_modules/@capacitor/android/capacitor/src/main
T=target/android
DEPS="androidx.activity:activity:1.9.2 androidx.annotation:annotation-experimental:1.4.1
androidx.annotation:annotation-jvm:1.8.1:jar androidx.appcompat:appcompat:1.7.0
androidx.appcompat:appcompat-resources:1.7.0 androidx.arch.core:core-common:2.2.0:jar
androidx.arch.core:core-runtime:2.2.0 androidx.collection:collection-jvm:1.4.2:jar
androidx.concurrent:concurrent-futures:1.1.0:jar androidx.coordinatorlayout:coordinatorlayout:1.2.0
androidx.core:core:1.15.0 androidx.core:core-ktx:1.15.0 androidx.cursoradapter:cursoradapter:1.0.0
androidx.customview:customview:1.0.0 androidx.customview:customview-poolingcontainer:1.0.0
androidx.datastore:datastore-android:1.1.7 androidx.datastore:datastore-core-android:1.1.7
androidx.datastore:datastore-core-okio-jvm:1.1.7:jar
androidx.datastore:datastore-preferences-android:1.1.7
androidx.datastore:datastore-preferences-core-jvm:1.1.7:jar
androidx.datastore:datastore-preferences-external-protobuf:1.1.7:jar
androidx.datastore:datastore-preferences-proto:1.1.7:jar androidx.drawerlayout:drawerlayout:1.0.0
androidx.emoji2:emoji2:1.3.0 androidx.emoji2:emoji2-views-helper:1.2.0
androidx.fragment:fragment:1.8.9 androidx.interpolator:interpolator:1.0.0
androidx.lifecycle:lifecycle-common:2.6.2:jar androidx.lifecycle:lifecycle-livedata:2.6.2
androidx.lifecycle:lifecycle-livedata-core:2.6.2 androidx.lifecycle:lifecycle-process:2.6.2
androidx.lifecycle:lifecycle-runtime:2.6.2 androidx.lifecycle:lifecycle-viewmodel:2.6.2
androidx.lifecycle:lifecycle-viewmodel-savedstate:2.6.2 androidx.loader:loader:1.0.0
androidx.profileinstaller:profileinstaller:1.3.1 androidx.recyclerview:recyclerview:1.4.0
androidx.resourceinspection:resourceinspection-annotation:1.0.1:jar
androidx.savedstate:savedstate:1.2.1 androidx.startup:startup-runtime:1.1.1
androidx.swiperefreshlayout:swiperefreshlayout:1.2.0 androidx.tracing:tracing:1.2.0
androidx.vectordrawable:vectordrawable:1.1.0 androidx.vectordrawable:vectordrawable-animated:1.1.0
androidx.versionedparcelable:versionedparcelable:1.1.1 androidx.viewpager:viewpager:1.0.0
androidx.viewpager2:viewpager2:1.1.0 androidx.webkit:webkit:1.12.1 com.braze:android-sdk-base:41.1.1
com.braze:android-sdk-ui:41.1.1 com.google.guava:listenablefuture:1.0:jar
com.squareup.okio:okio-jvm:3.4.0:jar org.apache.cordova:framework:10.1.1
org.jetbrains:annotations:23.0.0:jar org.jetbrains.kotlin:kotlin-parcelize-runtime:1.9.22:jar
org.jetbrains.kotlinx:atomicfu-jvm:0.17.0:jar
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.8.1:jar
org.jetbrains.kotlinx:kotlinx-coroutines-core-jvm:1.8.1:jar
org.jetbrains.kotlinx:kotlinx-serialization-core-jvm:1.8.0:jar
org.jetbrains.kotlinx:kotlinx-serialization-json-jvm:1.8.0:jar
org.jetbrains.kotlinx:kotlinx-serialization-protobuf-jvm:1.6.3:jar org.jspecify:jspecify:1.0.0:jar
androidx.test:monitor:1.8.0"
if [ ! -f $T/lib.done ]; then
  # Each entry is fetched on its own: their POMs' exact-version ranges don't resolve under Maven.
  mkdir -p $T/lib
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    for d in $DEPS; do IFS=: read -r g a v t <<<"$d"
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'; } > $T/pom.xml
  mvn -q -B -f $T/pom.xml dependency:copy-dependencies -DoutputDirectory=lib
  touch $T/lib.done
fi
if [ ! -f $T/unpacked.done ]; then
  mkdir -p target/classes target/test-classes $T/aar
  for f in $T/lib/*; do n=$(basename "${f%.*}"); out=target/classes
    [ "$n" = monitor-1.8.0 ] && out=target/test-classes
    if [[ $f == *.jar ]]; then unzip -qo "$f" -d $out; continue; fi
    unzip -qo "$f" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d $T/aar/$n >/dev/null 2>&1 || true
    for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    [ $out = target/classes ] || continue
    [ -d $T/aar/$n/res ] && echo "-S $T/aar/$n/res" >> $T/res.list
    sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml >> $T/packages.list
  done
  rm -rf target/*classes/module-info.class target/*classes/META-INF/versions
  # Debian's aapt reads neither <id name=".."/> nor unitless dimens: rewrite the unpacked copies.
  find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
    -e 's|<dimen name="([^"]*)">(-?[0-9.]+)</dimen>|<item type="dimen" format="float" name="\1">\2</item>|g' {} +
  touch $T/unpacked.done
fi
# Debian's framework-res.apk is API 29: a second include of package "android" adds android:lStar.
rm -rf $T/r $T/assets; mkdir -p $T/lstar/res/values $T/assets $T/r target/generated-sources
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/lstar/res/values/lstar.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -I /usr/share/android-framework-res/framework-res.apk -F $T/lstar.apk 2>/dev/null
cp -r src/main/assets/. $CAP/assets/. $T/assets/
# The five hand-written R classes in src/main/java stay; aapt writes the R of every other package.
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res -S $CAP/res $(cat $T/res.list) -A $T/assets -F target/app.apk -J $T/r \
  -I /usr/share/android-framework-res/framework-res.apk -I $T/lstar.apk \
  --extra-packages com.getcapacitor.android:$(grep -vxE 'androidx.(coordinatorlayout|lifecycle.runtime)' $T/packages.list | paste -sd:) 2> >(grep -v "ResourceType W" >&2)
rm -rf target/generated-sources/r && mv $T/r target/generated-sources/r && rm -r target/generated-sources/r/com/obdalio
mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.obdalio.fep\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/app.apk" > target/test-classes/com/android/tools/test_config.properties
