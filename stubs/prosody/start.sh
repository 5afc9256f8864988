#!/bin/bash
# Starts the stand-in XMPP server (Debian's prosody 0.12) on 127.0.0.1:$PORT, domain yxx.local,
# MUC conference.yxx.local. Usage: start.sh [data-dir]  (default: $YXX_PROSODY_DATA or /tmp/yxx-prosody)
# Does nothing when something already listens on 127.0.0.1:$PORT; otherwise waits until prosody does.
set -e
DATA="${1:-${YXX_PROSODY_DATA:-/tmp/yxx-prosody}}"
PORT="${YXX_PROSODY_PORT:-5222}"
HERE="$(cd "$(dirname "$0")" && pwd)"
listening() { (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; }
if listening; then echo "prosody: already listening on 127.0.0.1:$PORT"; exit 0; fi
mkdir -p "$DATA/certs"
DATA="$(cd "$DATA" && pwd)"
sed "s#@DATA@#$DATA#g;s#@PORT@#$PORT#g" "$HERE/prosody.cfg.lua" > "$DATA/prosody.cfg.lua"
nohup setsid prosody --config "$DATA/prosody.cfg.lua" -F > "$DATA/stdout.log" 2>&1 < /dev/null &
for i in $(seq 1 100); do
	if listening; then echo "prosody: listening on 127.0.0.1:$PORT (data $DATA)"; exit 0; fi
	sleep 0.1
done
echo "prosody did not start; see $DATA/stdout.log and $DATA/prosody.err" >&2
cat "$DATA/stdout.log" >&2
exit 1
