#!/usr/bin/env bash
# The checked-in *_ViewBinding classes are the ones compiled: drop their generated twins.
cd "$(dirname "$0")/.."
find src/main/java -name '*_ViewBinding.java' | while read -r f; do
  rm -f "target/generated-sources/bk/${f#src/main/java/}"
done
