#!/bin/sh
# Run by Maven: unpacks the AARs' classes and hands their res to aapt, which makes R and app.apk.
cd target || exit 1
res=""
for aar in aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir" || exit 1
  case $aar in *androidx.test*) out=test-classes ;; *) out=classes ;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $out || exit 1; fi
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
done
mkdir -p r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  && javac -d classes $(find r -name R.java)
