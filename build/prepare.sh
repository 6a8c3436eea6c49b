#!/usr/bin/env bash
# Run by Maven at generate-sources: brings in what the build fetches (nothing of it is committed),
# generates R and the resource APK with aapt, and writes Robolectric's test config.
# $1 is the local Maven repository.
set -euo pipefail
cd "$(dirname "$0")/.."
m2=$1
t=target
mkdir -p $t/npm $t/assets $t/classes/com/android/tools $t/generated-sources/r $t/aar $t/native

if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

# npm packages: Cordova's framework sources and cordova.js, jQuery and jQuery Mobile for the pages.
for p in cordova-android@8.1.0 jquery@2.2.4 jquery-mobile@1.4.1; do
  d=$t/npm/${p%@*}
  if [ ! -d "$d" ]; then
    f=$(cd $t/npm && npm pack --silent "$p" | tail -1)
    mkdir -p "$d" && tar xzf "$t/npm/$f" -C "$d" --strip-components=1
  fi
done
rm -rf $t/cordova-src && cp -r $t/npm/cordova-android/framework/src $t/cordova-src
rm -rf $t/assets && cp -r src/main/assets $t/assets
mkdir -p $t/assets/lib
cp $t/npm/cordova-android/bin/templates/project/assets/www/cordova.js $t/assets/www/
cp $t/npm/jquery/dist/jquery.min.js $t/npm/jquery-mobile/dist/jquery.mobile.min.js \
   $t/npm/jquery-mobile/dist/jquery.mobile.min.css $t/assets/lib/

# R for both packages and the resource APK.
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages com.jy.sptcc.nfc -F $t/resources.ap_

# AARs: classes.jar of the WeChat SDK into the app's classes, androidx.test:monitor for the tests.
aar() { find "$m2/$1" -name "*.aar" | sort | tail -1; }
unzip -o -q -p "$(aar com/tencent/mm/opensdk/wechat-sdk-android)" classes.jar > $t/aar/wechat.jar
(cd $t/classes && unzip -o -q ../aar/wechat.jar)
unzip -o -q -p "$(aar androidx/test/monitor)" classes.jar > $t/aar/monitor.jar

# The WalkPos device's native library stand-in.
if [ -f stubs/native/secureModule.c ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o $t/native/libsecureModule.so stubs/native/secureModule.c
fi

cat > $t/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/$t/assets
android_custom_package=com.cyrovo.sptcc.cordova
EOF
