#!/bin/bash
# The program's start: prosody and the stand-in platform server (when not running), then the app under
# Robolectric (stub.Start), printing each screen. Usage: bash stubs/start.sh [user password]
set -e
cd "$(dirname "$0")/.."
bash stubs/prosody/start.sh
mvn -B -q test -Dtest=stub.Start -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapp.user="${1:-}" -Dapp.password="${2:-}" -DtrimStackTrace=false
