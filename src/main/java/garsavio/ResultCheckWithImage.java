/*
 * Each stored auction row whose update date is more than four days old is looked up in the auction
 * item web service, and the table is cleaned up based on the reply. `aucCheck` picks the rows and
 * calls `aucCheckResultFinalXml` once per row. That method parses the item XML and decides the
 * row's fate. Items that finished with at least one bid are upserted into the finished table, with
 * the image fetched and sent on when the XML carries one, and then deleted from the category
 * table. Most other outcomes just delete the row. The fields `aucCategory`, `targetUrl` and
 * `aucId` are shared between the two methods, so `aucCheck` must set them first, and one instance
 * handles one category at a time.
 */
package garsavio;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.CrawlTool;

/**
 * 
 *         商品終了判定ロジック
 * 
 */
public class ResultCheckWithImage {

	/**
	 * Auction id of the item being checked; rewritten for every item and also printed by the catch
	 * block's log line.
	 */
	String aucId = "";
	/**
	 * Base request URL; the auction id is appended to it to form each item's XML URL.
	 */
	String targetUrl = "";
	/**
	 * Category name, used both as the prefix of the `<category>Table` table name and as the
	 * `aucCategory` value written to the finished table.
	 */
	String aucCategory = "";
	//	対象日指定用
	Calendar cal = Calendar.getInstance();
	/**
	 * Only used to timestamp the progress lines printed to standard output.
	 */
	Date date1;
	
	/**
	 * Helper that runs the row queries and handles date conversion, finish checks and image fetch
	 * and transfer.
	 */
	CrawlTool ct = new CrawlTool();
	
	/**
	 * Runs two identical passes over up to 30000 old rows each; `requestHost` is only passed
	 * through to the image calls.
	 */
	public void aucCheck(String catName,String catJapaneseName, String requestHost) throws Exception {
		String sqlStr = "";
		Iterator<ArrayList<String>> it = null;
		ArrayList<ArrayList<String>> resultList = new ArrayList<ArrayList<String>>();
		aucCategory = catName;
		targetUrl = "http://auctions.yahooapis.jp/AuctionWebService/V2/auctionItem?appid=YOUR_APP_ID&auctionID=";
		String targetDate = "";
			
		// 更新日が４日前より前のレコードを取得
		cal = Calendar.getInstance();
		// Cutoff is midnight four days back, built without zero padding, e.g. month index 2 gives
		// "/3/", so the string reads year/3/7 00:00:00.
		cal.add(Calendar.DATE, -4);
		targetDate = cal.get(Calendar.YEAR)
				+ "/"
				+ (cal.get(Calendar.MONTH) + 1)
				+ "/"
				+ cal.get(Calendar.DATE)
				+ " 00:00:00";
		
		
		
		//対象レコード数を調べる
		sqlStr = "select count(*) from " + aucCategory + "Table where aucUpdateDate < " + "'" + targetDate + "'";
		// The count is only printed; it does not limit how many rows are processed.
		String rowCount = ct.getRows(sqlStr);

		date1 = new Date();
		System.out.println("対象レコード件数 [ " + catJapaneseName + " : " + rowCount + "件 ]");

		
		// 対象日より前のアイテムを取得
		sqlStr = "select aucUrl,aucImage,aucTitle from " + aucCategory
				+ "Table where " + "aucUpdateDate < " + "'"
				+ targetDate + "' limit 30000";
		resultList = null;
		// Each row is a list of three strings in the column order url, image, title.
		resultList = ct.getListCol3(sqlStr);
		
		date1 = new Date();
		System.out.println("結果チェック:" + catJapaneseName + ":id昇順(1/4):" + resultList.size() + " : " + date1.toString());
		
		it = resultList.iterator();
		
		//リストが空になるまで、リストに格納したアイテムの終了判定処理を行う
		while(it.hasNext()) {
			
			//0...URL , 1...画像URL , 2...商品名        
			ArrayList<String> al = it.next();
			// Almost every outcome deletes the row, so the processed rows drop out of the next
			// query's results.
			aucCheckResultFinalXml(al.get(0).toString(), al.get(1).toString(), al.get(2).toString(), requestHost);
									
		}
		
		
		
		// 同じ条件で再度取得してチェック
		cal = Calendar.getInstance();
		// Rows handled in the first pass have mostly been deleted, so this second query, with the
		// same cutoff and limit, reaches rows beyond the first 30000.
		cal.add(Calendar.DATE, -4);
		targetDate = cal.get(Calendar.YEAR)
				+ "/"
				+ (cal.get(Calendar.MONTH) + 1)
				+ "/"
				+ cal.get(Calendar.DATE)
				+ " 00:00:00";
		
		sqlStr = "select aucUrl,aucImage,aucTitle from " + aucCategory
				+ "Table where " + "aucUpdateDate < " + "'"
				+ targetDate + "' limit 30000";
						
								
		resultList = null;
		resultList = ct.getListCol3(sqlStr);

		date1 = new Date();
		System.out.println("結果チェック:" + catJapaneseName + ":id昇順(2/4):" + resultList.size() + " : " + date1.toString());

		it = resultList.iterator();
		
		//リストが空になるまで、リストに格納したアイテムの終了判定処理を行う
		while(it.hasNext()) {
			
			//0...URL , 1...画像URL , 2...商品名        
			ArrayList<String> al = it.next();
				aucCheckResultFinalXml(al.get(0).toString(), al.get(1).toString(), al.get(2).toString(), requestHost);
				
		}
								
	}

