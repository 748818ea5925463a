#!/usr/bin/env bash
# Starts PostgreSQL and the Parse Server on 127.0.0.1 (installing what is missing), waits for
# /parse/health and seeds an empty database. Data, files and logs go under build/server.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=$here/../build/server
pgbin=/usr/lib/postgresql/15/bin
pgport=54329
export PARSE_MASTER_KEY=funpicty-local-master-key
export PARSE_DATABASE_URI=postgres://postgres@127.0.0.1:$pgport/funpicty

if [ ! -x $pgbin/initdb ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
[ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund --loglevel=error)

mkdir -p "$run/logs"
run=$(cd "$run" && pwd)
# The cluster lives in build/server/pgdata, or in /tmp where the postgres user cannot reach the
# project's folder (a clone under /root, say).
pgdata=$run/pgdata
runuser -u postgres -- test -x "$run" || pgdata=/tmp/funpicty-pgdata-$(echo "$run" | cksum | cut -d' ' -f1)
echo "$pgdata" >"$run/pgdata.path"
if [ ! -d "$pgdata" ]; then
  install -d -o postgres -m 700 "$pgdata"
  runuser -u postgres -- $pgbin/initdb -D "$pgdata" -A trust -U postgres >/dev/null
fi
runuser -u postgres -- $pgbin/pg_ctl -D "$pgdata" -l "$pgdata/postgres.log" -w \
  -o "-h 127.0.0.1 -p $pgport -k $pgdata" start >/dev/null
runuser -u postgres -- $pgbin/psql -h 127.0.0.1 -p $pgport -U postgres -tAc \
  "select 1 from pg_database where datname = 'funpicty'" | grep -q 1 \
  || runuser -u postgres -- $pgbin/createdb -h 127.0.0.1 -p $pgport -U postgres funpicty

cd "$run"
nohup node "$here/index.js" >"$run/logs/server.out" 2>&1 &
echo $! >"$run/server.pid"
for _ in $(seq 1 100); do
  curl -sf http://127.0.0.1:1337/parse/health >/dev/null && break
  sleep 0.3
done
curl -sf http://127.0.0.1:1337/parse/health >/dev/null || { cat "$run/logs/server.out"; exit 1; }
node "$here/seed/seed.js"
echo "Parse Server is up on http://127.0.0.1:1337/parse"
