#!/usr/bin/env bash
# Android build step that Maven has no plug-in for: unzips the AARs that the pom copied to
# target/aar, puts their classes on the class path (target/classes; target/test-aar's, for the
# tests, stay in their folder), and runs Debian's aapt over src/main/res and the AARs' res/ to
# make R (package accountx plus the manifest's and the libraries' packages) and the resource apk
# that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r"
res_args=(-S src/main/res)
packages=com.qh.mse.account
for aar in "$T"/test-aar/*.aar; do
  rm -rf "${aar%.aar}" && unzip -q -o "$aar" -d "${aar%.aar}"
done
for aar in "$T"/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
    res_args+=(-S "$dir/res")
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --custom-package accountx --extra-packages "$packages" \
  -F "$T/resources.ap_"
