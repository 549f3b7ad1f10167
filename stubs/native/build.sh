#!/usr/bin/env bash
# Builds the face-tracking stand-in (face_tracking.c) into <out>/libface-tracking.so, for the
# machine's own architecture. Usage: build.sh <java.home> <out dir>; run by Maven before the tests.
set -euo pipefail
java_home=$1
out=$2
mkdir -p "$out"
src=$(dirname "$0")/face_tracking.c
[ "$out/libface-tracking.so" -nt "$src" ] && exit 0
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/libface-tracking.so" "$src" -lm
