#!/usr/bin/env bash
# Starts or stops Prosody, the chat's XMPP server, from prosody/prosody.cfg.lua; its data, pid
# and log go to target/prosody. Port: PROSODY_PORT (default 5222).
set -euo pipefail
cd "$(dirname "$0")/.."
dir="$PWD/target/prosody"
port="${PROSODY_PORT:-5222}"
pid() { cat "$dir/prosody.pid" 2>/dev/null || true; }
case "${1:-}" in
  start)
    if [ -n "$(pid)" ] && kill -0 "$(pid)" 2>/dev/null; then exit 0; fi
    mkdir -p "$dir/data"
    sed -e "s|@DIR@|$dir|g" -e "s|@PORT@|$port|g" prosody/prosody.cfg.lua > "$dir/prosody.cfg.lua"
    prosody --config "$dir/prosody.cfg.lua" -D </dev/null >/dev/null 2>&1
    for _ in $(seq 50); do
      (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && exit 0
      sleep 0.1
    done
    echo "prosody did not start; see $dir/prosody.log" >&2; exit 1 ;;
  stop)
    p="$(pid)"
    if [ -n "$p" ] && kill "$p" 2>/dev/null; then
      while kill -0 "$p" 2>/dev/null; do sleep 0.1; done
    fi
    rm -f "$dir/prosody.pid" ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
