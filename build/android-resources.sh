#!/usr/bin/env bash
# Android resource step for a Maven (no Gradle) build. Run by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin copy-dependencies put every AAR file in
#   target/aar-files/       (compile scope)
#   target/aar-files-test/  (test-only, e.g. androidx.test:monitor)
# It
#   0. unzips each AAR into target/aars/<name>/ (target/aars-test/<name>/);
#   1. unzips each AAR's classes.jar and libs/*.jar into target/classes (target/test-classes
#      for test AARs), so javac, the annotation processors and surefire see them;
#   2. merges assets (AARs first, app last) into target/merged-assets;
#   3. runs Debian's aapt once: R.java for the app package AND for every library package
#      (--extra-packages) with one set of ids, plus target/resources.ap_ (binary resource
#      apk that Robolectric loads through com/android/tools/test_config.properties).
# Needs: Debian packages aapt and android-framework-res (apt-get install aapt android-framework-res);
# unzip is used when installed, else the JDK's jar tool.
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=${APP_PACKAGE:-}
# AARs (unpacked dir name = groupId.artifactId-version) whose res/ is left out of aapt.
# androidx.* res repeats the support library's (same attrs, e.g. attr/fontStyle), which aapt
# rejects ("already defined with incompatible format"); their R classes are still generated.
SKIP_RES_REGEX=${SKIP_RES_REGEX:-^androidx\.}

MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"
AARS="$TARGET/aars"
AARS_TEST="$TARGET/aars-test"
GEN="$TARGET/generated-sources/aapt"
APK="$TARGET/resources.ap_"
ASSETS_OUT="$TARGET/merged-assets"

die() { echo "android-resources.sh: $*" >&2; exit 1; }
command -v aapt >/dev/null || die "aapt not found: apt-get install aapt android-framework-res"
# unzip if installed, else the JDK's jar tool (always there in a Maven build)
extract_zip() { # $1 = zip file (absolute), $2 = dest dir
  mkdir -p "$2"
  if command -v unzip >/dev/null && [ -z "${NO_UNZIP:-}" ]; then
    unzip -qo "$1" -d "$2"
  else
    (cd "$2" && jar xf "$1")
  fi
}
[ -f "$FRAMEWORK" ] || die "$FRAMEWORK not found: apt-get install android-framework-res"
[ -f "$MANIFEST" ] || die "$MANIFEST not found"

mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$GEN"

# --- 0. unzip AARs ----------------------------------------------------------------
unpack_aars() { # $1 = dir of .aar files, $2 = dir to unpack into
  local f name
  rm -rf "$2"; mkdir -p "$2"
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    name=$(basename "$f" .aar)
    extract_zip "$f" "$2/$name"
  done
}
unpack_aars "$TARGET/aar-files" "$AARS"
unpack_aars "$TARGET/aar-files-test" "$AARS_TEST"

# --- 1. classes ----------------------------------------------------------------
extract_classes() { # $1 = dir holding unpacked AARs, $2 = output class dir
  local aar jar
  [ -d "$1" ] || return 0
  for aar in "$1"/*/; do
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
      [ -f "$jar" ] || continue
      extract_zip "$(cd "$(dirname "$jar")" && pwd)/$(basename "$jar")" "$2"
    done
  done
  # jar manifests/signatures of the libraries must not end up in our class dirs
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
}
extract_classes "$AARS" "$TARGET/classes"
extract_classes "$AARS_TEST" "$TARGET/test-classes"

# --- 2. resource dirs, library packages, assets ---------------------------------
res_args=(-S "$APP_RES")
extra_pkgs=()
rm -rf "$ASSETS_OUT"; mkdir -p "$ASSETS_OUT"
if [ -d "$AARS" ]; then
  for aar in "$AARS"/*/; do
    aar=${aar%/}
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      if [ -n "$SKIP_RES_REGEX" ] && [[ $(basename "$aar") =~ $SKIP_RES_REGEX ]]; then
        echo "android-resources.sh: res of $(basename "$aar") left out (SKIP_RES_REGEX)"
      else
        res_args+=(-S "$aar/res")
      fi
    fi
    if [ -d "$aar/assets" ]; then cp -R "$aar/assets/." "$ASSETS_OUT/"; fi
    # A library gets an R class when its R.txt lists resources (its own or its deps').
    if [ -s "$aar/R.txt" ] && [ -f "$aar/AndroidManifest.xml" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
      [ -n "$pkg" ] && extra_pkgs+=("$pkg")
    fi
  done
fi
if [ -d "$APP_ASSETS" ]; then cp -R "$APP_ASSETS/." "$ASSETS_OUT/"; fi

pkgs_joined=$(printf '%s\n' "${extra_pkgs[@]}" | sort -u | paste -sd: -)

# --- 3. aapt --------------------------------------------------------------------
rm -rf "$GEN"; mkdir -p "$GEN"
cmd=(aapt package -f -m --auto-add-overlay
     -M "$MANIFEST" -I "$FRAMEWORK"
     "${res_args[@]}"
     -A "$ASSETS_OUT"
     -J "$GEN" -F "$APK")
[ -n "$pkgs_joined" ] && cmd+=(--extra-packages "$pkgs_joined")
[ -n "$APP_PACKAGE" ] && cmd+=(--custom-package "$APP_PACKAGE")
echo "android-resources.sh: aapt with $(( ${#res_args[@]} / 2 )) res dirs, R packages: ${pkgs_joined:-none}"
"${cmd[@]}"
