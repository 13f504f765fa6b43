#!/usr/bin/env bash
# Starts the stand-in server (server.py) with a self-signed certificate for the code's host names,
# runs the given command, then stops the server. The JVM finds the server through stubs/hosts
# (-Djdk.net.hosts.file) and trusts it through stubs/out/truststore.p12 (-Djavax.net.ssl.trustStore),
# both set in pom.xml's surefire argLine.
set -u
here=$(cd "$(dirname "$0")" && pwd)
out="$here/out"
mkdir -p "$out"
if [ ! -f "$out/truststore.p12" ]; then
  names=$(awk '{for (i = 2; i <= NF; i++) printf "%sDNS:%s", (n++ ? "," : ""), $i}' "$here/hosts")
  openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=stub.example" \
    -addext "subjectAltName=$names" -keyout "$out/key.pem" -out "$out/cert.pem" 2>/dev/null || exit 1
  keytool -importcert -noprompt -alias stub -file "$out/cert.pem" -keystore "$out/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null || exit 1
fi
python3 "$here/server.py" "$out/cert.pem" "$out/key.pem" 2>"$out/server.log" &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $pid 2>/dev/null || { echo "stub server failed:"; cat "$out/server.log"; exit 1; }
  sleep 0.1
done
"$@"
