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
# Lombok (DRMHelper's @SneakyThrows) is the one annotation processor the build runs, as Maven does.
LOMBOK="$(tr ':' '\n' < $W/cp.txt | grep '/lombok-[0-9.]*\.jar$' | head -1)"
find src/main/java target/generated-sources/r stubs/android/java -name '*.java' | sort > $W/all.txt
# javac crashes on the Relative*SlideMenu imports once a processor runs: they start left out (PLAN.md).
grep '/Relative[A-Za-z]*SlideMenu.java' $W/all.txt > $W/excluded.txt || true
while true; do
  grep -vxFf $W/excluded.txt $W/all.txt > $W/included.txt || true
  rm -rf $W/out; mkdir -p $W/out
  rc=0; javac -XDshould-stop.ifError=FLOW -nowarn -Xmaxerrs 100000 -encoding UTF-8 -processorpath "$LOMBOK" -d $W/out -cp "$CP" @$W/included.txt > $W/javac.log 2>&1 || rc=$?
  grep -oE '^(src/main/java|target|stubs)/[^:]+\.java' $W/javac.log | sort -u > $W/failed.txt || true
  echo "$(wc -l < $W/included.txt) files, $(wc -l < $W/failed.txt) with errors"
  if [ ! -s $W/failed.txt ]; then
    [ $rc = 0 ] || { tail -30 $W/javac.log; echo "javac failed with no file to leave out"; exit 1; }
    break
  fi
  cat $W/failed.txt >> $W/excluded.txt
done
# Tests whose classes are not in the build yet are left out the same way.
find src/test/java stubs/server/java -name '*.java' 2>/dev/null | sort > $W/tests.txt
: > $W/test-excluded.txt
while [ -s $W/tests.txt ]; do
  grep -vxFf $W/test-excluded.txt $W/tests.txt > $W/test-included.txt || true
  rm -rf $W/test-out; mkdir -p $W/test-out
  javac -nowarn -encoding UTF-8 -proc:none -d $W/test-out -cp "$W/out:$CP" @$W/test-included.txt > $W/javac-test.log 2>&1 || true
  grep -oE '^src/test/java/[^:]+\.java' $W/javac-test.log | sort -u > $W/failed.txt || true
  [ -s $W/failed.txt ] || break
  cat $W/failed.txt >> $W/test-excluded.txt
done
sort $W/test-excluded.txt | sed 's#^src/test/java/##; s#.*#            <testExclude>&</testExclude>#' > $W/test-lines.txt
awk -v f=$W/test-lines.txt '
  /<!--TESTEXCLUDES-->/ { print; while ((getline l < f) > 0) print l; skip=1; next }
  /<\/testExcludes>/ { skip=0 }
  !skip { print }' pom.xml > $W/pom.xml && mv $W/pom.xml pom.xml
sort $W/excluded.txt | sed 's#^src/main/java/##' | sed 's#.*#            <exclude>&</exclude>#' > $W/lines.txt
awk -v f=$W/lines.txt '
  /<!--EXCLUDES-->/ { print; while ((getline l < f) > 0) print l; skip=1; next }
  /<\/excludes>/ { skip=0 }
  !skip { print }' pom.xml > $W/pom.xml && mv $W/pom.xml pom.xml
echo "$(wc -l < $W/lines.txt) files excluded, $(wc -l < $W/test-lines.txt) tests"
