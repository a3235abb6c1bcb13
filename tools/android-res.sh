#!/usr/bin/env bash
# Run by Maven in generate-sources, after copy-dependencies has put the AARs in target/aars.
# Links the app's and the AARs' resources with Debian's aapt2 into target/resources.ap_, keeping the
# ids of the committed R.java; writes the AARs' R classes; puts the AARs' classes on the class path;
# tells Robolectric where the linked resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
PKG=com.normetor.shopspe
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/generated-sources/r"
mkdir -p "$T/flat" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

aapt2 compile --dir stubs/lstar/res -o "$T/flat/lstar.zip"
aapt2 link -x --manifest stubs/lstar/AndroidManifest.xml -o "$T/lstar.apk" "$T/flat/lstar.zip"

overlays=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aars/$name
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -x '*module-info.class' 'META-INF/versions/*' -d "$T/classes" 2>/dev/null
    done
    [ -d "$dir/res" ] && aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
  fi
  [ -f "$T/flat/$name.zip" ] && overlays+=(-R "$T/flat/$name.zip")
done

# R.java's ids as aapt2 stable ids: "com.normetor.shopspe:color/black = 0x7f050021" (a style's
# dots stand as underscores in R.java)
R_JAVA=src/main/java/com/normetor/shopspe/R.java
awk -v p="$PKG" '/static final class/ { t = $5 }
  /static int / { split($4, f, "[=;]"); if (t == "style") gsub(/_/, ".", f[1]); print p ":" t "/" f[1] " = " f[2] }' \
  "$R_JAVA" > "$T/stable-ids.txt"

rm -f "$T/flat/app.zip"
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" -I "$T/lstar.apk" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay --non-final-ids --stable-ids "$T/stable-ids.txt" --output-text-symbols "$T/R.txt" \
  "${overlays[@]}" -R "$T/flat/app.zip"

# The build fails when a linked id drifts from the committed R.java.
awk 'FNR == NR { id[$2 "/" $3] = $4; next }
     { split($0, k, "[:=]"); gsub(/ /, "", k[2]); gsub(/ /, "", k[3]); gsub(/\./, "_", k[2]) }
     (k[2] in id) && id[k[2]] != k[3] { print "R.java drift: " k[2] " is " id[k[2]] ", R.java says " k[3]; bad = 1 }
     END { exit bad }' "$T/R.txt" "$T/stable-ids.txt"

# Each AAR's R class: the symbols of its R.txt, with the values the app's link gave them.
for rtxt in "$T"/aars/*/R.txt; do
  [ -s "$rtxt" ] || continue
  lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$rtxt")/AndroidManifest.xml" | head -n 1)
  out=$T/generated-sources/r/${lib//.//}/R.java
  mkdir -p "$(dirname "$out")"
  sort -s -k2,2 "$rtxt" | awk -v lib="$lib" '
    FNR == NR { v = $4; for (i = 5; i <= NF; i++) v = v " " $i; val[$2 " " $3] = v; next }
    FNR == 1 { print "package " lib ";\n\npublic final class R {" }
    !(($2 " " $3) in val) { next }
    $2 != t { if (t != "") print "  }"; t = $2; print "  public static final class " t " {" }
    { print "    public static " $1 " " $3 " = " val[$2 " " $3] ";" }
    END { if (t != "") print "  }"; print "}" }' "$T/R.txt" - > "$out"
done
javac -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
EOF
