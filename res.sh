#!/bin/bash
# Run by maven-antrun-plugin (see pom.xml) before compile, in the project folder.
# Unpacks every AAR that Maven resolved (antrun lists them in target/deps.properties as
# group:artifact:aar=path), puts their classes.jar into target/classes, compiles src/main/res and
# every AAR's res/ with aapt into target/app.ap_ (Robolectric reads it, see
# src/test/resources/com/android/tools/test_config.properties) and compiles R classes for the app
# (also as com.bellatro.szxystudent.ui.R) and for each library package.
set -e
FW=/usr/share/android-framework-res/framework-res.apk
[ -x /usr/bin/aapt ] && [ -f $FW ] && [ -x /usr/bin/unzip ] ||
  { apt-get -qq update && apt-get -qq install -y aapt android-framework-res unzip >/dev/null; }
T=target  # classes are wiped too: javac inlines R ids, which shift whenever resources change
rm -rf $T/aar $T/r $T/classes $T/test-classes; mkdir -p $T/aar $T/classes $T/r
S=(-S src/main/res); P=com.bellatro.szxystudent.ui; i=0
while read -r aar; do
  d=$T/aar/$((i++)); unzip -qo "$aar" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && S+=(-S $d/res)
  [ -s $d/R.txt ] && P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done < <(sed -n 's/^.*\\:aar=//p' $T/deps.properties)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -I $FW \
  -J $T/r -F $T/app.ap_ --extra-packages $P
javac -nowarn --release 8 -d $T/classes $(find $T/r -name R.java)
