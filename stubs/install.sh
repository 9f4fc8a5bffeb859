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
