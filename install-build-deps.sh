#!/bin/sh
# Installs the Debian tools the Maven build calls: aapt, framework-res.apk (API 29) and unzip.
set -e
export DEBIAN_FRONTEND=noninteractive
apt-get update
apt-get install -y --no-install-recommends aapt android-framework-res unzip
test -x /usr/bin/aapt && test -x /usr/bin/unzip
test -f /usr/share/android-framework-res/framework-res.apk
