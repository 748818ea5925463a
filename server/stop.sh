#!/usr/bin/env bash
# Stops the Parse Server and PostgreSQL that start.sh started, by the process ids they recorded.
here=$(cd "$(dirname "$0")" && pwd)
run=$here/../build/server
if [ -f "$run/server.pid" ]; then
  kill "$(cat "$run/server.pid")" 2>/dev/null
  rm -f "$run/server.pid"
fi
pgdata=$(cat "$run/pgdata.path" 2>/dev/null)
if [ -n "$pgdata" ] && [ -f "$pgdata/postmaster.pid" ]; then
  runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$pgdata" -m fast -w stop >/dev/null
fi
exit 0
