#!/usr/bin/env bash
# The XMPP server the app and the stand-in family phones meet on: Debian's Prosody, loopback only,
# in-band registration on, data under target/xmpp.  Usage: scripts/xmpp-server.sh start|stop
# The port is XMPP_PORT (default 15222, the pom's xmpp.port); the domain is "localhost".
set -e
cd "$(dirname "$0")/.."
DIR=${XMPP_DIR:-$PWD/target/xmpp}
PORT=${XMPP_PORT:-15222}
case "$1" in
start)
  mkdir -p "$DIR/data" "$DIR/certs"
  cat > "$DIR/prosody.cfg.lua" <<CFG
run_as_root = true
pidfile = "$DIR/prosody.pid"
data_path = "$DIR/data"
certificates = "$DIR/certs"
log = { { levels = { min = "info" }, to = "console" } }
interfaces = { "127.0.0.1" }
c2s_ports = { $PORT }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
allow_registration = true
modules_enabled = { "roster", "saslauth", "disco", "register", "ping" }
modules_disabled = { "s2s", "tls", "posix" }
VirtualHost "localhost"
CFG
  prosody --config "$DIR/prosody.cfg.lua" -F > "$DIR/prosody.log" 2>&1 &
  echo $! > "$DIR/server.pid"
  for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && exit 0; sleep 0.1; done
  echo "prosody did not open 127.0.0.1:$PORT" >&2; cat "$DIR/prosody.log" >&2; exit 1
  ;;
stop)
  kill "$(cat "$DIR/server.pid")" 2>/dev/null || true
  ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
