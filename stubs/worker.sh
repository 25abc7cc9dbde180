#!/bin/sh
# Stand-in for the worker engine that CommandServer starts and stops (not the real engine).
# start: leaves a background stand-in worker running that keeps this command's output open,
#        so only the start marker lets CommandServer answer.
# shutdown: stops that worker if one runs.  Both append "1|0,<hostname>,<yyyy/MM/dd HH:mm:ss>"
#        to the status file.  check: prints the status file.
# The markers are RemoteConstant.SIGNAL_END.
dir=$(dirname "$0")
pidfile="$dir/worker.pid"
status="$dir/worker.status"
stamp() { echo "$1,$(uname -n),$(date '+%Y/%m/%d %H:%M:%S')" >> "$status"; }
running() { [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; }

case "$1" in
start)
	if running; then
		echo "worker already running : pid $(cat "$pidfile")"
	else
		sleep 2147483647 &
		echo $! > "$pidfile"
		echo "worker started : pid $!"
	fi
	stamp 1
	echo "worker start complete"
	;;
shutdown)
	if running; then
		kill "$(cat "$pidfile")"
		echo "worker stopped : pid $(cat "$pidfile")"
	else
		echo "no worker running"
	fi
	rm -f "$pidfile"
	stamp 0
	echo "worker shutdown complete"
	;;
check)
	[ -f "$status" ] && cat "$status"
	;;
*)
	echo "usage: worker.sh start|shutdown|check" >&2
	exit 1
	;;
esac
