#!/bin/sh
# Stops the local Parse backend started by start.sh (parse-server, then PostgreSQL).
cd "$(dirname "$0")"
RUN=$(pwd)/run
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)

if [ -f "$RUN/parse.pid" ]; then
    kill "$(cat "$RUN/parse.pid")" 2> /dev/null
    rm -f "$RUN/parse.pid"
fi
if [ -f "$RUN/pg/PG_VERSION" ] && runuser -u postgres -- "$PGBIN/pg_ctl" -D "$RUN/pg" status > /dev/null; then
    runuser -u postgres -- "$PGBIN/pg_ctl" -D "$RUN/pg" -m fast -w stop > /dev/null
fi
echo "Parse server stopped"
