#!/usr/bin/env bash
# Builds the suite, starts the portal server stand-in on this machine and opens
# MicroEmulator's window on the suite (see README.md, "Start the suite").
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8080}
MCC=${MCC:-208}
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/classpath.txt
CP="$(cat target/classpath.txt):target/jumppage.jar:target/jumppage-stubs.jar"
java -cp "$CP" portal.PortalServer "$PORT" stubs/portal-data &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dcom.sonyericsson.net.mcc="$MCC" -Dcom.sonyericsson.net.cmcc="$MCC" \
     -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
     -cp "$CP" org.microemu.app.Main --impl org.microemu.cldc.sms.SmsPushRegistry --appclassloader system \
     --resizableDevice 240 320 --propertiesjad target/jumppage.jad "$@" RichMedia
