#!/bin/sh
# Starts the local Parse backend on 127.0.0.1: PostgreSQL on port 5433, parse-server on 1337.
# Safe to run when it is already up. Logs and data go to server/run/.
set -e
cd "$(dirname "$0")"
RUN=$(pwd)/run
PGDATA=$RUN/pg
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
HEALTH=http://127.0.0.1:1337/parse/health

mkdir -p "$RUN"
[ -d node_modules ] || npm ci

if [ ! -f "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA"
    chown postgres:postgres "$PGDATA"
    runuser -u postgres -- "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust > "$RUN/initdb.log"
    printf "listen_addresses = '127.0.0.1'\nport = 5433\nunix_socket_directories = ''\n" >> "$PGDATA/postgresql.conf"
fi
if ! runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" status > /dev/null; then
    touch "$RUN/postgres.log"
    chown postgres:postgres "$RUN/postgres.log"
    runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -l "$RUN/postgres.log" -w start > /dev/null
fi
if [ -z "$("$PGBIN/psql" -h 127.0.0.1 -p 5433 -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'klikr'")" ]; then
    "$PGBIN/createdb" -h 127.0.0.1 -p 5433 -U postgres klikr
fi

if ! curl -sf "$HEALTH" > /dev/null; then
    PARSE_SERVER_LOGS_FOLDER="$RUN/logs" nohup node index.js < /dev/null >> "$RUN/parse.log" 2>&1 &
    echo $! > "$RUN/parse.pid"
    i=0
    until curl -sf "$HEALTH" | grep -q '"ok"'; do
        i=$((i + 1))
        if [ $i -gt 60 ]; then
            echo "parse-server did not answer $HEALTH; log follows:" >&2
            tail -n 40 "$RUN/parse.log" >&2
            exit 1
        fi
        sleep 1
    done
fi
echo "Parse server up at http://127.0.0.1:1337/parse"
