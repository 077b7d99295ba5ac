/*
 * Walks the auction category tree from a given category id and records the auctions of every leaf
 * category in aucTable. mainExec asks the CategoryTree service whether a category is a leaf; if
 * not, it reads the child ids and recurses into each, and if so getItem pages through the
 * CategoryLeaf service and bulk-inserts one statement per page. Each mainExec call sets
 * aucCategory, and every inserted row carries it, so all rows of one walk carry the name passed at
 * the top. New rows get now() as update date, and rows whose key already exists only have that
 * date refreshed.
 */
package garsavio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Cdn04UtilityCheck {

	String todayDate = "";
	String aucCategory = "";
	String aucXmlLeaf = "http://auctions.yahooapis.jp/AuctionWebService/V1/CategoryLeaf?appid=YOUR_APP_ID&category=";
	String aucXmlTree = "http://auctions.yahooapis.jp/AuctionWebService/V1/CategoryTree?appid=YOUR_APP_ID&category=";
	/**
	 * Column list for getItem's bulk insert; the values groups are appended per page.
	 */
	String sqlPartBefore = "insert into aucTable(aucTitle,aucUrl,aucImage,aucSeller,aucUpdateDate,aucCategory) values";
	Calendar cal = Calendar.getInstance();

/**
 * Errors from the tree lookups propagate and end the walk, while getItem catches its own errors,
 * so one failing leaf does not stop its siblings.
 */
public void mainExec( String Id,String catName) throws Exception{

		aucCategory = catName;

		ArrayList<String> catList = new ArrayList<String>();

		//リーフカテゴリかチェック
		if(!checkSubCategory(Id)){
			//リーフでなければサブカテゴリIDのリストを取得して再帰的に処理
			catList = this.listCategory(Id);

			// Starts at 1, so the first categoryId found in the tree response is never visited; a
			// non-200 response gives an empty list and no recursion.
			for(int i = 1; i < catList.size(); i++){
				mainExec(catList.get(i),catName);
			}
		}else{
			//リーフであればその中のオークションを登録
			this.getItem(Id);
		}

}

/**
 * Scans the response line by line with a regex rather than an XML parser; each line holding a
 * categoryId element adds one id, in document order.
 */
private ArrayList<String> listCategory(String catId)throws Exception{

	String xmlUrl = aucXmlTree + catId;
	ArrayList<String> listSub = new ArrayList<String>();

	//カテゴリXMLファイル取得
	GetMethod method = new GetMethod( xmlUrl );
	HttpClient htc = new HttpClient();
	int status = htc.executeMethod( method );

	if ( status == HttpStatus.SC_OK ) {
		//レスポンスをbyteStreamで受け取り、読み込み
		InputStreamReader isr = new InputStreamReader( method.getResponseBodyAsStream(),"utf-8" );
		BufferedReader br = new BufferedReader( isr );
		String line = "";
		//各行に分け、パースを行う
		while( (line = br.readLine()) != null ){
			if(Pattern.matches(".*categoryId>(.*)</categoryId.*",line)){
				listSub.add(line.replaceAll(".*categoryId>(.*)</categoryId.*","$1"));
			}
		}
	}

	//割り当てメソッドを解放してコネクションをプールに戻す
	method.releaseConnection();

	return listSub;

}

/**
 * Any exception is printed with the id and swallowed; pages already inserted stay, and the
 * remaining pages of this leaf are skipped.
 */
private void getItem(String Id) throws Exception{

	try{
		int recordCount = 0;
		int pageCount = 0;

		String aucUrl = "";
		String aucTitle = "";
		String aucImage = "";
		String aucSeller = "";
		String sqlPart = "";
		ArrayList<Object> sqlParams = new ArrayList<Object>();
		String xmlUrl = aucXmlLeaf + Id;

		//カテゴリXMLファイル取得
		GetMethod method = new GetMethod( xmlUrl );
		HttpClient htc = new HttpClient();
		int status = htc.executeMethod( method );

		if ( status == HttpStatus.SC_OK ) {

			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			//外部エンティティを読み込まない
			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = dbfactory.newDocumentBuilder();
			Document doc = builder.parse( method.getResponseBodyAsStream() );
			Element root = doc.getDocumentElement();

			//全商品数のチェック
			recordCount = Integer.parseInt(root.getAttribute("totalAuctions"));
			pageCount = Integer.parseInt(root.getAttribute("totalPage"));

		}

		//割り当てメソッドを解放してコネクションをプールに戻す
		method.releaseConnection();

		// If the first request was not 200, both counts are still 0 and no page is fetched.
		if(recordCount > 0){

			//ページごとに取得する
			for(int i = 1;i <= pageCount;i++){

				//カテゴリXMLファイル取得
				method = new GetMethod( xmlUrl + "&page=" + i );
				htc = new HttpClient();
				status = htc.executeMethod( method );

				if ( status == HttpStatus.SC_OK ) {

					sqlPart = "";
					// Reset per page so each statement carries only this page's items.
					sqlParams.clear();

					DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
					//外部エンティティを読み込まない
					dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder builder = dbfactory.newDocumentBuilder();
					Document doc = builder.parse( method.getResponseBodyAsStream() );
					Element root = doc.getDocumentElement();

					NodeList list = root.getElementsByTagName( "item" );
					for( int j = 0; j < list.getLength(); j++ ){

						Element item = (Element)list.item( j );

						//オークションのタイトルを取得
						NodeList itemName = item.getElementsByTagName("title");
						Element itemNameElement = (Element)itemName.item(0);
						aucTitle = itemNameElement.getFirstChild().getNodeValue();
						// Backslashes and ASCII parentheses in titles are replaced by their
						// full-width forms.
						aucTitle = aucTitle.replaceAll("[\\\\]","￥");
						aucTitle = aucTitle.replaceAll("[(]","（");
						aucTitle = aucTitle.replaceAll("[)]","）");

						//オークションのURLを取得
						NodeList itemUrl = item.getElementsByTagName("url");
						Element itemUrlElement = (Element)itemUrl.item(0);
						aucUrl = itemUrlElement.getFirstChild().getNodeValue();

						//オークションのイメージＵＲＬを取得
						NodeList itemimage = item.getElementsByTagName("img");
						Element itemimageElement = (Element)itemimage.item(0);
						aucImage = itemimageElement.getFirstChild().getNodeValue();

						//--------------
						//Sellerを取得
						//--------------

						NodeList itemSeller = item.getElementsByTagName("seller");
						Element itemSellerElement = (Element)itemSeller.item(0);

						NodeList itemSellerId = itemSellerElement.getElementsByTagName("id");
						Element itemSellerIdElement = (Element)itemSellerId.item(0);
						aucSeller =itemSellerIdElement.getFirstChild().getNodeValue();
						if(aucSeller.length() > 30){
							aucSeller = aucSeller.substring(0,30);
						}

						// One group per item: five placeholders plus now() for aucUpdateDate, in
						// the column order of sqlPartBefore, with the five params added below in
						// the same order.
						sqlPart += "(?,?,?,?,now(),?)," ;
						sqlParams.add(aucTitle);
						sqlParams.add(aucUrl);
						sqlParams.add(aucImage);
						sqlParams.add(aucSeller);
						sqlParams.add(aucCategory);

					}

					if(sqlPart.length() > 0){

						// Drops the trailing comma, so two items give
						// "(?,?,?,?,now(),?),(?,?,?,?,now(),?)" with ten params. An item whose key
						// already exists only refreshes aucUpdateDate.
						sqlPart = sqlPart.substring(0,sqlPart.length() -1);
						executeUpdate(sqlPartBefore + sqlPart + " ON DUPLICATE KEY UPDATE aucUpdateDate = now()", sqlParams.toArray());

					}

				}

				//割り当てメソッドを解放してコネクションをプールに戻す
				method.releaseConnection();

				}
			}

		}catch(Exception e){
			e.printStackTrace();
			System.out.println("getItemエラー=" + Id);
		}

}

/**
 * Binds params to placeholders 1 to n in order on a connection of its own, closing statement and
 * connection on exit.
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
 * Returns the isLeaf value of the tree response; a non-200 status returns false, so the category
 * is treated as having children. A missing isLeaf element throws NullPointerException out to
 * mainExec.
 */
private boolean checkSubCategory(String catId) throws Exception{

	boolean isLeafs = false;

	String catXMl = aucXmlTree + catId;

	//カテゴリXMLファイル取得
	GetMethod method = new GetMethod( catXMl );
	HttpClient htc = new HttpClient();
	int status = htc.executeMethod( method );

	if ( status == HttpStatus.SC_OK ) {

		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		//外部エンティティを読み込まない
		dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = dbfactory.newDocumentBuilder();
		Document doc = builder.parse( method.getResponseBodyAsStream() );
		Element root = doc.getDocumentElement();

		NodeList isLeaf = root.getElementsByTagName("isLeaf");
		Element isLeafElement = (Element)isLeaf.item(0);
		// parseBoolean is true only for "true" in any letter case; any other text counts as not a
		// leaf.
		isLeafs = Boolean.parseBoolean(isLeafElement.getFirstChild().getNodeValue());

	}

	//割り当てメソッドを解放してコネクションをプールに戻す
	method.releaseConnection();

	return isLeafs;

}

}
