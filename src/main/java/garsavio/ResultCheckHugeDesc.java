/*
 * Sweeps one category's auction table for rows not updated in the last eight days and looks up
 * each auction through the auction web service. A finished auction with bids is copied into
 * auc200902finished; in most other outcomes the row is just deleted. aucCheck sets the shared
 * category and request-URL fields, then runs the same select-and-process pass four times. Because
 * processed rows are usually deleted, a later pass can reach rows that an earlier pass's 30000-row
 * limit cut off. aucCheckResultFinalXml does the per-row HTTP call, XML parsing and SQL, and
 * depends on the fields aucCheck sets first.
 */
package garsavio;

import java.math.BigDecimal;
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

public class ResultCheckHugeDesc {

    /**
     * ID of the row being checked, kept in a field so the catch block in aucCheckResultFinalXml
     * can print it.
     */
    String aucId = "";
    /**
     * Request base set by aucCheck; the extracted auction ID is appended to it for each row.
     */
    String targetUrl = "";
    /**
     * Category name used both as the prefix of the source table name ("<name>Table") and as the
     * category value stored with finished auctions.
     */
    String aucCategory = "";
    Calendar cal = Calendar.getInstance();
    Date date1;
    CrawlTool ct = new CrawlTool();
    
    public ResultCheckHugeDesc(){
    }
    
    /**
     * Runs four identical passes, each re-querying the table and handing every row's URL, image
     * and title to aucCheckResultFinalXml; catName must be a valid table-name prefix, since it is
     * concatenated into SQL.
     */
    public void aucCheck( String catName, String catJapaneseName ) throws Exception {
    	String sqlStr = "";
    	Iterator<ArrayList<String>> it = null;
        ArrayList<ArrayList<String>> resultList = new ArrayList<ArrayList<String>>();
    	
        aucCategory = catName;
        
    	targetUrl ="http://auctions.yahooapis.jp/AuctionWebService/V1/AuctionItem?appid=YOUR_APP_ID&auctionID=";

        String targetDate = "";
        cal = Calendar.getInstance();
        // Cutoff is midnight eight days back; Calendar months are zero-based, hence the +1, and
        // nothing is zero-padded, so month 3 day 5 gives ".../3/5 00:00:00".
        cal.add(Calendar.DATE, -8);
        targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + " 00:00:00";

    	// Newest IDs first, at most 30000 rows per pass; rows deleted by the previous pass no
    	// longer match, so each pass sees a fresh batch.
    	sqlStr = "select aucUrl,aucImage,aucTitle from "+aucCategory+"Table where aucUpdateDate < '" + targetDate + "' order by aucId desc limit 30000";
    	resultList = null;
    	resultList = ct.getList(sqlStr);

		date1 = new Date();
		System.out.println("結果チェック:"+catJapaneseName+":id降順(1/4):" + resultList.size() + " : " + date1.toString());
    	it = resultList.iterator();
    	while(it.hasNext()){
            ArrayList<String> al = it.next();
            aucCheckResultFinalXml(al.get(0).toString(),al.get(1).toString(),al.get(2).toString());
    	}
    	
        // The cutoff is recomputed each pass, so a long run crossing midnight moves it forward by
        // a day.
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -8);
        targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + " 00:00:00";

    	sqlStr = "select aucUrl,aucImage,aucTitle from "+aucCategory+"Table where aucUpdateDate < '" + targetDate + "' order by aucId desc limit 30000";
    	resultList = null;
    	resultList = ct.getList(sqlStr);

