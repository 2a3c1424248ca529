#!/usr/bin/env bash
# Build step that Maven runs (antrun, generate-sources): unpacks the AARs that copy-dependencies left in
# target/dependency/<scope>/, puts their classes on the class paths, and compiles the app's resources with
# each AAR's into target/res.ap_ with Debian's aapt. The libraries' R.java land in target/gen; the app's
# own R stays the hand-written one in src/main/java.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/aar target/gen
mkdir -p target/aar target/gen target/classes target/test-classes
res=()
pkgs=()
for aar in target/dependency/*/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  dest=target/classes
  case "$aar" in */test/*) dest=target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest" -x 'META-INF/*'; fi
  done
  if [ "$dest" = target/classes ]; then
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/res.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -rf target/gen/com/welbeno
