#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in
# <target>/aars, puts their classes on the class paths and makes R and the resource APK
# with Debian's aapt. Usage: scripts/android-build.sh <target dir>
set -euo pipefail
target=$1
work=$target/aar-unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$work/$name
	rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
	# androidx.test (brought by Robolectric) is for the tests only
	classes=$target/classes
	case $name in androidx.test*) classes=$target/test-classes ;; esac
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
	[ -d "$dir/res" ] && res_args+=(-S "$dir/res")
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
apk=$target/resources.ap_
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	--extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
	-A src/main/assets -F "$apk"
printf 'android_resource_apk=%s\nandroid_custom_package=landator.bathroom.decorations\n' \
	"$(cd "$(dirname "$apk")" && pwd)/$(basename "$apk")" \
	> "$target/test-classes/com/android/tools/test_config.properties"