		date1 = new Date();
		System.out.println("結果チェック:"+catJapaneseName+":id降順(2/4):" + resultList.size() + " : " + date1.toString());
    	it = resultList.iterator();
    	while(it.hasNext()){
            ArrayList<String> al = it.next();
	        aucCheckResultFinalXml(al.get(0).toString(),al.get(1).toString(),al.get(2).toString());
    	}
    	
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -8);
        targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + " 00:00:00";

    	sqlStr = "select aucUrl,aucImage,aucTitle from "+aucCategory+"Table where aucUpdateDate < '" + targetDate + "' order by aucId desc limit 30000";
    	resultList = null;
    	resultList = ct.getList(sqlStr);

		date1 = new Date();
		System.out.println("結果チェック:"+catJapaneseName+":id降順(3/4):" + resultList.size() + " : " + date1.toString());
    	it = resultList.iterator();
    	while(it.hasNext()){
            ArrayList<String> al = it.next();
        	aucCheckResultFinalXml(al.get(0).toString(),al.get(1).toString(),al.get(2).toString());
    	}
    	
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -8);
        targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + " 00:00:00";

    	sqlStr = "select aucUrl,aucImage,aucTitle from "+aucCategory+"Table where aucUpdateDate < '" + targetDate + "' order by aucId desc limit 30000";
    	resultList = null;
    	resultList = ct.getList(sqlStr);

		date1 = new Date();
		System.out.println("結果チェック:"+catJapaneseName+":id降順(4/4):" + resultList.size() + " : " + date1.toString());
    	it = resultList.iterator();
    	while(it.hasNext()){
            ArrayList<String> al = it.next();
	        aucCheckResultFinalXml(al.get(0).toString(),al.get(1).toString(),al.get(2).toString());
    	}
    }
    
    /**
     * Fetches one auction's XML, decides between moving it to the finished table or deleting it,
     * and always releases the HTTP connection.
     */
    private void aucCheckResultFinalXml(String auctionUrl,String imageUrl,String auctionTitle) throws Exception{
            
    	GetMethod method = null;
    	try{
    		ExecSql esl = new ExecSql();
    		//aucIdの取得
            aucId = auctionUrl.replaceAll(".*yahoo.co.jp/jp/auction/(.*)", "$1");
            method = new GetMethod(targetUrl + aucId);
            HttpClient htc = new HttpClient();
 	        // Socket timeout in milliseconds, i.e. 100 seconds per request.
 	        htc.getParams().setParameter("http.socket.timeout",new Integer(100000));
            int status = htc.executeMethod(method);
        	if(status == HttpStatus.SC_OK){
               
               String aucFinishDate = "";
               String aucFinishPrice = "";
               String aucTitle = auctionTitle;
               String aucUrl = "";
               String aucImage = imageUrl;
               String aucSeller = "";
               int aucBid = 0;
               
	           // XMLを取得しパース
	           DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
	           // 外部エンティティを読み込まない
	           dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	           dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	           // Together with the two features above, this keeps external and entity content out
	           // of the parsed document.
	           dbfactory.setExpandEntityReferences(false);
	           DocumentBuilder builder = dbfactory.newDocumentBuilder();
	           Document doc = builder.parse(method.getResponseBodyAsStream());
	           Element root = doc.getDocumentElement();
	           
	           // An Error root leaves every field at its default, so aucBid stays 0 and the row is
	           // simply deleted below.
	           if(root.getNodeName().equals("Error")){
	           }else{
	                NodeList itemUrl = root.getElementsByTagName("url");
	                // A missing element makes item(0) null and the next call throws
	                // NullPointerException, which the catch treats as a RuntimeException and
	                // deletes the row.
	                Element itemUrlElement = (Element)itemUrl.item(0);
	                aucUrl = itemUrlElement.getFirstChild().getNodeValue();

	                NodeList itemSeller = root.getElementsByTagName("seller");
	                Element itemSellerElement = (Element)itemSeller.item(0);
	                NodeList itemSellerId = itemSellerElement.getElementsByTagName("id");
	                Element itemSellerIdElement = (Element)itemSellerId.item(0);
	                aucSeller = itemSellerIdElement.getFirstChild().getNodeValue();
	                // Seller IDs are cut to their first 30 characters before storage.
	                if(aucSeller.length() > 30){
	                	aucSeller = aucSeller.substring(0,30);
	                }
	                
	                NodeList itemEndTime = root.getElementsByTagName("endtime");
	                Element itemEndTimeElement = (Element)itemEndTime.item(0);
	                String itemsEndTimeValue = itemEndTimeElement.getFirstChild().getNodeValue();
	                // The converted string is both tested by isFinishAuction and stored as the
	                // finish date.
	                aucFinishDate = ct.convertToDate(itemsEndTimeValue);

	                NodeList itemPrice = root.getElementsByTagName("price");
	                Element itemPriceElement = (Element)itemPrice.item(0);
	                aucFinishPrice = itemPriceElement.getFirstChild().getNodeValue();
	                //" 円"と","を削除
	                aucFinishPrice = aucFinishPrice.replaceAll("(.*) 円", "$1");
	                aucFinishPrice = aucFinishPrice.replaceAll(",", "");

	                NodeList bidCount = root.getElementsByTagName("bids");
	                Element itembidCountElement = (Element)bidCount.item(0);
	                // A non-numeric bid count throws NumberFormatException, so the row is deleted
	                // in the catch.
	                aucBid = Integer.parseInt(itembidCountElement.getFirstChild().getNodeValue());
	           }
	           //入札のある終了データはauc200902finishedへ移動
	           if(aucBid>0 && ct.isFinishAuction(aucFinishDate) ){
	        	   String sqlStr = "";
        		   //成約に移動 出品者を追加
        		   //記号のクォートを回避
	        	   aucTitle = escapeSqlString(aucTitle);
	        	   aucUrl = escapeSqlString(aucUrl);
	        	   aucImage = escapeSqlString(aucImage);
	        	   aucSeller = escapeSqlString(aucSeller);
	        	   aucFinishDate = escapeSqlString(aucFinishDate);
	        	   // Re-parsing turns the price into a plain decimal before it is inserted
	        	   // unquoted; a value that is not a number throws and leads to deletion.
	        	   aucFinishPrice = new BigDecimal(aucFinishPrice.trim()).toPlainString();
           	  	   // On a duplicate key the existing finished row only gets its finish date and
           	  	   // price updated.
           	  	   sqlStr = "insert into auc200902finished(aucTitle,aucUrl,aucImage,aucSeller,aucFinishDate,aucCategory,aucFinishPrice) values('"
           		   + aucTitle + "','" + aucUrl + "','" + aucImage + "','" + aucSeller + "','" + aucFinishDate + "','" + aucCategory + "'," + aucFinishPrice + ")"
           		   + " ON DUPLICATE KEY UPDATE aucFinishDate = '" +aucFinishDate+ "', aucFinishPrice = " +aucFinishPrice;
           		   esl.executeSql(sqlStr);
           		   // The delete is issued only after the insert call returns, so the source row is
           		   // removed once its copy has been sent.
           		   sqlStr = "delete from " + aucCategory + "Table where aucUrl = '" + escapeSqlString(auctionUrl) + "'";
      		       esl.executeSql(sqlStr);
	           }else{
	        	   String sqlStr = "";
        		   //成約に移動させない 出品者も含めない
          		   sqlStr = "delete from "+aucCategory+"Table where aucUrl = '"+escapeSqlString(auctionUrl)+"'";
      		       esl.executeSql(sqlStr);
	           }
        	}else{
        	   //送信エラー等
       		   String sqlStr = "";
    		   //成約に移動させない 出品者も含めない
      		   sqlStr = "delete from "+aucCategory+"Table where aucUrl = '"+escapeSqlString(auctionUrl)+"'";
  		       esl.executeSql(sqlStr);
          	}

        }catch(Exception e){
       	   //エラー等パースエラーの場合
	       String sqlStr = "";
	       System.out.println("xmlパースエラーID="+ aucId + " 、タイトル="+auctionTitle);
	       ExecSql esl = new ExecSql();
	       //一応テーブルから削除する。
           sqlStr = "delete from "+aucCategory+"Table where aucUrl = '"+(auctionUrl == null ? null : escapeSqlString(auctionUrl))+"'";
	       // 通信・DBのエラーや読めない応答 (チェック例外) では消さずに、次の回にまた確かめる
	       if (e instanceof RuntimeException) {
	           esl.executeSql(sqlStr);
	       }
        } finally {
        	//エラーの場合もコネクションを解放する
        	if (method != null) {
        		// Runs on every path, including parse and SQL failures, so connections are not
        		// held across rows.
        		method.releaseConnection();
        	}
        }
    }

    /**
     * Doubles backslashes first, then single quotes, so "it's" becomes "it''s" and a single
     * backslash becomes two.
     */
    private static String escapeSqlString(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
}
