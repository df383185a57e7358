#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go onto the class path
# (target/classes), their res/ is linked by Debian's aapt with the app's into R (one class for
# each package) and target/resources.apk, which Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD t=target
res=(-S src/main/res) packages=()
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for aar in $t/aar/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes
	# androidx.core's attrs clash with support-compat's; Fresco needs only its classes.
	if [ -d "$dir/res" ] && [[ $aar != */androidx.core.* ]]; then
		res+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-J $t/generated-sources/r -F $t/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$root/src/main/AndroidManifest.xml" "$root/$t/resources.apk" \
	> $t/test-classes/com/android/tools/test_config.properties
