#!/usr/bin/env bash
# Starts the app in MicroEmulator's phone window, against the stand-in server (stubs/server) on loopback.
#   bash start.sh      builds, starts the stand-in server and the first copy of the app (copy 1)
#   bash start.sh 2    starts a second copy (own IMEI and storage) against the server copy 1 started
#   MIDLET=2 bash start.sh N   the copy runs the suite's MIDlet-2 (the 001 part's screens) instead of MIDlet-1
# Uses xvfb-run where there is no display. Settings: STUB_PORT (server port, default 18080), STUB_LOCATION
# (the phone's position, LAT,LON).
set -e
cd "$(dirname "$0")"
N=${1:-1}
PORT=${STUB_PORT:-18080}
RUN=$PWD/target/run
if [ "$N" = 1 ]; then
  mvn -q -B package -Dmaven.test.skip=true
  mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
  mkdir -p "$RUN"
  java -cp target/classes stubserver.StubServer "$PORT" --state "$RUN/server" --sms-file "$RUN/sms.txt" \
    > "$RUN/server.log" 2>&1 &
  SERVER=$!
  trap 'kill $SERVER 2>/dev/null' EXIT
  for i in $(seq 1 60); do [ -f "$RUN/server/truststore.p12" ] && grep -q "stub server on" "$RUN/server.log" && break; sleep 1; done
  echo "stand-in server on 127.0.0.1:$PORT (log: $RUN/server.log; activation codes are printed there)"
fi
HOME_N="$RUN/copy$N"
MAIN=$(sed -n "s/^MIDlet-${MIDLET:-1}: [^,]*,[^,]*,//p" 002_com/src/main/jad/app.jad)
# The phone's private and photo folders (file:///C:/... lies under user.home/.microemulator/filesystem).
mkdir -p "$HOME_N/.microemulator/filesystem/C:/private" "$HOME_N/.microemulator/filesystem/C:/Images"
# The gallery the file picker offers, and the copy's own phonebook (started from the example contacts).
GALLERY="$HOME_N/.microemulator/filesystem/C:/Data/Images"
mkdir -p "$GALLERY"; cp -n stubs/src/main/resources/stubs/camera.jpg "$GALLERY/sample.jpg"
cp -n stubs/src/main/resources/stubs/contacts.txt "$HOME_N/contacts.txt"
run=(java -Duser.home="$HOME_N"
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$PORT"
  -DsocksProxyHost=127.0.0.1 -DsocksProxyPort="$PORT" -Djdk.net.hosts.file="$RUN/server/hosts"
  -Djavax.net.ssl.trustStore="$RUN/server/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit
  -Dcom.nokia.mid.imei="35000000000000$N" -Dcom.nokia.network.access=pd
  -Dstub.sms.file="$RUN/sms.txt" -Dfileconn.dir.private=file:///C:/private/ -Dfileconn.dir.photos=file:///C:/Images/
  -Dstubs.contacts="$HOME_N/contacts.txt" -Dstubs.location="${STUB_LOCATION:-52.5200,13.4050}"
  -Dcom.nokia.mid.networkavailability=available
  -Dstub.omb.stored="$HOME_N/omb-stored.txt" -Dstub.power_saving.file="$HOME_N/power_saving.txt" -Dstub.call.file="$HOME_N/call.txt"
  -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main --usesystemclassloader
  --propertiesjad 002_com/src/main/jad/app.jad "$MAIN")
if [ -z "$DISPLAY" ]; then xvfb-run -a "${run[@]}"; else "${run[@]}"; fi
