#!/usr/bin/env bash
# Puts the AARs that maven-dependency-plugin copied to target/aars on the class path (their
# classes.jar into target/classes, test-only ones into target/test-aar-classes, which surefire adds) and runs Debian's aapt
# over the app's resources and theirs, giving R.java and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar"
mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -qo "$aar" -d "$dir"
  dest="$t/test-aar-classes"
  [[ -f "$t/aars/main/$name.aar" ]] && dest="$t/classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$dest"
  done
  if [[ $dest == "$t/classes" && -d $dir/res ]]; then
    # aapt 10 rejects two forms that newer tools write: <id name=".."/> and a format on android: attrs
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="(android:[^"]*)"|<attr name="\1"|g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
