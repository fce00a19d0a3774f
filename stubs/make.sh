#!/bin/bash
# Makes the stand-in's files: its certificate for api.github.com and github.com (stand-in.jks, also
# the trust store), the publisher's certificate (publisher.crt) and small APKs signed (v2) by the
# publisher key or by another key, for the stand-in's releases and the tests. Needs Debian's aapt,
# zipalign and apksigner. The private keys are thrown away; run it again to make new ones.
set -e; cd "$(dirname "$0")"
t=$(mktemp -d); trap 'rm -rf $t' EXIT
rm -f stand-in.jks
keytool -genkeypair -keystore stand-in.jks -storetype JKS -storepass stand-in -alias stand-in -keyalg RSA \
  -validity 36500 -dname CN=api.github.com -ext SAN=dns:api.github.com,dns:github.com
for k in publisher other; do
  keytool -genkeypair -keystore $t/$k.jks -storetype JKS -storepass signing -alias $k -keyalg RSA -validity 36500 -dname CN=$k
done
keytool -exportcert -keystore $t/publisher.jks -storepass signing -alias publisher -file publisher.crt
cat > $t/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="org.mimeza.v2">
    <uses-sdk android:minSdkVersion="28" android:targetSdkVersion="34" />
    <application android:hasCode="false" android:label="MimeZa" />
</manifest>
XML
# apk OUT KEY PACKAGE VERSION_CODE VERSION_NAME
apk() {
  mkdir -p $(dirname $1)
  aapt package -f -M $t/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    --rename-manifest-package $3 --version-code $4 --version-name $5 -F $t/raw.apk
  zipalign -f 4 $t/raw.apk $t/aligned.apk
  apksigner sign --ks $t/$2.jks --ks-pass pass:signing --v1-signing-enabled false --v2-signing-enabled true --v3-signing-enabled false --v4-signing-enabled false --out $1 $t/aligned.apk
}
apk releases/v2.0.0/MimeZa-v2.0.0-Quest.apk publisher org.mimeza.v2 14 2.0.0
apk releases/v2.1.0-beta.1/MimeZa-v2.1.0-beta.1-Quest.apk publisher org.mimeza.v2 15 2.1.0-beta.1
apk apks/other-signer.apk other org.mimeza.v2 14 2.0.0
apk apks/other-package.apk publisher org.mimeza.other 14 2.0.0
apk apks/version-13.apk publisher org.mimeza.v2 13 2.0.0
