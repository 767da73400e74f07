#!/usr/bin/env bash
# Android's part of the Maven build: unpacks every AAR that Maven copied to target/aars, puts
# their classes on the class path (the test-only androidx.test ones in target/androidx-test, which
# surefire adds to the tests' class path) and
# runs Debian's aapt over the app's and the AARs' resources, making R and target/resources.ap_.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/androidx-test" "$target/generated-sources/r"
res=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  case $aar in
    */androidx/test/*) classes=$target/androidx-test ;;
    *) classes=$target/classes ;;
  esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    # unzip says 11 for a jar that holds nothing but META-INF
    [ ! -f "$jar" ] || unzip -qqo "$jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]
  done
  case $aar in */androidx/*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  --extra-packages unnamed:android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.mediacompat:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
