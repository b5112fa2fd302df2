#!/usr/bin/env bash
# Lists the compile errors of the whole tree (every file but those out for good), per file, in
# target/tree/errors.txt. Kotlin errors stop javac, so Kotlin files with errors are set aside
# (target/tree/kt-set-aside.txt) round by round until Kotlin compiles; then javac's errors follow.
# Usage: build/tree-check.sh [-Dstandin.addr=127.0.0.N]
cd "$(dirname "$0")/.."
T=target/tree
mkdir -p $T && : > $T/kt-set-aside.txt && : > $T/kt-errors.log
for round in 1 2 3 4 5 6 7 8 9 10; do
  mvn -B -o -q -Ptree compile -Dstyle.color=never "$@" 2>&1 | sed -E "s/\x1b\[[0-9;]*m//g" > $T/build.log; grep -q "BUILD FAILURE\|ERROR" $T/build.log || break
  grep -oE 'ERROR\] file://[^ :]+\.kt' $T/build.log | sed -E 's#.*/(target/tree/src|src/main/java)/#src/main/java/#' | sort -u > $T/round.txt
  [ -s $T/round.txt ] || break
  grep -E 'ERROR\] file://[^ :]+\.kt' $T/build.log >> $T/kt-errors.log
  cat $T/round.txt >> $T/kt-set-aside.txt
  echo "round $round: $(wc -l < $T/round.txt) Kotlin files set aside"
done
{ sort -u $T/kt-errors.log; grep -E '^\[ERROR\] /.*\.java' $T/build.log | sort -u; } | sed -E "s#file://##; s#$PWD/##; s#target/tree/src/#src/main/java/#" > $T/errors.txt
sed -E 's/^\[ERROR\] ([^:]+):.*/\1/' $T/errors.txt | sort | uniq -c | sort -rn > $T/errors-per-file.txt
echo "$(wc -l < $T/errors.txt) errors in $(wc -l < $T/errors-per-file.txt) files: $T/errors.txt, $T/errors-per-file.txt"
