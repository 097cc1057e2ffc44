#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes onto the class paths, their res/ for aapt) and runs
# aapt once for the app's R, every library's R and the resource apk that Robolectric loads.
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:build-classpath has written
# target/aars-compile.txt and target/aars-test.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/tmp"

unpack() { # aar-path classes-dir
    # group folder in the name too: android.arch.core:runtime and android.arch.lifecycle:runtime share a file name
    local dir="$target/aars/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -qo "$1" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$2" > /dev/null 2>&1
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2" > /dev/null 2>&1; done
    fi
    echo "$dir"
}

res_args=(-S src/main/res)
packages=()
IFS=: read -r -a compile_aars < "$target/aars-compile.txt" || true
for aar in "${compile_aars[@]}"; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$aar" "$target/classes")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

IFS=: read -r -a test_aars < "$target/aars-test.txt" || true
for aar in "${test_aars[@]}"; do
    [ -n "$aar" ] || continue
    case ":${compile_aars[*]}:" in *"$aar"*) continue ;; esac
    unpack "$aar" "$target/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    --min-sdk-version 16 --target-sdk-version 25 \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" -A src/main/assets \
    -J "$target/generated-sources/r" -F "$target/cpu-monitor.ap_" \
    --extra-packages "$extra"
