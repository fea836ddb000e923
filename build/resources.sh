#!/usr/bin/env bash
# Unpacks the AARs that dependency:copy-dependencies left in target/, puts their classes on the
# class path (target/classes), and runs Debian's aapt over the app's res and the libraries' res:
# R.java for the app and the libraries that read their own R, and the resources apk Robolectric loads.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
libres=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  unzip -qo "$a" -d "$t/aar/$n"
  if [ -f "$t/aar/$n/classes.jar" ]; then
    unzip -qo "$t/aar/$n/classes.jar" -d "$t/classes"
  fi
  if [ -d "$t/aar/$n/res" ]; then
    libres+=(-S "$t/aar/$n/res")
  fi
done
unzip -qo "$t/test-aars/monitor.aar" classes.jar -d "$t/test-aars/monitor"
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.compat:android.support.mediacompat:android.support.coordinatorlayout:com.astuetz.pagerslidingtabstrip \
  -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
