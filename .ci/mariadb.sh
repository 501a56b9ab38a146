#!/usr/bin/env bash
# Readies the local MariaDB for the tests and the example: installs it from Debian's packages when
# missing, starts it on 127.0.0.1:3306, and creates the database, its user and a sample table.
set -euo pipefail
DB_NAME=${DB_NAME:-valrotix} DB_USER=${DB_USER:-valrotix} DB_PASSWORD=${DB_PASSWORD:-valrotix}
if ! command -v mysqld_safe >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mysqladmin ping --silent 2>/dev/null; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &
	for i in $(seq 60); do mysqladmin ping --silent 2>/dev/null && break; sleep 1; done
fi
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'%' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'%';
CREATE TABLE IF NOT EXISTS \`$DB_NAME\`.person (id VARCHAR(20), name VARCHAR(50), age INT, birthday DATE);
SQL
