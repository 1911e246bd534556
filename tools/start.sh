#!/usr/bin/env bash
# Starts the app on its host: serves the park server's files from stubs/parkserver on this
# machine (the app's config_baseurl* strings point there) and runs the launcher under Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 -m http.server 8642 --bind 127.0.0.1 --directory stubs/parkserver >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
