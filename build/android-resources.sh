#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and runs Debian's aapt
# over the app's resources and theirs, writing R.java for the app and for each library package.
# Usage: android-resources.sh AAR_DIR CLASSES_DIR R_DIR RESOURCES_AP_ FRAMEWORK_RES_APK
set -euo pipefail
aars=$1 classes=$2 rdir=$3 ap=$4 framework=$5
mkdir -p "$classes" "$rdir"
res_args=() packages=()
for aar in "$aars"/*.aar; do
	dir=${aar%.aar}
	if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
		rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
		(cd "$classes" && jar xf "$dir/classes.jar")
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
	fi
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-I "$framework" -J "$rdir" -F "$ap" --extra-packages "$extra"
