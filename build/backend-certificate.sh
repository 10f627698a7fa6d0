#!/usr/bin/env bash
# Makes the key store that the backend stand-in serves HTTPS with during tests, and a trust store
# holding its certificate, which surefire's argLine hands to the test JVM. Usage: DIR
set -euo pipefail
dir=$1 pass=changeit
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir" && rm -f "$dir/key.p12"
keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
	-ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$dir/key.p12" \
	-storepass "$pass" -keypass "$pass" >/dev/null
keytool -exportcert -rfc -alias localhost -keystore "$dir/key.p12" -storepass "$pass" -file "$dir/localhost.pem"
keytool -importcert -noprompt -alias localhost -file "$dir/localhost.pem" -storetype PKCS12 \
	-keystore "$dir/trust.p12" -storepass "$pass" >/dev/null
