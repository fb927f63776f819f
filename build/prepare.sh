#!/usr/bin/env bash
# Run by Maven in generate-sources: fetches Cordova's framework sources (npm package cordova-android),
# unpacks the AARs that Maven copied into target/aars, links the resources with Debian's aapt into R
# sources and a resources package, writes Robolectric's test config, and builds the stand-in of the
# native engine (stubs/native) with gcc.
set -euo pipefail
cordova_version=$1
framework_res=$2
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
cd "$t"

# Cordova's Android framework, compiled as sources
if [ ! -d cordova/src ]; then
  rm -rf cordova && mkdir -p cordova/npm
  (cd cordova/npm && npm pack --silent "cordova-android@$cordova_version" >/dev/null && tar xzf cordova-android-*.tgz)
  cp -r cordova/npm/package/framework/src cordova/src
fi

# AARs: classes on the class path, res/ for aapt, assets merged
if [ ! -f aar/.done ]; then
  rm -rf aar merged-assets && mkdir -p aar/res merged-assets classes test-classes
  packages=""
  for f in aars/all/*.aar; do
    name=$(basename "$f" .aar)
    dir=aar/$name
    mkdir -p "$dir" && (cd "$dir" && unzip -qo "$t/$f")
    dest=classes
    [ -f "aars/main/$name.aar" ] || dest=test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$dest" && unzip -qo "$t/$jar" -x 'META-INF/*')
    done
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." merged-assets/
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ "$dest" = classes ] && [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.recyclerview ]; then
      packages="$packages:$pkg"
    fi
    if [ -d "$dir/res" ]; then
      cp -r "$dir/res" "aar/res/$name"
    fi
  done
  # aapt 1 rejects folders with -v30 and later qualifiers and a few newer forms; rewrite the copies
  find aar/res -maxdepth 2 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
  find aar/res -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  find aar/res -name '*.xml' -path '*/values*' -exec perl -0pi -e 's{(<declare-styleable.*?</declare-styleable>)}{my $s=$1; $s=~s{(<attr\b[^>]*name="android:[^>]*>)}{my $a=$1; $a=~s/\s+format="[^"]*"//; $a}ge; $s}gse' {} +
  find aar/res -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  echo "${packages#:}" > aar/packages
  touch aar/.done
fi

# Resources: R classes for the project's packages and the libraries, and the resources package
if [ ! -f resources.ap_ ] || [ -n "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer resources.ap_ | head -1)" ]; then
  rm -rf generated-sources/r && mkdir -p generated-sources/r
  res_args=()
  for d in aar/res/*; do res_args+=(-S "$d"); done
  aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A merged-assets -I "$framework_res" -J generated-sources/r \
    --extra-packages "com.symedor.signplysdk:com.obrovio.signaturelib:$(cat aar/packages)" -F resources.ap_
fi

# Robolectric's binary resource mode reads this from the test class path
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/merged-assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.obrovio.track
EOF

# The native engine "ESS" is a stand-in (stubs/native/ESS.c)
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p native
if [ ! -f native/libESS.so ] || [ "$base/stubs/native/ESS.c" -nt native/libESS.so ]; then
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o native/libESS.so "$base/stubs/native/ESS.c"
fi
