#!/usr/bin/env bash
# Unpacks the AAR libraries that maven-dependency-plugin copied into target/aar: their jars go into
# target/classes (on every class path), and aapt compiles the app's resources with theirs into
# R (for the app and for each library with resources) and the resource package Robolectric loads.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  # unzip exits 11 when nothing matched: an AAR without classes.jar or libs/.
  unzip -q -o "$dir/classes.jar" -d "$target/classes" || [ $? -eq 11 ]
  for jar in "$dir"/libs/*.jar; do
    unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
