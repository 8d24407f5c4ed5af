#!/bin/bash
# Called by the pom (maven-antrun-plugin, phase generate-sources):
#   android-prep.sh <basedir> <build-dir> <app-package> [<extra R packages, colon-separated>]
# 1. unpacks each AAR copied by maven-dependency-plugin
#      <build-dir>/aar-files/main/*.aar -> <build-dir>/aar/<name>/, classes.jar + libs/*.jar -> <build-dir>/classes
#      <build-dir>/aar-files/test/*.aar -> <build-dir>/aar-test/<name>/, classes.jar + libs/*.jar -> <build-dir>/test-classes
# 2. runs aapt: links src/main/res with every main AAR's res/, writes R.java for the app
#    package and for each AAR's package (--extra-packages) into <build-dir>/generated-sources/r,
#    and the binary resource apk <build-dir>/resources.ap_ (Robolectric's android_resource_apk).
set -euo pipefail
BASEDIR=$1; BUILD=$2; APP_PKG=$3; EXTRA_R=${4:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: run install-build-deps.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }

unpack_aars() { # <dir of .aar files> <unpack root> <classes dest>
  local src=$1 root=$2 dest=$3 f n d j
  mkdir -p "$root" "$dest"
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d=$root/$n
    if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$f" -d "$d"
      touch "$d/.unpacked"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -uo "$j" -d "$dest"
    done
  done
}
unpack_aars "$BUILD/aar-files/main" "$BUILD/aar" "$BUILD/classes"
unpack_aars "$BUILD/aar-files/test" "$BUILD/aar-test" "$BUILD/test-classes"

GEN=$BUILD/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for d in "$BUILD"/aar/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
  fi
done
asset_args=()
if [ -d "$BASEDIR/src/main/assets" ]; then asset_args=(-A "$BASEDIR/src/main/assets"); fi
# SDK stand-ins in stubs/ that name their own R (e.g. com.facebook.ads.R.id.toolbar) get one from the app's resources
if [ -n "$EXTRA_R" ]; then IFS=: read -r -a more <<< "$EXTRA_R"; pkgs+=("${more[@]}"); fi
extra_args=()
if [ ${#pkgs[@]} -gt 0 ]; then
  # support-vector-drawable and animated-vector-drawable share android.support.graphics.drawable
  mapfile -t pkgs < <(printf '%s\n' "${pkgs[@]}" | sort -u)
  extra_args=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
fi

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --custom-package "$APP_PKG" \
  "${extra_args[@]}" \
  -F "$BUILD/resources.ap_"
echo "aapt: R.java for $APP_PKG and ${#pkgs[@]} library packages, $(( ${#res_args[@]} / 2 )) res folders -> $BUILD/resources.ap_"
