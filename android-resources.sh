#!/bin/sh
# Unpacks the support-library AARs onto the class path and runs Debian's aapt: R classes,
# target/resources.ap_ and the test_config.properties that Robolectric reads.
# Arguments: the project folder and the build folder. Called by pom.xml in generate-sources.
set -e
base=$1
target=$2
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

main=$(cat "$target/aar-main.txt")
all=$(cat "$target/aar-all.txt")
res_dirs=""
packages=""
for aar in $(echo "$all" | tr ':' ' '); do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case ":$main:" in
        *":$aar:"*) classes=$target/classes ;;
        *) classes=$target/test-classes ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        # a jar holding only META-INF (the support-v4 umbrella) makes unzip exit 11
        unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs="$res_dirs -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        case ":$packages:" in
            *":$pkg:"*) ;;
            *) packages=${packages:+$packages:}$pkg ;;
        esac
    fi
done

assets=""
[ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
# with aapt v1 the first -S wins, so the app's own resources come first
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" $res_dirs $assets \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.talnodex.appleapplock
EOF
