#!/bin/bash
# Recomputes the build's exclusion list: compiles src/main/java with javac, leaves out each file
# with an error, and repeats until the rest compiles; then writes the list into pom.xml.
# Run after `mvn process-sources` (AAR classes, R and the Kotlin classes in target/classes).
set -e
cd "$(dirname "$0")/.."
W=target/exclusions
mkdir -p $W
mvn -B -q dependency:build-classpath -Dmdep.outputFile=$W/cp.txt >/dev/null
CP="target/classes:$(tr ':' '\n' < $W/cp.txt | grep -v '\.aar$' | paste -sd:)"
find src/main/java target/generated-sources/r stubs/android/java -name '*.java' | sort > $W/all.txt
: > $W/excluded.txt
while true; do
  grep -vxFf $W/excluded.txt $W/all.txt > $W/included.txt || true
  rm -rf $W/out; mkdir -p $W/out
  rc=0; javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d $W/out -cp "$CP" @$W/included.txt > $W/javac.log 2>&1 || rc=$?
  grep -oE '^(src/main/java|target|stubs)/[^:]+\.java' $W/javac.log | sort -u > $W/failed.txt || true
  echo "$(wc -l < $W/included.txt) files, $(wc -l < $W/failed.txt) with errors"
  if [ ! -s $W/failed.txt ]; then
    [ $rc = 0 ] || { tail -30 $W/javac.log; echo "javac failed with no file to leave out"; exit 1; }
    break
  fi
  cat $W/failed.txt >> $W/excluded.txt
done
sort $W/excluded.txt | sed 's#^src/main/java/##' | sed 's#.*#            <exclude>&</exclude>#' > $W/lines.txt
awk -v f=$W/lines.txt '
  /<!--EXCLUDES-->/ { print; while ((getline l < f) > 0) print l; skip=1; next }
  /<\/excludes>/ { skip=0 }
  !skip { print }' pom.xml > $W/pom.xml && mv $W/pom.xml pom.xml
echo "$(wc -l < $W/lines.txt) files excluded"
