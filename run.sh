#!/usr/bin/env bash
# Starts the app as a user runs it: the stand-in web service from stubs/, then MicroEmulator's
# Swing phone window with the MIDlet suite (Evdera and the GZIPTest example).
#   ./run.sh          the phone with the suite
#   ./run.sh gzip     the example MIDlet example.GZIPTest alone
# PORT (default 8080) is the stand-in's port on this machine.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8080}
mvn -B -q package -DskipTests

# The phone's own folder: RMS, and a file system root with pictures and a sub-folder.
PHONE=$PWD/target/phone
mkdir -p "$PHONE/.microemulator/filesystem/root1"
cp -r stubs/phone/pictures "$PHONE/.microemulator/filesystem/root1/"

java -cp target/evdera-stubs.jar standin.WebService --port "$PORT" --data stubs/data.tsv --files stubs/www &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1

cat > "$PHONE/evdera.jad" <<JAD
MIDlet-Name: Evdera
MIDlet-Vendor: Evdera
MIDlet-Version: 1.0.0
MIDlet-1: Evdera, /icon-email.png, evdera.Evdera
MIDlet-2: GZIPTest, , example.GZIPTest
MIDlet-Info-URL: http://www.vendor.example/download
MIDlet-Jar-URL: file://$PWD/target/evdera.jar
MicroEdition-Profile: MIDP-2.0
MicroEdition-Configuration: CLDC-1.1
Evdera-Server: http://127.0.0.1:$PORT
JAD

CP="target/evdera-stubs.jar:$(cat target/phone.classpath)"
APP="$PHONE/evdera.jad"
if [ "${1:-}" = gzip ]; then
  CP="$CP:target/evdera.jar"
  APP="--appclassloader system --propertiesjad $PHONE/evdera.jad example.GZIPTest"
fi
# The stand-ins come ahead of MicroEmulator on the class path; the example's downloads go
# through the stand-in, which serves stubs/www.
java -Duser.home="$PHONE" \
  -Dmicroedition.pim.version=1.0 -Dmicroedition.media.version=1.1 \
  -Devdera.vcard=stubs/phone/contacts.vcf -Devdera.snapshot=stubs/phone/camera.png \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
  -cp "$CP" \
  org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem --impl standin.FileSystem $APP
