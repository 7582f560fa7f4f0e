#!/bin/bash
# Android's build steps for Maven: unpacks the AARs that maven-dependency-plugin copied onto the class
# paths, makes R with Debian's aapt and the resource apk, and points Robolectric at them.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
packages=()
for aar in $(find $t/aars -name '*.aar' | sort); do
    dir=$t/aar/$(basename $aar .aar)
    unzip -qo $aar -d $dir
    out=$t/classes
    [[ $aar == */androidx/test/* ]] && out=$t/test-classes
    for jar in $dir/classes.jar $dir/libs/*.jar; do
        [ -f $jar ] && unzip -qo $jar -d $out -x 'META-INF/*'
    done
    if [ -d $dir/res ]; then
        # What Debian's aapt can't read in library resources
        find $dir/res -name '*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
        res+=(-S $dir/res)
    fi
    if [ -s $dir/R.txt ]; then
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml))
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.apk
# Directory entries for the asset folders, so that AssetManager.list finds them
(cd src/main && zip -q ../../$t/resources.apk $(find assets -type d | sed 's|$|/|'))
javac -nowarn -d $t/classes $(find $t/generated-sources/r -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=store.soundboard.app
END
