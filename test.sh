#!/bin/sh
# One command from a clean checkout: installs Debian's aapt and API-29 framework-res if missing,
# then builds the app and runs the tests.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  apt-get install -y aapt android-framework-res
fi
exec mvn -B test "$@"
