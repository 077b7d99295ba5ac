#!/bin/bash
# README のテストコマンド: サービスを用意して起動し、war をビルドして Tomcat 上で結合テストを実行する
set -e
cd "$(dirname "$0")/.."
bash scripts/services.sh stubs/auction-data.tsv
mvn -B verify
