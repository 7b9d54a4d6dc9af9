#!/usr/bin/env bash
# Stand-in setup, called by Maven (generate-test-resources): a hosts file that maps the servers the
# app names (*.example) to this machine, and a self-signed certificate for them that runs trust.
set -euo pipefail
dir=$1/stubs
mkdir -p "$dir"
printf '127.0.0.1 localhost activation.example updates.example server.example\n' > "$dir/hosts"
if [ ! -f "$dir/server.p12" ]; then
    keytool -genkeypair -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -alias stubs \
        -keyalg EC -groupname secp256r1 -dname CN=stubs -validity 3650 \
        -ext SAN=dns:activation.example,dns:updates.example,dns:server.example,ip:127.0.0.1 >/dev/null 2>&1
    keytool -exportcert -keystore "$dir/server.p12" -storepass changeit -alias stubs -file "$dir/server.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit \
        -alias stubs -file "$dir/server.cer" >/dev/null 2>&1
fi
