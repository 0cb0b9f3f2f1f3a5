#!/usr/bin/env bash
# Desempaqueta los AAR que copio Maven y compila los recursos con el aapt de Debian:
# las clases de cada AAR van a target/classes (las de las pruebas a target/test-classes),
# R.java de la app y de cada biblioteca a target/generated-sources/r, y los recursos con
# los assets (los de la app y los de cada AAR, como en un APK) a target/notas.ap_, que
# Robolectric lee por com/android/tools/test_config.properties.
set -euo pipefail
raiz=$(cd "$(dirname "$0")" && pwd)
target=${1:-$raiz/target}
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

recursos=()
activos=()
paquetes=()
for tipo in main test; do
    destino="$target/classes"
    [ "$tipo" = test ] && destino="$target/test-classes"
    for aar in "$target/aars/$tipo"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$destino"
        done
        if [ "$tipo" = main ]; then
            [ -d "$dir/res" ] && recursos+=(-S "$dir/res")
            [ -d "$dir/assets" ] && activos+=(-A "$dir/assets")
            if [ -s "$dir/R.txt" ]; then
                paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
done

extra=$(printf '%s\n' "${paquetes[@]}" | sort -u | grep -vx 'federico.amura.notas' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$raiz/src/main/AndroidManifest.xml" \
    -S "$raiz/src/main/res" "${recursos[@]}" \
    -A "$raiz/src/main/assets" "${activos[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/notas.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$raiz/src/main/AndroidManifest.xml
android_resource_apk=$target/notas.ap_
android_custom_package=federico.amura.notas
PROPS
