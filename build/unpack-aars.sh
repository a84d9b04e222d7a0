#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aar on the class path and makes the R classes:
# each AAR's classes.jar (and libs/*.jar) is unzipped into target/classes (test AARs into
# target/test-classes); its res/ goes to Debian's aapt with the app's res, which writes the R
# sources (app, ble module, each AAR's package) and target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# packages whose R the source tree already holds
OWN_R="androidx.lifecycle.runtime androidx.lifecycle.viewmodel.savedstate ru.gardavex.ui"
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=()
packages="ru.gardavex.ble.s6"
unpack() { # $1 aar, $2 classes dir, $3 keep res (1/0)
  local aar=$1 out=$T/aar-x/$(basename "$1" .aar)
  unzip -qo "$aar" -d "$out"
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$2" -x 'META-INF/*'
  for jar in "$out"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'; done
  [ "$3" = 1 ] || return 0
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    # aapt 10 reads neither <id name=".."/> in values nor the API 31 attribute android:lStar
    find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res_args+=(-S "$out/res")
  fi
  case " $OWN_R " in *" $pkg "*) ;; *) [ -n "$pkg" ] && packages="$packages:$pkg" ;; esac
}
for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes" 1; done
for aar in "$T"/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes" 0; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$packages" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
