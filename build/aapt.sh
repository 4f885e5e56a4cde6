#!/usr/bin/env bash
# Unpack AARs copied by maven-dependency-plugin, put their classes on the class path
# (target/classes), and run Debian's aapt to make R.java and the resource APK.
# Usage: aapt.sh <basedir> <build dir>
set -euo pipefail
base=${1:?basedir}; out=${2:?build dir}
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install android-framework-res" >&2; exit 1; }

aars=$out/aars; gen=$out/generated-sources/r; classes=$out/classes
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$classes"

res_args=(-S "$base/src/main/res")
pkgs=()
for f in "$out"/aar/*.aar; do
  d=$aars/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  # classes.jar and libs/*.jar of every AAR go onto the class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that the old aapt rejects: <id name=".."/> and a format on android: attrs
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
      -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' {} +
    # aapt2 accepts forward references to ids that are declared later; the old aapt needs @+id
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -f "$classes/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra:com.ralroria.bcom" \
  -J "$gen" \
  -F "$out/resources.ap_"
echo "aapt: R for $(echo "$extra" | tr ':' '\n' | wc -l) library packages + app, resources in $out/resources.ap_"
