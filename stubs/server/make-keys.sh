#!/usr/bin/env bash
# Makes the stand-in dispatch server's TLS key (stubs/server/server.p12) and the app's two truststores
# (src/main/res/raw/server_trust.bks, server_trust2.bks, the raw resources ClientSession loads), which trust it.
# Needs keytool (JDK) and BouncyCastle's bcprov jar (for the BKS format), which Maven already fetched for Robolectric.
set -e
cd "$(dirname "$0")/../.."
bc=$(find ~/.m2/repository/org/bouncycastle -name 'bcprov-jdk18on-*.jar' | head -n 1)
rm -f stubs/server/server.p12 /tmp/server.crt src/main/res/raw/server_trust.bks src/main/res/raw/server_trust2.bks
keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost \
  -ext SAN=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore stubs/server/server.p12 \
  -storepass changeit -keypass changeit
keytool -exportcert -alias localhost -keystore stubs/server/server.p12 -storepass changeit -file /tmp/server.crt
mkdir -p src/main/res/raw
for f in server_trust.bks:KEYSTORE_PASSWORD server_trust2.bks:KEYSTORE_PASSWORD_2; do
  keytool -importcert -noprompt -alias server -file /tmp/server.crt -storetype BKS \
    -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath "$bc" \
    -keystore "src/main/res/raw/${f%%:*}" -storepass "${f#*:}"
done
