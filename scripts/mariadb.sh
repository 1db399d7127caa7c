#!/usr/bin/env bash
# Starts the MariaDB server that stands in for the example's MySQL server on 127.0.0.1:3307,
# with database `test` and table t2 from src/main/resources/schema.sql. Safe to run again.
set -e
cd "$(dirname "$0")/.."
DATA="${TMPDIR:-/tmp}/autosqlcrud-mariadb"
SQL=(mariadb --protocol=tcp -h 127.0.0.1 -P 3307 -u root)

if ! command -v mariadbd >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! "${SQL[@]}" -e 'SELECT 1' >/dev/null 2>&1; then
    if [ ! -d "$DATA/mysql" ]; then
        mkdir -p "$DATA"
        mariadb-install-db --user="$(id -un)" --datadir="$DATA" --auth-root-authentication-method=normal >/dev/null
    fi
    mariadbd --user="$(id -un)" --datadir="$DATA" --bind-address=127.0.0.1 --port=3307 \
        --socket="$DATA/mariadb.sock" --pid-file="$DATA/mariadb.pid" --log-error="$DATA/error.log" >/dev/null 2>&1 &
    for i in $(seq 60); do
        "${SQL[@]}" -e 'SELECT 1' >/dev/null 2>&1 && break
        [ "$i" = 60 ] && { cat "$DATA/error.log"; exit 1; }
        sleep 1
    done
fi

"${SQL[@]}" -e 'CREATE DATABASE IF NOT EXISTS test'
"${SQL[@]}" test < src/main/resources/schema.sql
