#!/usr/bin/env bash
# Android's build steps that Maven lacks: unpacks the AARs that Maven copied to target/aars,
# jetifies the one that still uses android.support, puts their classes in target/classes and
# makes R (final ids) and target/resources.ap_ with Debian's aapt.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -p "$aar" classes.jar > "$T/aar/classes.jar"
  support=$(unzip -p "$T/aar/classes.jar" | grep -ac 'android/support/' || true)
  androidx=$(unzip -p "$T/aar/classes.jar" | grep -ac 'androidx/' || true)
  if [ "$support" -gt 0 ] && [ "$androidx" -eq 0 ]; then
    java -cp "$JETIFIER_CP" build/Jetify.java "$aar" "$T/aar/$name-jetified.aar"
    aar="$T/aar/$name-jetified.aar"
  fi
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 wants <item type="id"> where newer AARs write <id>.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -f "$T/aar/classes.jar"
aapt package -f -m --auto-add-overlay -0 "" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
