-- cdn-04-backend のスキーマ (MariaDB + Mroonga)
-- scripts/services.sh が読み込む。全文検索する落札テーブルは ENGINE=Mroonga (TokenBigram)。

CREATE TABLE IF NOT EXISTS topic (
  tId int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tTitle varchar(255), tText text, tSummary text, tTag varchar(255), tImageUrl varchar(255),
  tState int, tAdCode text, tUpdateDate datetime, tPostDate datetime
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS img (
  imgId int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  imgName varchar(255), imgUpdateDate datetime
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ad (
  adName varchar(100) NOT NULL PRIMARY KEY,
  adCode text, adExplain varchar(255), adUpdateDate datetime
) DEFAULT CHARSET=utf8mb4;

-- 広告枠 (toolb.CommonHtml の outputTopAd, outputAdsenseRelate, outputSideDirected)
INSERT IGNORE INTO ad(adName,adCode,adExplain,adUpdateDate) VALUES
  ('topAd','','検索結果上部の広告',now()),
  ('adsenseRelate','','検索結果横の関連広告',now()),
  ('sideDirected','','サイドメニューの広告',now());

CREATE TABLE IF NOT EXISTS searchKeyword (
  sId int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  keyword varchar(255), searchDate datetime, category varchar(20), resultCount int,
  searchTime int, remoteHost varchar(255), viewRange int, timeRange varchar(30)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS aucCountTable (
  cId int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  cCar int, cComputer int, cElectronics int, cDate datetime
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS aucTable (
  aucId int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  aucUrl varchar(255) NOT NULL, aucTitle varchar(255), aucImage varchar(255), aucSeller varchar(30),
  aucCategory varchar(30), aucRegistDate datetime, aucUpdateDate datetime, aucUpdateCount int,
  UNIQUE KEY (aucUrl)
) DEFAULT CHARSET=utf8mb4;

-- 出品中のオークション (カテゴリごと、pack は複数カテゴリをまとめたもの)
CREATE TABLE IF NOT EXISTS toyTable (
  aucId int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  aucUrl varchar(255) NOT NULL, aucTitle varchar(255), aucImage varchar(255), aucSeller varchar(30),
  aucUpdateDate datetime, aucCategory varchar(30),
  UNIQUE KEY (aucUrl)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS accessoryTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS adultTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS antiqueTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS beautyTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS bookTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS carTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS comicTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS computerTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS electronicsTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS fashionTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS foodTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS hobbyTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS livingTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS movieTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS musicTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS officeTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS sportTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS ticketTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS packTable LIKE toyTable;
CREATE TABLE IF NOT EXISTS pack2Table LIKE toyTable;
CREATE TABLE IF NOT EXISTS pack3Table LIKE toyTable;

-- 落札済み (aucIsStoredImage 1:画像サーバに保存済み 2:画像なし)
CREATE TABLE IF NOT EXISTS auc200902finished (
  aucId int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  aucUrl varchar(255) NOT NULL, aucTitle varchar(255), aucImage varchar(255), aucSeller varchar(30),
  aucFinishDate datetime, aucCategory varchar(30), aucFinishPrice int,
  aucIsStoredImage int NOT NULL DEFAULT 0,
  UNIQUE KEY (aucUrl),
  FULLTEXT INDEX (aucTitle)
) ENGINE=Mroonga DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS aucFinishedAdult LIKE auc200902finished;

-- 年別の落札済み (Search の timeRange)
CREATE TABLE IF NOT EXISTS aucFinished2009 LIKE auc200902finished;
CREATE TABLE IF NOT EXISTS aucFinished2010 LIKE auc200902finished;
CREATE TABLE IF NOT EXISTS aucFinished2011 LIKE auc200902finished;
CREATE TABLE IF NOT EXISTS aucFinished2012 LIKE auc200902finished;
CREATE TABLE IF NOT EXISTS aucFinished2013 LIKE auc200902finished;
CREATE TABLE IF NOT EXISTS aucFinished2014 LIKE auc200902finished;
CREATE TABLE IF NOT EXISTS aucFinished2015 LIKE auc200902finished;
CREATE TABLE IF NOT EXISTS aucFinished2016 LIKE auc200902finished;
CREATE TABLE IF NOT EXISTS aucFinished2017 LIKE auc200902finished;
CREATE TABLE IF NOT EXISTS aucFinished2018 LIKE auc200902finished;
CREATE TABLE IF NOT EXISTS aucFinished2019 LIKE auc200902finished;
