#!/usr/bin/env bash
# Starts the app (MainActivity) under Robolectric and sends one plugin action as the JS bridge does,
# then prints the plugin's reply.   usage: build/start.sh SERVICE ACTION 'JSON_ARGS'
# e.g. build/start.sh PGSIGNPlyPlugin SIGNPly '[{"path":""}]'
set -euo pipefail
cd "$(dirname "$0")/.."
./build/test.sh -q -Dtest=StartTest -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.service="$1" -Dstart.action="$2" -Dstart.args="${3:-[]}"
