#!/bin/sh
# One-time machine setup: Debian's aapt (v1) and the framework-res.apk it links the app's resources against.
set -e
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
