/*
 * Checks stored auction rows older than four days against a remote XML item service and moves
 * finished auctions that have bids into a results table. aucCheck selects batches of up to 30000
 * rows from one of three pack tables. For each row, aucCheckResultFinalXml fetches and parses the
 * item, may fetch and send its image through CrawlTool, then calls insertFinished and deleteRow.
 * Handled rows are deleted from the pack table, so each repeated batch query reaches rows not yet
 * processed. The fields aucId, aucCategory, targetUrl and cal hold per-run state, so one instance
 * should run one check at a time.
 */
package garsavio;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

public class ResultCheckPack20090719 {

	/* 落札結果チェッククラス
	 * 3万件ずつ4回に分けて処理する
	 */
	
	String aucId = "";
	/**
	 * Base request URL ending in the auctionID parameter; aucCheck sets it and
	 * aucCheckResultFinalXml appends aucId to it.
	 */
	String targetUrl = "";
	String aucCategory = "";
	/**
	 * Shared calendar: aucCheck resets it to four days before now before each query, and
	 * convertToDate reads its year and month, so those come from that moment rather than from the
	 * current time.
	 */
	Calendar cal = Calendar.getInstance();
	Date date1;
	/**
	 * Helper used for the end-time conversion and for fetching and sending item images.
	 */
	CrawlTool ct = new CrawlTool();
	/** 結果チェッククラス(finish) **/
	public void aucCheck(String catName, String catJapaneseName, int packType, String requestHost) throws Exception {

		
		String sqlStr = "";
		Iterator<ArrayList<String>> it = null;		
		ArrayList<ArrayList<String>> resultList = new ArrayList<ArrayList<String>>();
		aucCategory = catName;
		targetUrl = "http://auctions.yahooapis.jp/AuctionWebService/V2/auctionItem?appid=YOUR_APP_ID&auctionID=";
		String targetDate = "";
		String tableName = "";
		
		// packType 1, 2 and 3 pick the pack table; any other value leaves tableName empty.
		if(packType == 1) {
			tableName = "packTable";
		}
		else if (packType == 2) {
			tableName = "pack2Table";
		}
		else if (packType == 3) {
			tableName = "pack3Table";
		}
		
		
		/** ---------- [ 処理件数チェック ] ------------- **/
		cal = Calendar.getInstance();
		// The cutoff is midnight of the day four days back, written without zero padding; a run on
		// day 10 of month 5 gives '<year>/5/6 00:00:00', and only rows updated before that are
		// counted and checked.
		cal.add(Calendar.DATE, -4);
		targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + " 00:00:00";
		sqlStr = "select count(*) from " + tableName + " where aucUpdateDate < '" + targetDate + "' and aucCategory = '" + aucCategory + "'";

		// The count is only logged; the batches below do not use it.
		String rowCount = this.getRows(sqlStr);
		date1 = new Date();
		System.out.println("対象レコード件数 [ " + catJapaneseName + " : " + rowCount + "件 ]");

		/** ---------- [ 処理(1/4) ] ------------- **/
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -4);
		targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + " 00:00:00";
		
		// Columns come in the order url, image, title, which the loop below reads by index 0, 1
		// and 2.
		sqlStr = "select aucUrl,aucImage,aucTitle from " + tableName + " where aucCategory = '" + aucCategory + "' and aucUpdateDate < '" + targetDate + "' limit 30000"; 
		resultList = null;
		resultList = this.getList(sqlStr);
		date1 = new Date();
		System.out.println("結果チェック:" + catJapaneseName + ":" + "(1/4):" + resultList.size() + " : " + date1.toString());

		it = resultList.iterator();

		//xml取得
		while (it.hasNext()) {
			ArrayList<String> al = it.next();

			// Each call deletes its row unless a checked exception occurs, so the next identical
			// query returns the following batch.
			aucCheckResultFinalXml(al.get(0).toString(), al.get(1)
					.toString(), al.get(2).toString(), tableName, requestHost);
		}

