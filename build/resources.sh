#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied into target/aars and
# target/test-aars onto the class path, links all resources with one aapt run, writes the
# library R classes and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar $T/generated-sources/r
RES_ARGS=()
LIBS=()
unpack() { # aar, class output
    local aar=$1 out=$2 name dir
    name=$(basename "$aar" .aar); dir=$T/aar/$name
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 and the API 29 framework reject four constructs of these libraries: rewrite them.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
            -e 's#(<attr[^>]*name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#(<attr)[[:space:]]+format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        RES_ARGS+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        LIBS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1):$dir/R.txt")
    fi
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done

PKGS=io.almezo.common:io.almezo.discovery:io.almezo.search:io.almezo.map:io.almezo.post:io.almezo.order:io.almezo.takeout:io.almezo.personal:io.almezo.shop:io.almezo.login:io.almezo.apply:io.almezo.manage:io.almezo.shelf
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I $FW \
    -S src/main/res "${RES_ARGS[@]}" --extra-packages $PKGS \
    -J $T/generated-sources/r --output-text-symbols $T -F $T/resources.ap_

python3 - "$T" "${LIBS[@]}" <<'PY'
import os, re, sys
target, libs = sys.argv[1], sys.argv[2:]
ids = {}
for line in open(os.path.join(target, "R.txt")):
    m = re.match(r"(\S+) (\S+) (\S+) (.*)", line.strip())
    if m:
        ids[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
for lib in libs:
    pkg, rtxt = lib.split(":", 1)
    types = {}
    for line in open(rtxt):
        m = re.match(r"(\S+) (\S+) (\S+) ", line.strip())
        if m and (m.group(2), m.group(3)) in ids:
            types.setdefault(m.group(2), []).append(m.group(3))
    out = ["package %s;" % pkg, "public final class R {"]
    for t, names in sorted(types.items()):
        out.append("  public static final class %s {" % t)
        for n in names:
            kind, value = ids[(t, n)]
            out.append("    public static final %s %s = %s;" % (kind, n, value.replace("{", "new int[]{") if kind == "int[]" else value))
        out.append("  }")
    out.append("}")
    d = os.path.join(target, "generated-sources", "r", *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w").write("\n".join(out) + "\n")
PY

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=io.almezo.qmmarketandroid
PROPS
