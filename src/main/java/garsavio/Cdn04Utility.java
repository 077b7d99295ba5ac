/*
 * Checks the auctions stored in aucTable for one category against the auction item web service and
 * settles each row. Auctions that ended with bids are copied into auc200902finished and deleted;
 * other rows are stamped, deleted or left for a later run. aucCheck runs three passes, each
 * selecting up to 30000 rows by update date and update count through getList, and hands every
 * row's URL, image and title to one of two checkers. Each checker fetches the item XML with
 * HttpClient, reads URL, seller, end time, price and bid count, and writes through executeUpdate,
 * which opens and closes its own connection per statement. The fields aucId, aucCategory,
 * targetUrl and cal are shared between aucCheck, the checkers and convertToDate, and aucCheck sets
 * them before any checker reads them.
 */
package garsavio;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

//オークション系終了日をチェックするクラス
public class Cdn04Utility {

    String aucId = "";		//取得するオークションID
    String targetUrl ="";	//アドレス
    String aucCategory = "";	//カテゴリ名
    /**
     * Shared with convertToDate: aucCheck resets it to a past cutoff before each pass, so its year
     * and month are those of that cutoff, not of the current time.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Only used to time-stamp the progress lines aucCheck prints.
     */
    Date date1;

/**
 * Runs the passes in a fixed order, and the second and third use the same query, so the third sees
 * only rows the second left untouched. A failing database query, or an exception thrown from a
 * checker's catch block, ends the whole call.
 */
public void aucCheck(String catName,String catJapaneseName) throws Exception{

	String sqlStr = "";
	Iterator<ArrayList<String>> it = null;
	ArrayList<ArrayList<String>> resultList = new ArrayList<ArrayList<String>>(); // 表示するデータを保管するリスト

	aucCategory = catName;
	targetUrl = "http://auctions.yahooapis.jp/AuctionWebService/V2/auctionItem?appid=YOUR_APP_ID&auctionID=";

	//--------------------------
	//30日以上前に更新され、更新回数が記録されているものの処理
	//--------------------------

	String targetDate = "";
	cal = Calendar.getInstance();
	// The cutoff is midnight of the day 30 days back, written as year/month/day without zero
	// padding; MONTH is 0-based, hence the +1, so month index 1 and day 3 give "Y/2/3 00:00:00".
	cal.add(Calendar.DAY_OF_MONTH, -30);
	targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" +
					cal.get(Calendar.DAY_OF_MONTH) + " 00:00:00";
	// Rows already counted once (aucUpdateCount set) and not refreshed for 30 days, at most 30000
	// per run, lowest aucId first.
	sqlStr = "select aucUrl,aucImage,aucTitle from aucTable where aucCategory = ? and aucUpdateDate < ? and aucUpdateCount is not null order by aucId limit 30000";

	//リストからURL・イメージ・タイトルを取得する
	resultList = null;
	// Binds aucCategory to the first placeholder and the cutoff string to the second.
	resultList = this.getList( sqlStr, aucCategory, targetDate );

	date1 = new Date();
	System.out.println("オークションの結果チェック前:" + catJapaneseName + ":" + resultList.size() + " : " + date1.toString());
	it = resultList.iterator();
	while(it.hasNext()){
		ArrayList<String> al = it.next();
		// Indexes follow the select order: 0 is aucUrl, 1 aucImage, 2 aucTitle. The final checker
		// removes the row whether or not the auction ended with bids, unless a checked exception
		// keeps it.
		aucCheckResultFinalXml(al.get(0).toString(),al.get(1).toString(),al.get(2).toString());
	}

	//--------------------------
	//8日以上前に更新され、更新回数が未記録のものの処理
	//--------------------------

	cal = Calendar.getInstance();
	// Shorter eight-day cutoff for rows never counted; cal now holds this date.
	cal.add(Calendar.DAY_OF_MONTH, -8);
	targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" +
				cal.get(Calendar.DAY_OF_MONTH) + " 00:00:00";

	sqlStr = "select aucUrl,aucImage,aucTitle from aucTable where aucCategory = ? and aucUpdateDate < ? and aucUpdateCount is null order by aucId limit 30000";

	//リストからURL・イメージ・タイトルを取得する
	resultList = null;
	resultList = this.getList( sqlStr, aucCategory, targetDate );

	date1 = new Date();
	System.out.println("オークションの結果チェック中:" + catJapaneseName + ":" + resultList.size() + " : " + date1.toString());
	it = resultList.iterator();
	while(it.hasNext()){
		ArrayList<String> al = it.next();
		// The regular checker stamps unfinished auctions with count 1 and now(), which takes them
		// out of this query and, after 30 days, into pass one's query.
		aucCheckResultXml(al.get(0).toString(),al.get(1).toString(),al.get(2).toString());
	}

	//--------------------------
	//同じ条件で残ったものの再処理
	//--------------------------

	cal = Calendar.getInstance();
	cal.add(Calendar.DAY_OF_MONTH, -8);
	targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" +
				cal.get(Calendar.DAY_OF_MONTH) + " 00:00:00";

	// Same query again: rows that pass two deleted or stamped with now() no longer match, so this
	// picks up rows whose check hit a checked exception and any beyond the first 30000.
	sqlStr = "select aucUrl,aucImage,aucTitle from aucTable where aucCategory = ? and aucUpdateDate < ? and aucUpdateCount is null order by aucId limit 30000";

	//リストからURL・イメージ・タイトルを取得する
	resultList = null;
	resultList = this.getList( sqlStr, aucCategory, targetDate );

	date1 = new Date();
	System.out.println("オークションの結果チェック後:" + catJapaneseName + ":" + resultList.size() + " : " + date1.toString());
	it = resultList.iterator();
	while(it.hasNext()){
		ArrayList<String> al = it.next();
		aucCheckResultXml(al.get(0).toString(),al.get(1).toString(),al.get(2).toString());
	}

}

/**
 * Turns "M月 D日 H時 m分" into "yyyy-M-D H:m:00" with the year taken from cal. aucMonth is 1-based
 * while thisMonth is 0-based. When cal is in December, months 1 to 10 get next year, and 11 and 12
 * keep this year. When cal is in January, month 12 gets last year. For example, "1月 5日 10時 30分"
 * becomes "Y+1-1-5 10:30:00". A month that does not
 * parse throws, and the caller then deletes the row.
 */
private String convertToDate(String targetDate) throws Exception{

	String convertDate = "";
	int aucMonth = 0;

	// The greedy first group takes everything before the last 月, so the month number must be the
	// only text there; a leading space or other text makes parseInt throw.
	aucMonth = Integer.parseInt(targetDate.replaceAll("(.*)月 *(.*)日 *(.*)時 *(.*)分","$1"));
	// Only pass one calls this, so cal holds the 30-day cutoff and the year and month are those of
	// that day.
	int thisMonth = cal.get(Calendar.MONTH);

	if(thisMonth == Calendar.DECEMBER && thisMonth > aucMonth){
		//現在12月
		convertDate = targetDate.replaceAll("(.*)月 *(.*)日 *(.*)時 *(.*)分",(cal.get(Calendar.YEAR) + 1) + "-$1" + "-$2 $3" + ":$4:00");
	}else if(thisMonth == Calendar.JANUARY && aucMonth == 12){
		//現在1月で12月に終了したもの
		convertDate = targetDate.replaceAll("(.*)月 *(.*)日 *(.*)時 *(.*)分",(cal.get(Calendar.YEAR) - 1) + "-$1" + "-$2 $3" + ":$4:00");
	}else{
		convertDate = targetDate.replaceAll("(.*)月 *(.*)日 *(.*)時 *(.*)分",cal.get(Calendar.YEAR) + "-$1" + "-$2 $3" + ":$4:00");
	}

	return convertDate;

}

/**
 * Used by the regular checker: keeps the characters at indexes 0 to 8 and 10 to 16 of the end
 * time, joined by a space, with no year logic. A value shorter than 17 characters throws
 * StringIndexOutOfBoundsException, which the caller treats as unchecked and so deletes the row.
 */
private String convertToDate2(String targetDate) throws Exception{

	String convertDate = "";

	String endDate = targetDate.substring(0,9);
	String endTime = targetDate.substring(10,17);

	convertDate = endDate + " " + endTime;

	return convertDate;

}

/**
 * Used by passes two and three. An ended auction with bids is copied to the finished table and
 * removed. Any other auction is stamped with a count of 1 and the current time. A non-200 response
 * or an unchecked exception deletes the row; a network or database error keeps it.
 */
private void aucCheckResultXml(String auctionUrl,String imageUrl,String auctionTitle) throws Exception {

	GetMethod method = null;
	try {

        HttpClient htc;
        int status;

        // The greedy pattern keeps everything after the last "yahoo.co.jp/jp/auction/"; a URL
        // without it is left whole and appended as is. aucId is a field so the catch block can log
        // it.
        aucId = auctionUrl.replaceAll(".*yahoo.co.jp/jp/auction/(.*)", "$1" );

        //XMLファイル取得・パース
        method = new GetMethod( targetUrl + aucId );
		htc = new HttpClient();
		// Socket timeout in milliseconds, so 100 seconds per read.
		htc.getParams().setParameter("http.socket.timeout",new Integer(100000));
		status = htc.executeMethod( method );

		//null項目に""を代入しておく
		String aucFinishDate = "";
		String aucFinishPrice = "";
		String aucTitle = auctionTitle;
		String aucUrl = "";
		String aucImage = imageUrl;
		String aucSeller = "";
		// If the root is Error these defaults stay, aucBid is 0 and the row falls to the stamp
		// branch below instead of being deleted.
		int aucBid = 0;

		if ( status == HttpStatus.SC_OK ) {

            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            //外部エンティティを読み込まない
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = dbfactory.newDocumentBuilder();
            Document doc = builder.parse( method.getResponseBodyAsStream() );
			Element root = doc.getDocumentElement();

			// Each lookup takes the first matching element anywhere under the root; a missing
			// element or empty text raises NullPointerException, which is unchecked and deletes
			// the row.
			if(!root.getNodeName().equals("Error")){

				//URLの取得
				NodeList itemUrl = root.getElementsByTagName("url");
				Element itemUrlElement = (Element)itemUrl.item(0);
				aucUrl = itemUrlElement.getFirstChild().getNodeValue();

				//セラーの取得
				NodeList itemSeller = root.getElementsByTagName("seller");
				Element itemSellerElement = (Element)itemSeller.item(0);
				//セラーIDを取得
				NodeList itemSellerId = itemSellerElement.getElementsByTagName("id");
				Element itemSellerIdElement = (Element)itemSellerId.item(0);
				aucSeller =itemSellerIdElement.getFirstChild().getNodeValue();
				if(aucSeller.length() > 30){
					// Cut to at most 30 characters before it is stored.
					aucSeller = aucSeller.substring(0,30);
				}

				//終了日を取得
				NodeList itemEndTime = root.getElementsByTagName("endtime");
				Element itemEndTimeElement = (Element)itemEndTime.item(0);
				//終了日を取得
				String itemsEndTimeValue = itemEndTimeElement.getFirstChild().getNodeValue();
				aucFinishDate = this.convertToDate2(itemsEndTimeValue);

				//落札価格の取得
				NodeList itemPrice = root.getElementsByTagName("price");
				Element itemPriceElement = (Element)itemPrice.item(0);
				aucFinishPrice = itemPriceElement.getFirstChild().getNodeValue();
				// Strips a trailing " 円" and the thousands separators, so "1,500 円" becomes
				// "1500", still held as a string.
				aucFinishPrice = aucFinishPrice.replaceAll("(.*) 円","$1");
				aucFinishPrice = aucFinishPrice.replaceAll(",","");

				//入札数の取得
				NodeList bidCount = root.getElementsByTagName("bids");
				Element itembidCountElement = (Element)bidCount.item(0);
				// A non-numeric count throws NumberFormatException, unchecked, so the row is
				// deleted.
				aucBid = Integer.parseInt(itembidCountElement.getFirstChild().getNodeValue());

	        }

			// isFinishAuction runs only when there are bids, so a bidless auction's end date is
			// never parsed; with bids an unparsable date throws ParseException, checked, and the
			// row is kept.
			if(aucBid > 0 && isFinishAuction(aucFinishDate)){
			        String sqlStr = "";

					sqlStr = "insert into auc200902finished(aucTitle,aucUrl,aucImage,aucSeller,aucFinishDate,aucCategory,aucFinishPrice) values(?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE aucFinishDate = ?, aucFinishPrice = ?";
					// Nine values: seven for the columns and two more for the duplicate-key
					// update. The insert runs before the delete, so a failing insert leaves the
					// row in aucTable for a later run.
					executeUpdate(sqlStr, aucTitle, aucUrl, aucImage, aucSeller, aucFinishDate, aucCategory, aucFinishPrice, aucFinishDate, aucFinishPrice);

					sqlStr = "delete from aucTable where aucUrl = ?";
					// Deletes by the URL stored in aucTable, not the one read from the XML.
					executeUpdate(sqlStr, auctionUrl);

			}else{
					//更新と更新日、更新回数の更新
					String sqlStr = "";
					sqlStr = "update aucTable set aucUpdateDate = now(),aucUpdateCount = 1 where aucUrl = ?";
					executeUpdate(sqlStr, auctionUrl);
			}

		}else{	//取得できなかった場合は削除
				String sqlStr = "";
				sqlStr = "delete from aucTable where aucUrl = ?";
				executeUpdate(sqlStr, auctionUrl);

		}


	}catch(Exception e){
		System.out.println("xmlパースエラーID=" + aucId + " 、タイトル=" + auctionTitle);
        String sqlStr = "";
		sqlStr = "delete from aucTable where aucUrl = ?";
		// 通信・DBのエラーや読めない応答 (チェック例外) では消さずに、次の回にまた確かめる
		if (e instanceof RuntimeException) {
			// An exception from this delete escapes the method and aborts aucCheck.
			executeUpdate(sqlStr, auctionUrl);
		}
	} finally {
		//割り当てメソッドを解放してコネクションをプールに戻す (エラーの場合も)
		if (method != null) {
			method.releaseConnection();
		}
	}

}

/**
 * Pass-one counterpart of aucCheckResultXml with the same fetch and parse, but the end time goes
 * through convertToDate, and an auction that has not ended with bids is deleted instead of
 * stamped. As there, a non-200 response or an unchecked exception deletes the row, and a checked
 * one keeps it.
 */
private void aucCheckResultFinalXml(String auctionUrl,String imageUrl,String auctionTitle) throws Exception {

	GetMethod method = null;
	try {

        HttpClient htc;
        int status;

        aucId = auctionUrl.replaceAll(".*yahoo.co.jp/jp/auction/(.*)", "$1" );

        //XMLファイル取得・パース
        method = new GetMethod( targetUrl + aucId );
		htc = new HttpClient();
		htc.getParams().setParameter("http.socket.timeout",new Integer(100000));
		status = htc.executeMethod( method );

		//null項目に""を代入しておく
		String aucFinishDate = "";
		String aucFinishPrice = "";
		String aucTitle = auctionTitle;
		String aucUrl = "";
		String aucImage = imageUrl;
		String aucSeller = "";
		int aucBid = 0;

		if ( status == HttpStatus.SC_OK ) {

            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            //外部エンティティを読み込まない
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = dbfactory.newDocumentBuilder();
            Document doc = builder.parse( method.getResponseBodyAsStream() );
			Element root = doc.getDocumentElement();

			// An Error root leaves aucBid at 0, so the row is deleted below.
			if(!root.getNodeName().equals("Error")){

				//URLの取得
				NodeList itemUrl = root.getElementsByTagName("url");
				Element itemUrlElement = (Element)itemUrl.item(0);
				aucUrl = itemUrlElement.getFirstChild().getNodeValue();

				//セラーの取得
				NodeList itemSeller = root.getElementsByTagName("seller");
				Element itemSellerElement = (Element)itemSeller.item(0);
				//セラーIDを取得
				NodeList itemSellerId = itemSellerElement.getElementsByTagName("id");
				Element itemSellerIdElement = (Element)itemSellerId.item(0);
				aucSeller =itemSellerIdElement.getFirstChild().getNodeValue();
				if(aucSeller.length() > 30){
					aucSeller = aucSeller.substring(0,30);
				}

				//終了日を取得
				NodeList itemEndTime = root.getElementsByTagName("endtime");
				Element itemEndTimeElement = (Element)itemEndTime.item(0);
				//終了日を取得
				String itemsEndTimeValue = itemEndTimeElement.getFirstChild().getNodeValue();
				// convertToDate yields a hyphenated date that isFinishAuction turns into slashes
				// before parsing.
				aucFinishDate = this.convertToDate(itemsEndTimeValue);

				//落札価格の取得
				NodeList itemPrice = root.getElementsByTagName("price");
				Element itemPriceElement = (Element)itemPrice.item(0);
				aucFinishPrice = itemPriceElement.getFirstChild().getNodeValue();
				aucFinishPrice = aucFinishPrice.replaceAll("(.*) 円","$1");
				aucFinishPrice = aucFinishPrice.replaceAll(",","");

				//入札数の取得
				NodeList bidCount = root.getElementsByTagName("bids");
				Element itembidCountElement = (Element)bidCount.item(0);
				aucBid = Integer.parseInt(itembidCountElement.getFirstChild().getNodeValue());

	        }

			// A date that cannot be parsed throws ParseException, checked, which keeps the row for
			// the next run even in this final pass.
			if(aucBid > 0 && isFinishAuction(aucFinishDate)){
			        String sqlStr = "";

					sqlStr = "insert into auc200902finished(aucTitle,aucUrl,aucImage,aucSeller,aucFinishDate,aucCategory,aucFinishPrice) values(?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE aucFinishDate = ?, aucFinishPrice = ?";
					executeUpdate(sqlStr, aucTitle, aucUrl, aucImage, aucSeller, aucFinishDate, aucCategory, aucFinishPrice, aucFinishDate, aucFinishPrice);

					sqlStr = "delete from aucTable where aucUrl = ?";
					executeUpdate(sqlStr, auctionUrl);

			}else{
					//落札されていないものは削除
					String sqlStr = "";
					sqlStr = "delete from aucTable where aucUrl = ?";
					executeUpdate(sqlStr, auctionUrl);
			}

		}else{	//取得できなかった場合は削除
				String sqlStr = "";
				sqlStr = "delete from aucTable where aucUrl = ?";
				executeUpdate(sqlStr, auctionUrl);

		}


	}catch(Exception e){
		String sqlStr = "";
		System.out.println("xmlパースエラーID=" + aucId + " 、タイトル=" + auctionTitle);
		sqlStr = "delete from aucTable where aucUrl = ?";
		// 通信・DBのエラーや読めない応答 (チェック例外) では消さずに、次の回にまた確かめる
		if (e instanceof RuntimeException) {
			executeUpdate(sqlStr, auctionUrl);
		}
	} finally {
		//割り当てメソッドを解放してコネクションをプールに戻す (エラーの場合も)
		if (method != null) {
			method.releaseConnection();
		}
	}

}

/**
 * Binds params to placeholders 1 to n in order, so their count and order must match the SQL. Runs
 * one statement on its own connection from DBConnect and closes statement, then connection, also
 * on failure; exceptions reach the caller.
 */
private void executeUpdate(String sql, Object... params) throws Exception{

		Connection con = null;
		PreparedStatement ps = null;
		try{
			con = DBConnect.getDBConnectionMaster();
			ps = con.prepareStatement(sql);
			for(int i = 0; i < params.length; i++){
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}finally{
			if (ps != null) {
				ps.close();
			}
			if (con != null) {
				con.close();
			}
		}

}

/**
 * Shorthand for SQL with no placeholders.
 */
private ArrayList<ArrayList<String>> getList(String sql) throws Exception{

		return getList(sql, new Object[0]);

}

/**
 * Returns one three-element list per row holding columns 1 to 3 as strings; an empty result gives
 * an empty list, and a successful call never returns null.
 */
private ArrayList<ArrayList<String>> getList(String sql, Object... params) throws Exception{

		Connection con = null;
        PreparedStatement stmt=null;
		ResultSet rs = null;
        ArrayList<ArrayList<String>> list = null;

		try{

	    	con = DBConnect.getDBConnectionMaster();

	    	//ステートメントの作成
			stmt = con.prepareStatement(sql);
			for(int i = 0; i < params.length; i++){
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();

	    	list = new ArrayList<ArrayList<String>>();

			while(rs.next()){

				ArrayList<String> al = new ArrayList<String>();
				al.add(rs.getString(1));
				al.add(rs.getString(2));
				al.add(rs.getString(3));

				list.add(al);

			}

			 return list;

		}catch (Exception e){
            // Rethrows as a plain Exception carrying only the original message, so the caller
            // loses the cause's type and stack.
            throw new Exception(e.getMessage());
        }finally {
            try{
                if (rs != null) {
					//DB(ResultSet)をクローズ
                    rs.close();
                }
                if (stmt != null) {
					//DB(Statement)をクローズ
                    stmt.close();
                }
                if (con != null) {
					//DB(Connection)を切断
                    con.close();
                }
            }catch(Exception e){
                // Close failures are only printed, so they never replace the result or the
                // rethrown error.
                e.printStackTrace();
            }
		}

    }

/**
 * True only when the end time is strictly before now; an end time equal to now gives false.
 */
private boolean isFinishAuction(String aucFinishDate) throws ParseException{

	boolean ifa = false;

	Date date1 = new Date();
    DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    // Dashes become slashes to fit the pattern; SimpleDateFormat is lenient by default, so
    // out-of-range fields roll over instead of failing.
    Date date2 = df.parse(aucFinishDate.replaceAll("-", "/"));
    if(date1.getTime() - date2.getTime() > 0){
        ifa = true;
    }else{
       ifa = false;
    }

    return ifa;

}

}
