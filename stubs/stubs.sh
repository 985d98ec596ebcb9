#!/usr/bin/env bash
# Starts and stops the stand-in servers of this machine: the server replacement (stubs/server: app API,
# chat file server, LBS cloud on 127.0.0.1:18080) and Debian's prosody (stubs/xmpp, 127.0.0.1:15222).
#   stubs.sh start|stop [server|xmpp]   start or stop both, or one
#   stubs.sh run CMD...                 start both, run CMD, stop both; exits with CMD's code
# STUB_HTTP_PORT, STUB_XMPP_PORT and STUBS_DIR (pid files, logs, data) change the defaults.
set -u
cd "$(dirname "$0")/.."
dir=${STUBS_DIR:-/tmp/merchant-stubs}
http_port=${STUB_HTTP_PORT:-18080}
export STUB_XMPP_PORT=${STUB_XMPP_PORT:-15222}
export PROSODY_DIR=$dir/prosody

wait_port() {
	for _ in $(seq 1 100); do
		(echo > /dev/tcp/127.0.0.1/$1) 2>/dev/null && return 0
		sleep 0.2
	done
	echo "port $1 did not open" >&2; return 1
}

start() {
	mkdir -p "$dir"
	case $1 in
	server)
		rm -rf "$dir/files"
		nohup java stubs/server/StubServer.java $http_port stubs/server/seed.txt "$dir/files" > "$dir/server.log" 2>&1 &
		echo $! > "$dir/server.pid"
		wait_port $http_port ;;
	xmpp)
		mkdir -p "$PROSODY_DIR"
		nohup prosody --config stubs/xmpp/prosody.cfg.lua -F > "$dir/prosody.out" 2>&1 &
		echo $! > "$dir/xmpp.pid"
		wait_port $STUB_XMPP_PORT ;;
	esac
}

stop() {
	[ -f "$dir/$1.pid" ] || return 0
	kill "$(cat "$dir/$1.pid")" 2>/dev/null
	rm -f "$dir/$1.pid"
}

case ${1:-} in
start) for s in ${2:-server xmpp}; do start "$s" || exit 1; done ;;
stop) for s in ${2:-server xmpp}; do stop "$s"; done ;;
run)
	shift
	rm -rf "$PROSODY_DIR"
	start server && start xmpp || { stop server; stop xmpp; exit 1; }
	"$@"; rc=$?
	stop server; stop xmpp
	exit $rc ;;
*) echo "usage: $0 start|stop [server|xmpp] | run CMD..." >&2; exit 2 ;;
esac