		/** ---------- [ 処理(2/4) ] ------------- **/
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -4);
		targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + " 00:00:00";
		
		// Same query as pass 1; it returns different rows because pass 1 deleted the ones it
		// handled, while rows kept after a checked error can come back here.
		sqlStr = "select aucUrl,aucImage,aucTitle from " + tableName + " where aucCategory = '" + aucCategory + "' and aucUpdateDate < '" + targetDate + "' limit 30000"; 
		resultList = null;
		resultList = this.getList(sqlStr);
		date1 = new Date();
		System.out.println("結果チェック:" + catJapaneseName + ":" + "(2/4):" + resultList.size() + " : " + date1.toString());

		it = resultList.iterator();

		//xml取得
		while (it.hasNext()) {
			ArrayList<String> al = it.next();

			aucCheckResultFinalXml(al.get(0).toString(), al.get(1)
					.toString(), al.get(2).toString(), tableName, requestHost);
		}

		/** ---------- [ 処理(3/4) ] ------------- **/
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -4);
		targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + " 00:00:00";
		
		sqlStr = "select aucUrl,aucImage,aucTitle from " + tableName + " where aucCategory = '" + aucCategory + "' and aucUpdateDate < '" + targetDate + "' limit 30000"; 
		resultList = null;
		resultList = this.getList(sqlStr);
		date1 = new Date();
		System.out.println("結果チェック:" + catJapaneseName + ":" + "(3/4):" + resultList.size() + " : " + date1.toString());

		it = resultList.iterator();

		//xml取得
		while (it.hasNext()) {
			ArrayList<String> al = it.next();

			aucCheckResultFinalXml(al.get(0).toString(), al.get(1)
					.toString(), al.get(2).toString(), tableName, requestHost);
		}
		
		/** ---------- [ 処理(4/4) ] ------------- **/
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -4);
		targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + " 00:00:00";
		
		sqlStr = "select aucUrl,aucImage,aucTitle from " + tableName + " where aucCategory = '" + aucCategory + "' and aucUpdateDate < '" + targetDate + "' limit 30000"; 
		resultList = null;
		resultList = this.getList(sqlStr);
		date1 = new Date();
		System.out.println("結果チェック:" + catJapaneseName + ":" + "(4/4):" + resultList.size() + " : " + date1.toString());

		it = resultList.iterator();

		//xml取得
		while (it.hasNext()) {
			ArrayList<String> al = it.next();

			aucCheckResultFinalXml(al.get(0).toString(), al.get(1)
					.toString(), al.get(2).toString(), tableName, requestHost);
		}
		
	}

	
	// 'x月x日 x時 x分'型の文字列をyyyy-mm-dd hh24:mi:ssの形に変換
	private String convertToDate(String targetDate) throws Exception {

		String convertDate = "";
		int aucMonth = 0;
		// Group 1 of the pattern is the month text, so '1月 5日 10時 30分' yields aucMonth 1.
		aucMonth = Integer.parseInt(targetDate.replaceAll("(.*)月 *(.*)日 *(.*)時 *(.*)分",
				"$1"));

		int thisMonth = cal.get(Calendar.MONTH);

		
		// thisMonth is zero-based (December is 11) while aucMonth is the number from the text;
		// when cal is in December and the text month is below 11, next year is used, so '1月 5日 10時
		// 30分' becomes '<next year>-1-5 10:30:00'.
		if(thisMonth == Calendar.DECEMBER && thisMonth > aucMonth) {
			convertDate = targetDate.replaceAll("(.*)月 *(.*)日 *(.*)時 *(.*)分",
			("" + (cal.get(Calendar.YEAR) + 1) + "-$1-$2 $3:$4:00"));
		}
		else {
			convertDate = targetDate.replaceAll("(.*)月 *(.*)日 *(.*)時 *(.*)分",
			("" + cal.get(Calendar.YEAR) + "-$1-$2 $3:$4:00"));
		}
		
		// Month, day, hour and minute are copied as written, so no zero padding is added.
		return convertDate;
	}
	
	// Final用 落札結果チェック
	private void aucCheckResultFinalXml(String auctionUrl, String imageUrl, String auctionTitle, String tableName, String requestHost) throws Exception {

		GetMethod method = null;
		try {
		
			// IDの取得
			aucId = auctionUrl.replaceAll(".*yahoo.co.jp/jp/auction/(.*)", "$1");
			
			method = new GetMethod(targetUrl + aucId);    					// GetMethodの新しいインスタンスを作成

			HttpClient htc = new HttpClient(); // 新しいHTTPクライアントの作成
			// Socket read timeout in milliseconds, here 100 seconds.
			htc.getParams().setParameter("http.socket.timeout", new Integer(100000)); //タイムアウト設定
			int status = htc.executeMethod(method); // HTTP GETリクエストを実行
			
			// Any status other than 200 deletes the row without checking the auction.
			if(status == HttpStatus.SC_OK) {
				String aucFinishDate = "";
				String aucFinishPrice = "";
				String aucTitle = auctionTitle;
				String aucUrl = "";
				String aucImage = imageUrl;
				String aucImageUrl = "";
				boolean isExistImage = true;
				String aucSeller = "";
				int aucBid = 0;
						
				//XMLを読み込む
				DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
				// 外部エンティティを解決しない
				dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbfactory.setExpandEntityReferences(false);
	    			DocumentBuilder builder = dbfactory.newDocumentBuilder();
    			Document doc = builder.parse(method.getResponseBodyAsStream());
	    			Element root = doc.getDocumentElement();

	    			//未エラーの時（エラーの場合はResultを含まない）
	    			if(!root.getNodeName().equals("Error")) {

		    			//Resultブロックの読み取り
		    			NodeList resultNode = root.getElementsByTagName("Result");
		    			// A missing element below makes item(0) null and raises a
		    			// NullPointerException, which the catch treats as a runtime error and
		    			// deletes the row.
		    			Element resultElement = (Element) resultNode.item(0);
		    			
		    			//get auction URL
		    			NodeList itemUrl = resultElement.getElementsByTagName("AuctionItemUrl");
		    			Element itemUrlElement = (Element) itemUrl.item(0);
		    			aucUrl = itemUrlElement.getFirstChild().getNodeValue();
						
						//get auction seller ID
		    			NodeList itemSeller = resultElement.getElementsByTagName("Seller");
		    			Element itemSellerElement = (Element) itemSeller.item(0);
		    			NodeList itemSellerId = itemSellerElement.getElementsByTagName("Id");
		    			Element itemSellerIdElement = (Element) itemSellerId.item(0);
		    			aucSeller = itemSellerIdElement.getFirstChild().getNodeValue();
		    			//sellerの長さが30を超える場合があるから切り取り
    		    			if(aucSeller.length() > 30) {
	    		    			aucSeller = aucSeller.substring(0,30);
	    		    		}
		    			
		    			//get auction finish date
		    			NodeList itemEndTime = resultElement.getElementsByTagName("EndTime");
		    			Element itemEndTimeElement = (Element) itemEndTime.item(0);
		    			String itemsEndTimeValue = itemEndTimeElement.getFirstChild().getNodeValue();
		    			// The converted value must later parse in isFinishAuction; if it does not,
		    			// the ParseException is checked and the row is kept.
		    			aucFinishDate = ct.convertToDate2(itemsEndTimeValue);
		    			
		    			//get auction finish price
		    			NodeList itemPrice = resultElement.getElementsByTagName("Price");
		    			Element itemPriceElement = (Element) itemPrice.item(0);
		    			aucFinishPrice = itemPriceElement.getFirstChild().getNodeValue();
		    			
		    			//get auction bid
		    			NodeList bidCount = resultElement.getElementsByTagName("Bids");
		    			Element itembidCountElement = (Element)bidCount.item(0);
		    			// A non-numeric Bids value throws NumberFormatException, a runtime error,
		    			// so the row is deleted.
		    			aucBid = Integer.parseInt(itembidCountElement.getFirstChild().getNodeValue());
		    			
		    			//Imgブロックの読み取り
		    			NodeList itemImage = resultElement.getElementsByTagName("Img");
		    			Element itemImageElement = (Element) itemImage.item(0);
		    			
		    			//get auction image
		    			NodeList itemImage1 = itemImageElement.getElementsByTagName("Image1");
		    			// A missing Image1 element, or one with no text, clears isExistImage, so
		    			// the result is stored without fetching an image.
		    			if(itemImage1.getLength() > 0) {
			    			Element itemImage1Element = (Element) itemImage1.item(0);
			    			if(itemImage1Element.getFirstChild() == null || itemImage1Element.getFirstChild().getNodeValue() == null) {
	    			    			isExistImage = false;
	    			    		}
	    		    			else {
	    		    				aucImageUrl = itemImage1Element.getFirstChild().getNodeValue();
	    		    			}
		    			}
	    		    		else {
	    	    		    		isExistImage = false;
	    	    		    	}
	    			}
				
	    			//終了時間チェック
	    			//落札されている場合のみINSERTする
				
	    			if(aucBid > 0 && isFinishAuction(aucFinishDate)) {
		    			//画像を取得して保存
	    	    			if(isExistImage) {
	    	    				// In both branches insertFinished runs before deleteRow, so a
	    	    				// failed insert leaves the row in the pack table for a later run.
	    	    				ct.getImage(aucImageUrl, aucCategory, requestHost);
	    	    				// The name passed to sendImage is built from the same aucId used
	    	    				// for the request.
	    	    				String imageName = "thumb-" + aucId + ".jpg";
	    	    				ct.sendImage(imageName, "192.168.24.100", aucCategory, requestHost);
	    	    				
				    			// 落札結果を登録
				    				insertFinished(aucTitle, aucUrl, aucImage, aucSeller, aucFinishDate, aucFinishPrice, true);
				    				
		    	    				//登録されたものはテーブルから削除
				    				deleteRow(tableName, auctionUrl);
	    	    			}
	    					else {
					    		// 落札結果を登録
					    			insertFinished(aucTitle, aucUrl, aucImage, aucSeller, aucFinishDate, aucFinishPrice, false);
					    			//登録されたものはテーブルから削除
					    			deleteRow(tableName, auctionUrl);
			    			}
	    			}
	    			// 入札無し、または終了時間を過ぎていない場合DELETE
	    			else {
	    				// Also reached when the root is an Error element, since aucBid then stays
	    				// 0.
	    				deleteRow(tableName, auctionUrl);
					}
			}
			else {
				deleteRow(tableName, auctionUrl);
			}
			
		} catch (Exception e) {
			System.out.println("xmlパースエラーID=" + aucId + " 、タイトル=" + auctionTitle);
			
			// 通信・DBのエラーや読めない応答 (チェック例外) では消さずに、次の回にまた確かめる
			if (e instanceof RuntimeException) {
				deleteRow(tableName, auctionUrl);
			}
		} finally {
			//エラーの場合もコネクションを解放する
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	// 落札結果テーブルへ登録
	private void insertFinished(String aucTitle, String aucUrl, String aucImage, String aucSeller, String aucFinishDate, String aucFinishPrice, boolean isStoredImage) throws Exception {

		Connection con = null;
		PreparedStatement ps = null;

		try {
			con = DBConnect.getDBConnectionMaster();
			// On a duplicate key only aucFinishDate and aucFinishPrice are overwritten (parameters
			// 9 and 10 repeat 5 and 7); title, URL, image, seller and the stored-image flag keep
			// their earlier values.
			ps = con.prepareStatement("insert into auc200902finished(aucTitle,aucUrl,aucImage,aucSeller,aucFinishDate,aucCategory,aucFinishPrice,aucIsStoredImage) values(?,?,?,?,?,?,?,?) "
					+ "ON DUPLICATE KEY UPDATE aucFinishDate = ?, aucFinishPrice = ?");
			ps.setString(1, aucTitle);
			ps.setString(2, aucUrl);
			ps.setString(3, aucImage);
			ps.setString(4, aucSeller);
			ps.setString(5, aucFinishDate);
			// Category comes from the aucCategory field set by aucCheck, not from a parameter.
			ps.setString(6, aucCategory);
			ps.setString(7, aucFinishPrice);
			ps.setBoolean(8, isStoredImage);
			ps.setString(9, aucFinishDate);
			ps.setString(10, aucFinishPrice);
			ps.executeUpdate();
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				// Close failures are printed and not rethrown.
				e.printStackTrace();
			}
		}
	}

	// 対象テーブルから削除
	private void deleteRow(String tableName, String auctionUrl) throws Exception {

		Connection con = null;
		PreparedStatement ps = null;

		try {
			con = DBConnect.getDBConnectionMaster();
			// The table name is concatenated while the URL is bound; every row with that aucUrl is
			// removed.
			ps = con.prepareStatement("delete from " + tableName + " where aucUrl = ?");
			ps.setString(1, auctionUrl);
			ps.executeUpdate();
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 取得値をArrayListに格納
	private ArrayList<ArrayList<String>> getList(String sql) throws Exception {

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList<ArrayList<String>> list = null;

		try {
			con = DBConnect.getDBConnectionMaster();
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			// An empty result gives an empty list, not null, so aucCheck's loop simply does
			// nothing.
			list = new ArrayList<ArrayList<String>>();
			while (rs.next()) {
				ArrayList<String> al = new ArrayList<String>();
				
				al.add(rs.getString(1));
				al.add(rs.getString(2));
				al.add(rs.getString(3));

				list.add(al);
			}
			return list;

		} catch (Exception e) {
			// Rewraps any error as a plain Exception carrying only the message, dropping the
			// original type and stack trace.
			throw new Exception(e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 終了時間を超えているかチェック
	private boolean isFinishAuction(String aucFinishDate) throws ParseException {
		
		boolean ifa = false;
		Date todayDate = new Date();
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Dashes become slashes to match the pattern, so 'yyyy-MM-dd HH:mm:ss' parses as
		// 'yyyy/MM/dd HH:mm:ss'; a value in another layout throws ParseException.
		Date registDate = df.parse(aucFinishDate.replaceAll("-", "/"));
		
		// True only when now is strictly later; an end time equal to now counts as not finished.
		if(todayDate.getTime() - registDate.getTime() > 0) {
			ifa = true;
		}
		else {
			ifa = false;
		}
		
		return ifa;
	}
	
	// 件数を取得
	private String getRows(String sql) throws Exception {

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String rows = "";

		try {
			con = DBConnect.getDBConnectionMaster();
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				
				// The count is read as text; if no row comes back, the empty string is returned.
				rows = rs.getString(1);
			}

		} catch (Exception e) {
			// Rewraps any error as a plain Exception with only its message, as getList does.
			throw new Exception(e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rows;
	}
	
}
