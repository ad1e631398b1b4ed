#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes and
# runs Debian's aapt over the app's resources and theirs: R classes go to
# target/generated-sources/r, the compiled resources to target/resources.ap_ (read by Robolectric).
# Once, it also makes the API stand-in's key pair for the app's host with the JDK's keytool.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=() packages=()
for aar in "$t"/aars/*.aar; do
  dir="$t/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes"
  if [ -d "$dir/res" ]; then
    # aapt1 does not know the <id name="x"/> form
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
  # these three R classes are part of the app's sources
  case "$pkg" in
    androidx.cardview|androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate) ;;
    *) packages+=("$pkg") ;;
  esac
done
# the test libraries' AARs (Robolectric's androidx.test) only reach the tests
mkdir -p "$t/test-classes"
for aar in "$t"/test-aars/*.aar; do
  [ -f "$t/aars/$(basename "$aar")" ] && continue
  dir="$t/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"
# the API stand-in's key pair for the app's host (target/api-host/keys.p12) and its certificate
# alone as the trust store of the tests' JVM (trust.p12, named in pom.xml)
keys="$t/api-host"
if [ ! -f "$keys/trust.p12" ]; then
  rm -rf "$keys" && mkdir -p "$keys"
  kt() { out=$(keytool "$@" -storetype PKCS12 -storepass stand-in 2>&1) || { echo "$out" >&2; exit 1; }; }
  kt -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api-host.example \
    -ext SAN=dns:api-host.example -keystore "$keys/keys.p12"
  kt -exportcert -alias api -keystore "$keys/keys.p12" -file "$keys/api.crt"
  kt -importcert -noprompt -alias api -file "$keys/api.crt" -keystore "$keys/trust.p12"
fi
