#!/bin/bash
# Android resources with aapt 1, run by Maven in generate-sources after dependency:copy-dependencies
set -e; cd target; rm -rf aar gen; mkdir aar gen
for a in dependency/*/*.aar; do
  d=aar/$(basename $a .aar); unzip -qo $a -d $d
  # Maven puts no AAR on a class path: their classes go to the output dirs
  c=classes; [[ $a = */test/* ]] && c=test-classes
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $c; done
  [ $c = classes -a -d $d/res ] || continue
  S="$S -S $d/res"; P=$P:$(grep -om1 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
# AAR resource syntax that aapt 1 rejects
find aar -path '*/res/*.xml' | xargs perl -pi -e 's/<id /<item type="id" /g;s/"\@id\//"\@+id\//g;s/<attr format="[^"]*" name="android:/<attr name="android:/g'
# one table (app res first, AAR res as overlays) and an R class for every AAR package
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -A ../src/main/assets -F res.ap_ \
  -mJ gen --extra-packages ${P#:}
# the app keeps its hand-written R (ids fixed by res/values/public.xml): where both name a resource, ids agree
ids() { awk '/ class /{t=$(NF-1)} /int [A-Za-z0-9_]+ ?= ?0x/{gsub(/[ ;]/,""); sub(/^publicstatic(final)?int/,""); print t"/"$0}' $1 | LC_ALL=C sort -t= -k1,1; }
r=gen/org/mimeza/v2/R.java
LC_ALL=C join -t= <(ids ../src/main/java/org/mimeza/v2/R.java) <(ids $r) | awk -F= '$2!=$3{print "R.java disagrees with aapt: "$0; bad=1} END{exit bad}'
rm $r
# Robolectric (binary resources) reads the table, the compiled manifest and the assets from the APK
m=test-classes/com/android/tools; mkdir -p $m
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $PWD/res.ap_ $PWD/../src/main/AndroidManifest.xml >$m/test_config.properties
