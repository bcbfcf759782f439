#!/usr/bin/env bash
# Run by Maven at generate-sources, after the resolved AARs are copied to target/aars: unpacks each
# AAR's classes into target/classes, links the app's res/ and the AARs' res/ with aapt into
# target/resources.ap_ (what Robolectric loads), and compiles the R classes of the libraries'
# packages. com.beldevex.store.R is the hand-written one in src/main/java.
set -eu
cd "$(dirname "$0")/.."
out=target/classes
gen=target/generated-sources/aapt
rm -rf "$gen" target/aar-unpacked
mkdir -p "$out" "$gen" target/aar-unpacked
res=()
pkgs=()
for aar in target/aars/*.aar; do
  dir=target/aar-unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$out"
  fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # aapt v1 rejects the <id name="x"/> shorthand.
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --custom-package "${pkgs[0]}" --extra-packages "$extra" \
  -F target/resources.ap_
javac -nowarn -encoding UTF-8 -d "$out" $(find "$gen" -name '*.java')
