#!/usr/bin/env bash
# The start: the XMPP server, then the app in Robolectric from its launcher intent, with the replacement
# web server; prints what the screen shows and stops the XMPP server again.
set -e
cd "$(dirname "$0")/.."
scripts/xmpp-server.sh start
trap 'scripts/xmpp-server.sh stop' EXIT
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dxmpp.port="${XMPP_PORT:-15222}"
