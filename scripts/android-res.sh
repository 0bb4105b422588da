#!/usr/bin/env bash
# Does what Android's build does for this Maven build: puts the AARs' classes on the class path
# (unpacked into target/classes), compiles src/main/res with the AARs' resources through Debian's
# aapt, and writes R.java for the app's packages and every AAR's package, plus the resource
# .ap_ that Robolectric loads.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$out/classes" "$out/generated-sources/r"
packages="com.stripe.cots:com.sdk"
resdirs=()
for file in "$out"/aars/*.aar; do
  aar=${file%.aar}
  if [ ! -d "$aar" ]; then
    unzip -qo "$file" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$aar" 2>/dev/null || true
    # aapt (v1) knows ids declared as <item type="id">, not the newer <id> tag.
    # Debian's framework-res is API 29: android:lStar (API 31) is dropped.
    [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
      -e '/<attr name="android:lStar"\/>/d' -e 's/android:lStar="[^"]*"//g' {} +
  fi
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes"
  if [ -f "$aar/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
  [ -d "$aar/res" ] && resdirs+=(-S "$aar/res")
done
aapt package -f -m --auto-add-overlay --min-sdk-version 24 --target-sdk-version 34 \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -I "$framework" -J "$out/generated-sources/r" --extra-packages "$packages" \
  -F "$out/resources.ap_"
