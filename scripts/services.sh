#!/bin/bash
# webapp が使うものを用意して起動する (root で実行):
#   MariaDB + mariadb-plugin-mroonga (無ければ Debian のパッケージを入れる)、スキーマ (src/main/sql/schema.sql)、
#   FTP 画像サーバ (Debian の pure-ftpd, 127.0.0.1:21)、オークションAPIのスタンドイン (stubs/AuctionApiStub.java, :80)
# 使い方: bash scripts/services.sh [スタンドインのデータファイル (既定 stubs/auction-data.tsv)]
set -e
cd "$(dirname "$0")/.."
DATA=${1:-stubs/auction-data.tsv}
FTP_DIR=/var/lib/cdn04-ftp

if ! command -v mariadbd >/dev/null || ! command -v pure-ftpd >/dev/null \
    || [ ! -f /usr/lib/mysql/plugin/ha_mroonga.so ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-plugin-mroonga pure-ftpd >/dev/null
fi

# MariaDB
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe >/dev/null 2>&1 &)
  for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb < /usr/share/mysql/mroonga/install.sql
mariadb -e "CREATE DATABASE IF NOT EXISTS cdn04 DEFAULT CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS 'cdn04'@'localhost' IDENTIFIED BY 'cdn04';
  CREATE USER IF NOT EXISTS 'cdn04'@'127.0.0.1' IDENTIFIED BY 'cdn04';
  GRANT ALL ON cdn04.* TO 'cdn04'@'localhost'; GRANT ALL ON cdn04.* TO 'cdn04'@'127.0.0.1';"
mariadb cdn04 < src/main/sql/schema.sql

# FTP 画像サーバ: コードがログインする2つのアカウント、ルート直下に var/www/img-aucFinished と var/www/abrl-img
# 前回このスクリプトが起動した FTP サーバだけを pid ファイルで終わらせる
if [ -f $FTP_DIR/pure-ftpd.pid ]; then kill "$(cat $FTP_DIR/pure-ftpd.pid)" 2>/dev/null || true; rm -f $FTP_DIR/pure-ftpd.pid; fi
for i in $(seq 20); do (exec 3<>/dev/tcp/127.0.0.1/21) 2>/dev/null || break; sleep 0.5; done
id cdn04ftp >/dev/null 2>&1 || useradd -r -M -d /nonexistent -s /usr/sbin/nologin cdn04ftp
mkdir -p $FTP_DIR/root/var/www/img-aucFinished $FTP_DIR/root/var/www/abrl-img
chown -R cdn04ftp:cdn04ftp $FTP_DIR/root
rm -f $FTP_DIR/passwd
printf 'YOUR_FTP_PASSWORD\nYOUR_FTP_PASSWORD\n' | pure-pw useradd YOUR_FTP_USER -u cdn04ftp -d $FTP_DIR/root -f $FTP_DIR/passwd >/dev/null
printf 'YOUR_PASSWORD\nYOUR_PASSWORD\n' | pure-pw useradd ftpuser -u cdn04ftp -d $FTP_DIR/root -f $FTP_DIR/passwd >/dev/null
pure-pw mkdb $FTP_DIR/pdb -f $FTP_DIR/passwd
pure-ftpd -B -g $FTP_DIR/pure-ftpd.pid -l puredb:$FTP_DIR/pdb -E -A -S 127.0.0.1,21

# オークションAPIのスタンドイン (データファイルを変えて起動し直す)
if [ -f $FTP_DIR/stub.pid ]; then kill "$(cat $FTP_DIR/stub.pid)" 2>/dev/null || true; rm -f $FTP_DIR/stub.pid; fi
for i in $(seq 20); do (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null || break; sleep 0.5; done
rm -f /tmp/cdn04-stub.log
nohup java -Djava.awt.headless=true stubs/AuctionApiStub.java "$DATA" > /tmp/cdn04-stub.log 2>&1 &
echo $! > $FTP_DIR/stub.pid
# 起動行 (ポートを開いた後に出る) を待つ
for i in $(seq 60); do grep -qs "^auction stand-in on port" /tmp/cdn04-stub.log && break; sleep 0.5; done
cat /tmp/cdn04-stub.log
