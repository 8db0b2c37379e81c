#!/usr/bin/env bash
# Run by Maven in generate-sources (argument: the target folder). Unzips each AAR and apklib that
# copy-dependencies put in target/deps, puts their classes on the class path (androidx.test's on
# the test class path), and has Debian's aapt write R and the resources apk that Robolectric reads.
set -e
target=$1
aars=$target/aars
rm -rf "$aars"
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=()
for lib in "$target"/deps/*.aar "$target"/deps/*.apklib; do
    name=$(basename "${lib%.*}")
    unzip -qo "$lib" -d "$aars/$name"
    classes=$target/classes
    case $name in androidx.test.*) classes=$target/test-classes ;; esac
    # The apklib's libs/ holds an old support-v4 jar that the served support library replaces.
    case $lib in *.aar) for jar in "$aars/$name"/classes.jar "$aars/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done ;; esac
    [ -d "$aars/$name/res" ] && res+=(-S "$aars/$name/res")
done
# A private method of the indicator's layout clashes with a hidden one of android-all's
# LinearLayout; the rename changes nothing else.
sed -i 's/hasDividerBeforeChildAt/hasVpiDividerBeforeChildAt/g' \
    "$aars/com.viewpagerindicator.library/src/com/viewpagerindicator/IcsLinearLayout.java"
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.viewpagerindicator:com.google.android.gms