	/**
	 * @throws Exception
	 */
	private void aucCheckResultFinalXml(String auctionUrl, String imageUrl,
			String auctionTitle, String requestHost) throws Exception {	

		// Declared outside the try so that finally can release the connection even when an
		// exception is thrown.
		GetMethod method = null;
		try {
			ExecSql esl = new ExecSql();

			// id抜き出し
			aucId = auctionUrl.replaceAll(".*yahoo.co.jp/jp/auction/(.*)", "$1"); 
			
			// 取得するxmlのURL
			String xmlUrl = targetUrl + aucId;
			
			//アクセス間隔を空ける
			Thread.sleep(100);
			
			// `aucId` is the part of the stored URL after the auction path segment, e.g.
			// ".../auction/x123" gives "x123"; a URL that does not match is used whole.
			method = new GetMethod(xmlUrl);
			HttpClient htc = new HttpClient();
			// The socket timeout is in milliseconds, so a stalled read waits up to 100 seconds.
			htc.getParams().setParameter("http.socket.timeout", new Integer(100000));

			// メソッドを実行
			int status = htc.executeMethod(method);

			// Any non-200 status goes to the else branch at the end, which deletes the row.
			if (status == HttpStatus.SC_OK) {
			
				// 終了日時の初期化
				String aucFinishDate = "";
				String aucFinishPrice = "";
				String aucTitle = auctionTitle;
				String aucImageUrl = "";
				// Stays true unless the Image1 checks below find no usable image URL.
				boolean isExistImage = true;
				
				// aucTitleを60文字に切り詰める
				if(aucTitle.length() > 60) {
					aucTitle = aucTitle.substring(0, 60);
				}
								
				String aucUrl = "";
				String aucImage = imageUrl;
				String aucSeller = "";
				// Stays 0 when the root element is Error, which sends the item to the delete-only
				// branch below.
				int aucBid = 0;
				
				// パースするファクトリークラスを取得する
				DocumentBuilderFactory dbfactory = DocumentBuilderFactory
						.newInstance();
				// 外部エンティティを読み込まない
				dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Stops the parser from loading external DTDs and entities named in the response.
				dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

				// パース実行クラスを取得
				DocumentBuilder builder = dbfactory.newDocumentBuilder();

				// InputStreamからDOMを構築
				Document doc = builder.parse(method.getResponseBodyAsStream());
				
				// ルートエレメント取得
				Element root = doc.getDocumentElement();

				// Errorではないとき、タグを指定してデータを取得
				if(!root.getNodeName().equals("Error")) {
								
					// Resultタグを取得
					NodeList resultNode = root.getElementsByTagName("Result");

					// Result一番目の要素をElementとして取得
					Element resultElement = (Element) resultNode.item(0);
					
					// 取得したResultElementの中からAuctionItemUrlタグを取得
					NodeList itemUrl = resultElement.getElementsByTagName("AuctionItemUrl");
					
					// AuctionItemUrl一番目の要素をElementとして取得
					Element itemUrlElement = (Element) itemUrl.item(0);
								
					// Urlの値を取得
					aucUrl = itemUrlElement.getFirstChild().getNodeValue();
					
					//出品者IDタグを取得
					NodeList itemSeller = resultElement.getElementsByTagName("Seller");
					
					// Seller一番目の要素をElementとして取得
					Element itemSellerElement = (Element) itemSeller.item(0);
					
					NodeList itemSellerId = itemSellerElement.getElementsByTagName("Id");
					
					Element itemSellerIdElement = (Element) itemSellerId.item(0);
					
					// A missing Seller or Id element raises a NullPointerException here; being a
					// RuntimeException, it makes the catch block delete the row.
					aucSeller = itemSellerIdElement.getFirstChild().getNodeValue();
					
					if(aucSeller.length() > 30) {
						aucSeller = aucSeller.substring(0, 30);
					}
									
					// 終了日時を取得
					NodeList itemEndTime = resultElement.getElementsByTagName("EndTime");

					// EndTime一番目の要素をElementとして取得
					Element itemEndTimeElement = (Element) itemEndTime.item(0);
				
					String itemsEndTimeValue = itemEndTimeElement.getFirstChild().getNodeValue();
					
					// 日本時間を加算せずに変換
					aucFinishDate = ct.convertToDate2(itemsEndTimeValue);
					
					// 商品の終了価格を取得
					NodeList itemPrice = resultElement.getElementsByTagName("Price");
					// Price一番目の要素をElementとして取得
					Element itemPriceElement = (Element) itemPrice.item(0);		
					aucFinishPrice = itemPriceElement.getFirstChild().getNodeValue();
					
					// 商品の入札数を取得
					NodeList bidCount = resultElement.getElementsByTagName("Bids");
					// Bids一番目の要素をElementとして取得
					Element itembidCountElement = (Element) bidCount.item(0);		
					// A non-numeric Bids value throws NumberFormatException, which also ends in
					// the catch block's delete.
					aucBid = Integer.parseInt(itembidCountElement.getFirstChild().getNodeValue());
					
					// 画像URLを取得
					NodeList itemImage = resultElement.getElementsByTagName("Img");
					Element itemImageElement = (Element) itemImage.item(0);
					
					// 画像URL1のエレメントを取得
					NodeList itemImage1 = itemImageElement.getElementsByTagName("Image1");
										
					// No Image1 element, or one with no text, sets `isExistImage` to false, so the
					// item is stored with `aucIsStoredImage` false and no image calls are made.
					if(itemImage1.getLength() > 0) {
						// 画像URL1のファーストチャイルドを取得
						Element itemImage1Element = (Element) itemImage1.item(0);
						
						// xmlに画像URLがない場合htmlからインサートするためisExistImageをfalseに
						if(itemImage1Element.getFirstChild() == null || itemImage1Element.getFirstChild().getNodeValue() == null) {
							isExistImage = false;
						} else {
							aucImageUrl = itemImage1Element.getFirstChild().getNodeValue();	
						}

					} else {
						// 画像ノードが存在しない場合
						isExistImage = false;
					}

				}
				
				// 入札があり、終了日時を過ぎているかチェック
				if(aucBid > 0 && ct.isFinishAuction(aucFinishDate)) {
										
					// Both branches bind nine parameters: the seven column values, then date and
					// price again for the duplicate-key update, so an item that already exists
					// only gets those two columns refreshed.
					String sqlStr = "";  
					
					// isExistImageがtrueの時, 画像取得処理
					if(isExistImage) {
											
						//画像取得
						ct.getImage(aucImageUrl, aucCategory, requestHost);

						//保存した画像ファイル名の定義
						String imageName = "thumb-" + aucId + ".jpg";
						//画像を転送
						ct.sendImage(imageName, "192.168.24.100", aucCategory, requestHost);

						//Finishedテーブルに格納するSQLの生成 (値はパラメータで渡す)
						sqlStr = "insert into auc200902finished(aucTitle,aucUrl,aucImage,aucSeller,aucFinishDate,aucCategory,aucFinishPrice,aucIsStoredImage) values("
							+ "?,?,?,?,?,?,?,true) ON DUPLICATE KEY UPDATE aucFinishDate = ?, aucFinishPrice = ?";

						//Finishedテーブル生成SQLのExecSQLへの引渡し
						esl.executeSql(sqlStr, aucTitle, aucUrl, aucImage, aucSeller, aucFinishDate, aucCategory,
								aucFinishPrice, aucFinishDate, aucFinishPrice);
												
						//カテゴリテーブルのレコードの削除
						sqlStr = "delete from " + aucCategory
								+ "Table where aucUrl = ?";
						
						// The delete matches the URL read from the category table, not the URL
						// from the XML, so it hits the row that was queried.
						esl.executeSql(sqlStr, auctionUrl);
					

					} else {
						// isExistImageがFalseのとき, 画像取得処理を行わずに登録する
																					
						// 値はパラメータで渡す
						sqlStr = "insert into auc200902finished(aucTitle,aucUrl,aucImage,aucSeller,aucFinishDate,aucCategory,aucFinishPrice,aucIsStoredImage) values("
									+ "?,?,?,?,?,?,?,false) ON DUPLICATE KEY UPDATE aucFinishDate = ?, aucFinishPrice = ?";
												
						// finishedテーブルに登録
						esl.executeSql(sqlStr, aucTitle, aucUrl, aucImage, aucSeller, aucFinishDate, aucCategory,
								aucFinishPrice, aucFinishDate, aucFinishPrice);
						
						//カテゴリテーブルのレコードを削除するSQL
						sqlStr = "delete from " + aucCategory
								+ "Table where aucUrl = ?";
						
						//デリートのSQL文をExecSQLに渡す
						esl.executeSql(sqlStr, auctionUrl);
					}
				}


				// 入札なし、または終了前
				else
				{
					// Items without bids and items whose end time has not passed are both deleted
					// here, so they are not checked again.
					String sqlStr = "";
					
					//必要なくなったレコードを削除するSQL文
					sqlStr = "delete from " + aucCategory + "Table where aucUrl = ?";
					
					//デリートのSQL文をExecSQLに渡す
					esl.executeSql(sqlStr, auctionUrl);
				}

			} else {
				// Error処理
				String sqlStr = "";
				
				//必要なくなったレコードを削除するSQL文
				sqlStr = "delete from " + aucCategory + "Table where aucUrl = ?";
				
				//デリートのSQL文をExecSQLに渡す
				esl.executeSql(sqlStr, auctionUrl);
			}

					
		} catch (Exception e) {
			// Runtime errors such as missing tags or bad numbers land here, as do checked ones
			// like HTTP I/O, XML parse or database failures.
			String sqlStr = "";
			System.out.println("xmlパースエラーID=" + aucId + " 、タイトル="
					+ auctionTitle);
			
			ExecSql esl = new ExecSql();
			
			//必要なくなったレコードを削除するSQL文
			sqlStr = "delete from " + aucCategory + "Table where aucUrl = ?";
			
			//デリートのSQL文をExecSQLに渡す
			// 通信・DBのエラーや読めない応答 (チェック例外) では消さずに、次の回にまた確かめる
			if (e instanceof RuntimeException) {
				// A second failure in this delete propagates to `aucCheck` and stops the remaining
				// rows.
				esl.executeSql(sqlStr, auctionUrl);
			}
			
		} finally {
			//エラーの場合もコネクションを解放する
			if (method != null) {
				// Returns the HTTP connection after every outcome, including exceptions.
				method.releaseConnection();
			}
		}

	}

}
