#!/usr/bin/env bash
# 安装（缺少时）并启动MariaDB，建立主库ibps与外部TOP库ibps_top及程序用户，并载入stubs/中TOP库的替身表结构
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server mariadb-client
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mariadbd-safe --user=mysql </dev/null >/dev/null 2>&1 &)
	for _ in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS ibps DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS ibps_top DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'ibps'@'localhost' IDENTIFIED BY 'ibps';
CREATE USER IF NOT EXISTS 'ibps'@'127.0.0.1' IDENTIFIED BY 'ibps';
GRANT ALL ON ibps.* TO 'ibps'@'localhost';
GRANT ALL ON ibps_top.* TO 'ibps'@'localhost';
GRANT ALL ON ibps.* TO 'ibps'@'127.0.0.1';
GRANT ALL ON ibps_top.* TO 'ibps'@'127.0.0.1';
SQL
mariadb ibps_top < stubs/top-schema.sql
