# Unpacks the AARs (test ones, androidx.test, into target/test-classes) and makes R with Debian's aapt.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
S=""; P=""
for a in $T/aar/*.aar $T/aar-test/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../../../$a)
  case $a in $T/aar-test/*) o=$T/test-classes;; *) o=$T/classes;; esac
  [ -f $d/classes.jar ] && (cd $o && unzip -qo ../../$d/classes.jar)
  case $a in $T/aar-test/*) continue;; esac
  if [ -d $d/res ]; then S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages ${P#:} -F $T/resources.ap_
