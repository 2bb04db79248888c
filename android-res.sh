#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): puts the classes of the AARs that Maven
# resolved on the class paths, runs aapt over src/main/res and the AARs' res (R and
# resources.ap_), and writes the test config through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
APP=com.brasalio.bostupgspeed
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$GEN" "$T/aapt"

# unpack AAR CLASSES_DIR: its classes.jar and libs/*.jar go into CLASSES_DIR
unpack() {
  local dir="$T/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

runtime=$(tr ':' '\n' < "$T/aar-runtime.txt")
res_dirs=()
packages=()
for aar in $runtime; do
  unpack "$aar" "$T/classes"
  dir="$T/aar/$(basename "$aar" .aar)"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  [ -d "$dir/res" ] || continue
  # aapt1 reads these AAR resources only once rewritten
  find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e '
      s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s{(<attr\b[^>]*>)}{my $a = $1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; $a}ge;
      s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g' {} +
  find "$dir/res" \( -path '*/layout*/*.xml' -o -path '*/menu*/*.xml' -o -path '*/xml*/*.xml' \) \
      -exec perl -pi -e 's/\@id\//\@+id\//g' {} +
  res_dirs+=(-S "$dir/res")
done
for aar in $(tr ':' '\n' < "$T/aar-test.txt"); do
  grep -qxF "$aar" <<< "$runtime" || unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 29 \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${res_dirs[@]}" \
    -J "$GEN" -F "$T/resources.ap_" --output-text-symbols "$T/aapt"

# Each library's own R: its classes extend the app's, so they hold the same ids. Packages whose
# R is kept in src/main/java keep theirs.
R_JAVA="$GEN/${APP//.//}/R.java"
sed -i 's/public static final class/public static class/' "$R_JAVA"
types=$(sed -n 's/.*public static class \([a-z]*\) .*/\1/p' "$R_JAVA")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = "$APP" ] && continue
  [ -f "src/main/java/${pkg//.//}/R.java" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "    public static class $t extends $APP.R.$t {}"; done
    echo "}"
  } > "$GEN/${pkg//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP
EOF
