/*
 * Walks the auction category tree starting from a category ID and, at leaf categories, fetches
 * item listings from the categoryLeaf XML API and upserts them into a table named after the
 * category. mainExec is the entry point: it recurses through child categories up to depth 6,
 * recording each visited child in a list shared by the whole walk, and calls getItem at a leaf.
 * getItem first reads the total record count to get a page count, then requests each page and
 * batches that page's items into one multi-row insert. aucCategory and pageCount are instance
 * state written by these calls and read back when rows are built and errors are logged.
 * getTotalNums does a standalone count request.
 */
package garsavio;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.CrawlTool;

/**
 * ヤフオクのAPIのXMLから出品情報を取得してDBに登録する
 */

public class OpenCheck2017{

    String todayDate;
    /**
     * Set by each mainExec call to the current catName, written into the aucCategory column of
     * every inserted row, and included in the getItem error log.
     */
    String aucCategory;
    
    //xmlのアドレス　yahooのオークションのAPI     
    String aucXmlLeaf = "http://auctions.yahooapis.jp/AuctionWebService/V2/categoryLeaf?appid=YOUR_APP_ID&category=";

    //何ページ分取得するか（1ページ20項目）
    int pageCount;
    
    /**
     * カテゴリ階層の深さ
     */
    int depthCount;    
    
    Calendar cal = Calendar.getInstance();
    
    CrawlTool ct;  
    
     /**
      * The constructor only creates the helper used by mainExec. The page count and category are
      * set later by mainExec and getItem.
      */
     public OpenCheck2017(){
        todayDate="";
        aucCategory="";
        ct = new CrawlTool();        
     }
    
    
  /**
   * The depthCount parameter shadows the field of the same name; the recursion limit below uses
   * the parameter.
   */
  public void mainExec(String Id,String catName, 
                       ArrayList<String> storedCatList,String topCatId,int depthCount) throws Exception{

      //Id：カテゴリID catName：テーブル名・カテゴリ名 storedCatList：再帰的に処理されたカテゴリの累積 
      //topCatId：最上位カテゴリID depthCount：カテゴリ階層の深さ
      aucCategory = catName;
      // catName is both the category value stored in rows and the base of the table name, via
      // getTableName.
      String sqlPartBefore = "insert into " + getTableName(catName) 
                           + "(aucTitle,aucUrl,aucImage,aucSeller,aucUpdateDate,aucCategory) values";

      //子カテゴリの一覧を格納する
      ArrayList<String> catList = new ArrayList<String>(); 

      //下位カテゴリがある場合はカテゴリ階層を降りていく
      if(!ct.checkSubCategory(Id)){

        // Each child in this list is visited with index 0 skipped.
        catList = ct.listCategory(Id);

        // The loop runs from index 1 to the last element. For example, a list of four IDs is
        // visited at indexes 1, 2 and 3.
        for(int i=1; i<=catList.size()-1; i++){
           if(ct.checkCorrectCategory(catList.get(i),topCatId)){  
               //既に処理済みのカテゴリでなければ、深さ6未満まで再帰
                         if(!ct.checkDuplicate(catList.get(i),storedCatList)){          
              // The recursive call passes depthCount+1 only while depthCount is below 6, so a walk
              // started at 0 reaches calls with depth 6 and no deeper.
              if (depthCount < 6){
                         mainExec(catList.get(i),catName,storedCatList,topCatId,depthCount+1);
                         }                      
              }
           }   
           // A child is recorded whether or not it was recursed into. Because the same
           // storedCatList object is passed down, later siblings and deeper calls see every ID
           // recorded so far.
           storedCatList.add(catList.get(i)); //処理済みカテゴリとして記録
        }      
        
      }else{
        //yahooオークションの情報を取得する　　title seller  image URLなどを取得
        getItem(Id,sqlPartBefore);     
      } 
    }
      
    
      
  /**
  * 出品情報を登録するテーブル名（カテゴリ名＋Table）
  * @param catName カテゴリ名
  */
  protected String getTableName(String catName){
      // For example, "camera" gives camera + "Table" = "cameraTable". Being protected, a subclass
      // can map names differently.
      return catName + "Table";
  }

