#!/usr/bin/env bash
# Builds the app and runs its tests under Robolectric on a clean checkout. Installs Debian's aapt and
# android-framework-res where they are missing; Maven's build fetches the npm package cordova-android.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
mvn -B test "$@"
