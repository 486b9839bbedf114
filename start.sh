#!/usr/bin/env bash
# Builds the app and starts it in MicroEmulator's phone window (xvfb-run where there is no display).
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
CP="target/app.jar:$(cat target/classpath.txt)"
run=(java -cp "$CP" org.microemu.app.Main --usesystemclassloader
     --propertiesjad 002_com/src/main/jad/app.jad com.jalreren.s40.Viber)
if [ -z "$DISPLAY" ]; then exec xvfb-run -a "${run[@]}"; else exec "${run[@]}"; fi
