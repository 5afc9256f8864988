#!/bin/bash
# Android build steps Maven has no plugin for: AAR classes, R (Debian's aapt) and AIDL (Debian's aidl).
set -euo pipefail
target="$1"; framework="$2"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/generated-sources/aidl"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  stamp="$target/aars/$(basename "$aar").unpacked"
  [ "$stamp" -nt "$aar" ] && continue
  tmp=$(mktemp -d)
  unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null || true
  [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1 || true
  rm -rf "$tmp"; touch "$stamp"
done
# AAR resources (Fresco's drawee attributes, support-compat's) join the app's, each with its own R.
libres=(); pkgs=com.dortavo.im.android:com.dortavo.payandshare
for aar in "$target"/aars/*.aar; do
  [ "$(unzip -Z1 "$aar" 'res/*' 2>/dev/null | grep -c '\.xml$')" -gt 0 ] || continue
  dir="$target/aar-res/$(basename "$aar" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$dir"
  libres+=(-S "$dir/res"); pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
  -A src/main/assets -I "$framework" --auto-add-overlay --extra-packages "$pkgs" -F "$target/resources.ap_"
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r f; do
    aidl --lang=java -Isrc/main/aidl -o"$target/generated-sources/aidl" "$f"
  done
fi
