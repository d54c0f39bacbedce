#!/bin/bash
# Builds the stand-ins for the native libraries (stubs/native/*.c) into target/native/lib*.so,
# where the tests' and the start's java.library.path points.
set -e
cd "$(dirname "$0")/.."
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
for c in stubs/native/*.c; do
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "target/native/lib$(basename "$c" .c).so" "$c"
done
