#!/usr/bin/env bash
# Builds the stand-ins in stubs/ and installs them, with the settings, under the install root that
# NativeLoader.java names. The settings and the policy are copied only where none is installed yet,
# so edits made there stay. $1 is the class path to compile the module stand-ins against.
set -e
root=/usr/local/deepfinder
cd "$(dirname "$0")/.."
mkdir -p "$root/lib" "$root/conf" "$root/log"
gcc -O2 -shared -fPIC -o "$root/lib/libfilter.so" stubs/libfilter/libfilter.c
[ -f "$root/conf/config.xml" ] || cp conf/config.xml "$root/conf/config.xml"
[ -f "$root/conf/policy.conf" ] || cp stubs/libfilter/policy.conf "$root/conf/policy.conf"
# The inspection module stand-ins, at the paths the module filters and ThreadRunnable read.
out=target/module-classes
rm -rf "$out" && mkdir -p "$out"
javac -nowarn --release 8 -encoding UTF-8 -cp "$1" -d "$out" $(find stubs/module -name '*.java')
jar cf "$root/DfFilterJNew.jar" -C "$out" .
cp "$root/DfFilterJNew.jar" "$root/lib/DfFilterJNew.jar"
cp "$root/DfFilterJNew.jar" 'C:\DeepFinder\java\DfFilterJ5.jar'
