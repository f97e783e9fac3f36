#!/bin/sh
# Builds the MIDlet and opens it in MicroEmulator's window, the phone's stand-in. The emulated
# memory card is card/.microemulator/filesystem: each folder there is a drive (c: and e:).
cd "$(dirname "$0")" || exit 1
fs=card/.microemulator/filesystem
mkdir -p "$fs/c:" "$fs/e:/ttpod/skin"
exec mvn -q -DskipTests test-compile exec:exec
