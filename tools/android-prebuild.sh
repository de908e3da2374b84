#!/usr/bin/env bash
# Runs in generate-sources after maven-dependency-plugin has copied every AAR to target/aar/<artifactId>.aar
#  1. classes.jar (+ libs/*.jar) of each AAR -> target/classes (main AARs) or target/test-classes (test-only AARs)
#  2. aapt package: R.java for the app and every AAR package -> target/generated-sources/r,
#     binary resources -> target/resources.ap_
#  3. stubs/avcore/*.c (the engine stand-in) -> target/native/libavcore.so (surefire: -Djava.library.path=target/native)
#  4. target/test-classes/com/android/tools/test_config.properties, read by Robolectric
#  5. src/main/java less the pom's excluded.sources -> target/staged-src, the source root both compilers read
# Needs: apt-get install -y aapt android-framework-res (plus unzip, gcc, already in the image)
set -euo pipefail
BASE=$1; TARGET=$2; FRAMEWORK_RES=$3; EXCLUDED=${4:-}

STAGED=$TARGET/staged-src
rm -rf "$STAGED"; mkdir -p "$STAGED"
(cd "$BASE/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
  skip=
  for prefix in $EXCLUDED; do case "$f" in "$prefix"*) skip=1; break ;; esac; done
  if [ -z "$skip" ]; then mkdir -p "$STAGED/$(dirname "$f")"; cp "$BASE/src/main/java/$f" "$STAGED/$f"; fi
done
AAR=$TARGET/aar
GEN=$TARGET/generated-sources/r
mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$GEN"

# AARs that only tests need (Robolectric brings them); everything else is main
TEST_ONLY_AARS="monitor espresso-idling-resource"

res_args=()
pkgs=()
for aar in "$AAR"/*.aar; do
  name=$(basename "$aar" .aar); dir=$AAR/$name
  rm -rf "$dir"; unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  out=$TARGET/classes
  case " $TEST_ONLY_AARS " in *" $name "*) out=$TARGET/test-classes ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"   # keep META-INF/*.kotlin_module: kotlinc needs them
  done
  [ "$out" = "$TARGET/test-classes" ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt (Android 10, aapt1) knows no <id name=".."/> tag (aapt2 shorthand): rewrite it
    grep -rlZ --include='*.xml' '<id ' "$dir/res" | xargs -0r sed -i -E 's#<id +(name="[^"]*") */>#<item type="id" \1/>#g' || true
    # ...nor android:lStar (API 31) that androidx.core's ColorStateListItem declares: drop it (R.java gets an alias below)
    grep -rlZ --include='*.xml' 'android:lStar' "$dir/res" | xargs -0r sed -i -E '/<attr name="android:lStar" *\/>/d' || true
    # ...nor a format given again on a framework attr (constraintlayout), nor an @id/ that a layout defines
    # further down (material): drop the format, and let the reference define the id
    grep -rlZ --include='*.xml' '<attr format="[^"]*" name="android:' "$dir/res" | xargs -0r sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g' || true
    [ -d "$dir/res/layout" ] && sed -i -E 's#"@id/#"@+id/#g' "$dir"/res/layout/*.xml
    res_args+=(-S "$dir/res")
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done

# merged assets: AARs' then the app's (the app wins)
ASSETS=$TARGET/merged-assets; rm -rf "$ASSETS"; mkdir -p "$ASSETS"
for dir in "$AAR"/*/; do [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$ASSETS/"; done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "com.torroren.android.sdk:$extra" \
  -A "$ASSETS" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"
# androidx.core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar (dropped above):
# alias it to the library's own lStar attr, which is what it falls back to anyway
grep -rlZ --include=R.java 'int ColorStateListItem_lStar' "$GEN" | xargs -0r sed -i -E \
  's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

# JNI library for tests (loaded via -Djava.library.path=target/native)
if [ -d "$BASE/stubs/avcore" ]; then
  JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  mkdir -p "$TARGET/native"
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$TARGET/native/libavcore.so" "$BASE"/stubs/avcore/*.c
fi
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_merged_assets=$ASSETS
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
PROPS
