#!/usr/bin/env bash
# Part of the stand-in (see server.py): makes, once, the stand-in's own certificate for
# www.googleapis.com and a trust store holding it, which the test JVM is given, so that the app's
# HTTPS search reaches the stand-in and nothing else.
set -euo pipefail
dir=$1
[[ -f $dir/truststore.p12 ]] && exit 0
mkdir -p "$dir"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=www.googleapis.com \
  -addext subjectAltName=DNS:www.googleapis.com -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$dir/cert.pem" -keystore "$dir/truststore.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1
