#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs onto the class path, makes R with Debian's aapt,
# builds the native library stand-in and writes Robolectric's test_config.properties.
# Arguments: the build directory, the JDK home, the Java release.
set -euo pipefail
target=$1 jdk=$2 release=$3
base=$(cd "$target/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
resources=(-S "$base/src/main/res") packages=de.blinkt.openvpn
mkdir -p "$target/classes" "$target/r" "$target/native" "$target/test-classes/com/android/tools"
for aar in "$target"/aar/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
	done
	if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
		resources+=(-S "$dir/res")
		packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	fi
done
aapt package -f -m --auto-add-overlay -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk \
	"${resources[@]}" --extra-packages "$packages" -J "$target/r" -F "$target/app.ap_"
"$jdk/bin/javac" --release "$release" -nowarn -d "$target/classes" $(find "$target/r" -name R.java)
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libapp.so" "$base/stubs/app.c"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/app.ap_
android_custom_package=$package
EOF
