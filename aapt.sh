#!/bin/bash
# Compiles the app's resources together with every AAR's res/ into $1/alvotia-res.ap_,
# and writes the libraries' R.java (not the app's: src/main/java/.../R.java is hand-written).
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}

AAR=$T/aar/all
GEN=$T/generated-sources/aapt
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" "$T/aapt-res"; mkdir -p "$GEN" "$T/aapt-res"
RES_ARGS=(-S src/main/res)
PKGS=()
for d in "$AAR"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # copy, so that fixes for aapt 1 never touch the unpacked AAR
    cp -r "$d/res" "$T/aapt-res/$(basename "$d")"
    RES_ARGS+=(-S "$T/aapt-res/$(basename "$d")")
  fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt 1 fixes (the AARs were made by aapt2):
#  - <id name="x"/> shorthand -> <item type="id" name="x"/>
#  - android:X attributes that API 29's framework-res lacks (android:lStar, API 31, in androidx.core's
#    declare-styleable ColorStateListItem): renamed to a local attr android_X, so that the styleable
#    field keeps its name (ColorStateListItem_android_lStar) and the library classes still link.
aapt dump resources "$FRAMEWORK" 2>/dev/null \
  | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$T/fw-attrs.txt"
grep -rhoE 'name="android:[A-Za-z0-9_]+"' "$T/aapt-res" | sed 's/name="android://;s/"//' | sort -u > "$T/used-attrs.txt"
MISSING=$(comm -13 "$T/fw-attrs.txt" "$T/used-attrs.txt")
SEDARGS=(-e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g')
mkdir -p "$T/aapt-res/zz-stubs/values"
{ echo '<resources>'
  for a in $MISSING; do
    echo "  <attr name=\"android_$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
    SEDARGS+=(-e "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\"/>#g")
    # a style item that sets such an attr (glance's values-v31) is dropped: API 29 has no such attr
    SEDARGS+=(-e "s#<item name=\"android:$a\">[^<]*</item>##g")
  done
  echo '</resources>'; } > "$T/aapt-res/zz-stubs/values/stubs.xml"
echo "framework attrs missing from API 29, stubbed: $MISSING"
find "$T/aapt-res" -name '*.xml' -path '*/values*' -print0 | xargs -0 sed -i -E "${SEDARGS[@]}"
#  - @android:color/… and @android:dimen/… of API 31+ (glance's v31 resources): a plain value
aapt dump resources "$FRAMEWORK" 2>/dev/null \
  | sed -n 's/.*spec resource 0x[0-9a-f]* android:\([a-z]*\/[A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$T/fw-res.txt"
grep -rhoE '@android:(color|dimen)/[A-Za-z0-9_]+' "$T/aapt-res" | sed 's/@android://' | sort -u \
  | comm -23 - "$T/fw-res.txt" > "$T/fw-missing.txt" || true
REFARGS=()
while read -r r; do
  case $r in color/*) v='#ff808080';; *) v='16dp';; esac
  REFARGS+=(-e "s|@android:$r\b|$v|g")
done < "$T/fw-missing.txt"
[ ${#REFARGS[@]} -eq 0 ] || grep -rlE '@android:(color|dimen)/system_' "$T/aapt-res" | xargs -r sed -i -E "${REFARGS[@]}"
RES_ARGS+=(-S "$T/aapt-res/zz-stubs")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$EXTRA" \
  --output-text-symbols "$T" \
  -F "$T/alvotia-res.ap_"
set +x
rm -f "$GEN/com/alvotia/app/R.java"   # the app's own R is hand-written
