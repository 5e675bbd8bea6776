#!/usr/bin/env bash
# Makes the stand-in servers' key pair (target/stand-ins.p12), for every host name in stubs/servers/hosts.
# The test JVM trusts it as its trust store; StandIns serves HTTPS with it.
set -euo pipefail
cd "$(dirname "$0")/../.."
[ -f target/stand-ins.p12 ] && exit 0
mkdir -p target
names=$(awk '{ for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/servers/hosts)
keytool -genkeypair -alias stand-ins -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-ins \
    -ext "SAN=$names" -storetype PKCS12 -keystore target/stand-ins.p12 -storepass stand-ins -noprompt