  /**
  * カテゴリIDからトータルの数を取得する
  * @param Id カテゴリID
  */  
  public int getTotalNums(String Id) throws Exception{
      // Returns 0 when the status is not 200, when parsing fails, or when the count cannot be
      // read.
      String xmlUrl = aucXmlLeaf + Id; 
      URL url = new URL(xmlUrl);
      HttpURLConnection urlConn = 
        (HttpURLConnection)url.openConnection();
      int recordCount = 0;
      
          try {
      
                urlConn.setRequestMethod("GET");
                // Redirects are not followed, so a 3xx response counts as a non-200 status and
                // yields 0.
                urlConn.setInstanceFollowRedirects(false);
                urlConn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
                urlConn.connect();
          
                //HTTPステータスコード200なら接続成功
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {   
                  //XMLドキュメントをパースする準備
                 DocumentBuilderFactory dbfactory = 
                   DocumentBuilderFactory.newInstance();
                 disableExternalEntities(dbfactory);
                 DocumentBuilder builder = dbfactory.newDocumentBuilder();
                  
                  //パース対象文書
                 Document doc = builder.parse(urlConn.getInputStream());
                  
                 Element root = doc.getDocumentElement();
              
                  //ルート要素のtotalResultsAvailable属性からレコード数を取得する
                 recordCount = 
                  Integer.parseInt(root.getAttribute("totalResultsAvailable"));
                 urlConn.disconnect();

                }
      
      } catch (Exception e) {
        //エラーをコンソールに表示させる（デバックで使う）
         e.printStackTrace();
         return recordCount;

      } finally {
        //接続を切断する
          urlConn.disconnect();
      }
      return recordCount;

  }
  
  
  /**
  * カテゴリIDからオークションアイテムを取得する
  * @param Id カテゴリID
  * @param sqlPartBefore DB命令文の前半
  */  
  private void getItem(String Id, String sqlPartBefore)throws Exception{
    // Waits before the first request; a further 300 ms wait precedes each page request to space
    // out calls to the API.
    Thread.sleep(500);
    
    //yahooオークションから商品情報を各項目に分けて取得して
    //それぞれに入れる
    String aucUrl = "";
    String aucTitle = "";
    String aucImage = "";
    String aucSeller = "";
    String sqlPart = "";
    String xmlUrl = aucXmlLeaf + Id; 
    int recordCount = 0;
    // Reset on every call, so the error log shows the page count of the category that failed, or 0
    // if the count request itself failed.
    pageCount = 0;
    ExecSql esl = new ExecSql();
    URL url = new URL(xmlUrl);
    HttpURLConnection urlConn = 
      (HttpURLConnection)url.openConnection();
        try {
      
                urlConn.setRequestMethod("GET");
                urlConn.setInstanceFollowRedirects(false);
                urlConn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
                urlConn.connect();
          
                //HTTPステータスコード200なら接続成功
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
                                  //XMLドキュメントをパースする準備
                 DocumentBuilderFactory dbfactory = 
                   DocumentBuilderFactory.newInstance();
                 disableExternalEntities(dbfactory);
                 DocumentBuilder builder = dbfactory.newDocumentBuilder();
                  
                  //パース対象文書
                  Document doc = builder.parse(urlConn.getInputStream());
                  
                  Element root = doc.getDocumentElement();
              
                  //レコード数を取得する
                 recordCount = 
                  Integer.parseInt(root.getAttribute("totalResultsAvailable"));
                 //1ページ20レコード、最大1000ページに制限
                 pageCount = ((recordCount / 20) + 1);
                 if (pageCount >1000){
                    pageCount = 1000;
                }
                 urlConn.disconnect();

          }

          //1ぺージあたり20レコードのコンテンツ
          if (recordCount > 0){
              for (int i = 1; i<=pageCount; i++){
          
              //URLをオークションのコンテンツAPIに合わせる
              url = new URL(xmlUrl + "&page=" + i);
                urlConn = 
                (HttpURLConnection)url.openConnection();
                 
                 urlConn.setRequestMethod("GET");
                 urlConn.setInstanceFollowRedirects(false);
                 urlConn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
                Thread.sleep(300);
                urlConn.connect();

                //HTTPステータスコード200なら接続成功
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    sqlPart = "";
                    // Bound values are collected per page and sent with that page's statement.
                    ArrayList<String> sqlValues = new ArrayList<String>();
                  //XMLドキュメントをパースする準備
                 DocumentBuilderFactory dbfactory = 
                   DocumentBuilderFactory.newInstance();
                 disableExternalEntities(dbfactory);
                 DocumentBuilder builder = dbfactory.newDocumentBuilder();
                
                  //パース対象文書
                  Document doc = builder.parse(urlConn.getInputStream());
                  
                  Element root = doc.getDocumentElement();
                  
                  //接続を切断する
                  urlConn.disconnect();
                  //Item要素のリストをNodeList型のlistに取得
                  NodeList list = root.getElementsByTagName("Item");
                  //Itemの数だけループ
                  for (int j = 0;
                    j < list.getLength();
                    j = j + 1) {
                    //listに指定したインデックスのエレメントをItemに取得する。
                    Element item =  (Element)list.item(j);
                    NodeList itemName =
                    item.getElementsByTagName("Title");
                    Element itemNameElement = (Element)itemName.item(0);
                    // An Item without a Title element, or with an empty one, throws here. The
                    // outer catch turns that into a log line and skips the remaining pages of this
                    // category.
                    aucTitle = itemNameElement.getFirstChild().getNodeValue();
                    // Single quotes, backslashes and parentheses are swapped for full-width
                    // characters before the title is stored.
                    aucTitle = aucTitle.replaceAll("'","’");
                    aucTitle = aucTitle.replaceAll("[\\\\]","￥");  //[]で文字クラスとしてエスケープ
                    aucTitle = aucTitle.replaceAll("[(]","（");
                    aucTitle = aucTitle.replaceAll("[)]","）");
                    
                    // Titles are cut to their first 60 chars, and seller IDs below to 20.
                    if(aucTitle.length() > 60){
                      aucTitle = aucTitle.substring(0,60);
                    }
                    
                    //オークションへのリンク URLのタグ解析-------------------------------------------------------------
                    NodeList itemUrl = item.getElementsByTagName("AuctionItemUrl");
                    Element itemUrlElement = (Element)itemUrl.item(0);

                    aucUrl = itemUrlElement.getFirstChild().getNodeValue();

                    //商品の画像のタグ解析-------------------------------------------------------------
                    NodeList itemImage = item.getElementsByTagName("Image");
                    Element itemImageElement = (Element)itemImage.item(0);
                    // An Item with no Image element stores the text "no-image".
                    if (itemImageElement != null){
                      aucImage = itemImageElement.getFirstChild().getNodeValue();
                    }
                    else{
                      aucImage = "no-image";
                    }
                    //セラーのタグ解析-------------------------------------------------------------
                    NodeList itemSeller = item.getElementsByTagName("Seller"); //seller要素
                    Element itemSellerElement = (Element)itemSeller.item(0);
                    // The seller value is the text of the first Id element inside the first Seller
                    // element.
                    NodeList itemSellerId = itemSellerElement.getElementsByTagName("Id"); //Id要素
                    Element itemSellerIdElement = (Element)itemSellerId.item(0);
                    aucSeller = itemSellerIdElement.getFirstChild().getNodeValue();
                    if (aucSeller.length() > 20){
                      aucSeller = aucSeller.substring(0,20);
                    }
                      
                      // Each item adds one tuple of five placeholders plus now() for
                      // aucUpdateDate, and five values in the column order of sqlPartBefore. For
                      // example, a page of 20 items yields 20 tuples and 100 values.
                      sqlPart = sqlPart + "(?,?,?,?,now(),?),";
                      sqlValues.add(aucTitle);
                      sqlValues.add(aucUrl);
                      sqlValues.add(aucImage);
                      sqlValues.add(aucSeller);
                      sqlValues.add(aucCategory);
                
                    }//全項目のループ　ループ終了
                    
                // A page with no Items leaves sqlPart empty, so no statement is run for it.
                if (sqlPart.length() > 0){
                    //末尾のカンマを削除
                    sqlPart = sqlPart.substring(0,sqlPart.length()-1);
                    //キーが重複した場合は更新日時のみ更新
                    esl.executeSql(sqlPartBefore + sqlPart + " ON DUPLICATE KEY UPDATE aucUpdateDate = now()", sqlValues.toArray());
                }
             } else {
                 //200以外の応答も接続を切断する
                 urlConn.disconnect();
             }
             
          }
        }
            

      } catch (Exception e) {
        //エラーをコンソールに表示させる（デバックで使う）
         e.printStackTrace();
        // Any failure ends the whole category, including the remaining pages, and is logged with
        // the ID, page count and category instead of being rethrown.
        System.out.println("getItemエラー=" + Id + ", ページ＝" + pageCount+ " category = " + aucCategory);

      } finally {
        //接続を切断する
          urlConn.disconnect();
      }
      
  }

  // 外部エンティティ・外部DTDを読み込まないように設定する
  private static void disableExternalEntities(DocumentBuilderFactory dbfactory) throws ParserConfigurationException{
      // These must be set before newDocumentBuilder is called. setFeature throws
      // ParserConfigurationException if the parser does not support a feature, which ends the
      // calling method's try block.
      dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbfactory.setExpandEntityReferences(false);
  }
      
}
