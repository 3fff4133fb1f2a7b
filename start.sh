#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator (240x320), with the ad stand-in
# stubs/AdServer.java answering the game's HTTP through the JVM proxy setting.
set -e
cd "$(dirname "$0")"
PORT=${AD_PORT:-18089}
mvn -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
java stubs/AdServer.java "$PORT" &
STUB=$!
trap 'kill $STUB' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --resizableDevice 240 320 unnamed.MFighter
