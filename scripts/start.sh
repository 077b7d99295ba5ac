#!/bin/bash
# README の起動コマンド: サービスを用意して起動し、war をビルドして Tomcat (http://localhost:8080/) で動かす (Ctrl-C で終了)
set -e
cd "$(dirname "$0")/.."
bash scripts/services.sh stubs/auction-data.tsv
mvn -B -DskipTests package cargo:run
