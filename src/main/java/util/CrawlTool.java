/*
 * Crawler helpers that read auction category data from an XML category-tree web service, run SQL
 * on a master database connection, convert auction end-time strings, and fetch, shrink and upload
 * images. Every web method follows one pattern. It appends a category id to aucXmlTree, pauses 100
 * ms and sends a GET with Commons HttpClient. getRootElement parses the body, the method reads tag
 * text, and finally releases the connection. Errors are printed and a default is kept, such as
 * false or a partial list. The image steps run in order: getImage or getImageThumb writes a
 * 160x120 <category>-image1.jpg into a local temp directory, and sendImage later uploads that file
 * by FTP.
 */
package util;

import garsavio.DBConnect;

import com.mortennobel.imagescaling.ResampleOp;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CrawlTool {
	/**
	 * Pattern isFinishAuction parses with, once dashes in the input are turned into slashes.
	 */
	DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Captured once when the CrawlTool is built, so convertToDate takes the year and month from
	 * creation time, not from the time of each call.
	 */
	Calendar cal = Calendar.getInstance();

	/**
	 * Base of every category request; the category id is appended as-is, without encoding.
	 */
	String aucXmlTree = "http://auctions.yahooapis.jp/AuctionWebService/V2/categoryTree?appid=YOUR_APP_ID&adf=1&category=";

	/**
	 * Returns one list per row holding columns 1 to 3 as strings, with SQL NULL becoming null. The
	 * query must return at least three columns or getString(3) throws. An empty result gives an
	 * empty list.
	 */
	public ArrayList<ArrayList<String>> getList(String sql) throws Exception{
	    Connection con = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    ArrayList<ArrayList<String>> list=null;

	    try {
	        con = DBConnect.getDBConnectionMaster();
	        stmt = con.createStatement();
	        rs = stmt.executeQuery(sql);

	        list = new ArrayList<ArrayList<String>> ();
	        while(rs.next()){
	            ArrayList<String> al = new ArrayList<String>();
	            al.add(rs.getString(1));
	            al.add(rs.getString(2));
	            al.add(rs.getString(3));
	            list.add(al);
	        }
	        return list;
	    } catch (Exception e) {
	      // Only the message is passed on; the original exception type and stack trace do not
	      // reach the caller.
	      throw new Exception(e.getMessage()) ;
	    } finally {
	        try {
	            if(rs!=null) {rs.close();}
	            if(stmt!=null) {stmt.close();}
	            if(con!=null) {con.close();}
	          } catch (Exception e) {
	            e.printStackTrace();
	          }
	    }
	}

	/**
	 * Same steps and same three-column rows as getList.
	 */
	public ArrayList<ArrayList<String>> getListCol3(String sql) throws Exception{
	    Connection con = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    ArrayList<ArrayList<String>> list=null;

	    try {
	        con = DBConnect.getDBConnectionMaster();
	        stmt = con.createStatement();
	        rs = stmt.executeQuery(sql);

	        list = new ArrayList<ArrayList<String>> ();
	        while(rs.next()){
	            ArrayList<String> al = new ArrayList<String>();
	            al.add(rs.getString(1));
	            al.add(rs.getString(2));
	            al.add(rs.getString(3));
	            list.add(al);
	        }
	        return list;
	    } catch (Exception e) {
	      throw new Exception(e.getMessage()) ;
	    } finally {
	        try {
	            if(rs!=null) {rs.close();}
	            if(stmt!=null) {stmt.close();}
	            if(con!=null) {con.close();}
	          } catch (Exception e) {
	            e.printStackTrace();
	          }
	    }
	}

	/**
	 * Returns true only when the parsed moment is strictly before now; an equal instant gives
	 * false, and an unparseable string throws ParseException.
	 */
	public boolean isFinishAuction(String aucFinishDate) throws ParseException {
      boolean ifa = false;
      Date todayDate = new Date();
      Date registDate = df.parse(aucFinishDate.replaceAll("-", "/"));
      if(todayDate.getTime() - registDate.getTime() > 0) {
    	  ifa = true;
      }
      else {
    	  ifa = false;
      }
      return ifa;
	}

	public String convertToDate(String targetDate) throws Exception {
		String convertDate = "";
		int aucMonth = 0;
		// Group 1 is everything before 月, so "3月 15日 10時 30分" gives aucMonth 3; text without that
		// shape is returned whole and parseInt throws unless it is all digits.
		aucMonth = Integer.parseInt(targetDate.replaceAll("(.*)月 *(.*)日 *(.*)時 *(.*)分", "$1"));
		// Calendar.MONTH is zero-based (January 0, December 11), while aucMonth is the one-based
		// number taken from the text.
		int thisMonth = cal.get(Calendar.MONTH);

		// In December any auction month from 1 to 10 gets next year, and 11 or 12 keeps this year.
		// Example, built in December: "1月 5日 9時 0分" gives 11 > 1, so the result is (year+1) +
		// "-1-5 9:0:00".
		if(thisMonth == Calendar.DECEMBER && thisMonth > aucMonth) {
			convertDate = targetDate.replaceAll("(.*)月 *(.*)日 *(.*)時 *(.*)分", (cal.get(Calendar.YEAR)+1)+"-" + "$1-$2 $3:$4:00");
		}
		else if(thisMonth == Calendar.JANUARY && aucMonth == 12) {
			// In January an auction month of 12 is placed in the previous year.
			convertDate = targetDate.replaceAll("(.*)月 *(.*)日 *(.*)時 *(.*)分", (cal.get(Calendar.YEAR)-1)+"-" +"$1-$2 $3:$4:00");
		}
		else {
			// Month, day, hour and minute are copied as written, without zero padding, and seconds
			// are fixed at 00.
			convertDate = targetDate.replaceAll("(.*)月 *(.*)日 *(.*)時 *(.*)分", cal.get(Calendar.YEAR)+"-" +"$1-$2 $3:$4:00");
		}

		return convertDate;
	}

	public String convertToDate2(String targetDate) throws Exception {
		String convertDate = "";

        // Every 'T' becomes a space, and "+09", any one character, then "00" is removed, so
        // "…T10:30:00+09:00" ends as "… 10:30:00"; other offsets stay.
        convertDate = targetDate.replaceAll("T", " ");
    	convertDate = convertDate.replaceAll("\\+09.00", "");

		return convertDate;
	}

	/**
	 * Returns true at the first equal entry and false for an empty list; a null entry throws
	 * NullPointerException.
	 */
	public boolean checkDuplicate(String comparedCategory, ArrayList<String> storedCatList) throws Exception {
		boolean isDuplicate = false;
	    for(int i = 0; i < storedCatList.size(); i++) {
	        String s = storedCatList.get(i);
	        if(s.equals(comparedCategory)) {
	          return true;
	        }
	    }
		return isDuplicate;
	}

	/**
	 * Appends the text of each CategoryId element for catId to the caller's storedCatList in
	 * place, without filtering duplicates. A non-200 status leaves the list untouched, and after
	 * an exception any ids already added stay.
	 */
	public void storeCategory(String catId, ArrayList<String> storedCatList) throws Exception{
		String  xmlUrl=aucXmlTree+catId;

		GetMethod method = new GetMethod( xmlUrl );
		HttpClient htc = new HttpClient();

		try {
			Thread.sleep(100);
			int status = htc.executeMethod( method );
			if( status != HttpStatus.SC_OK ){
			} else {
				// getRootElement reads the response body, so it must run after executeMethod and
				// before releaseConnection in finally.
				Element root=getRootElement(method);
				NodeList categoryId = root.getElementsByTagName("CategoryId");

				int nodeCount = categoryId.getLength();

				for(int i = 0; i < nodeCount; i++) {
		          Element categoryIdElement = (Element)categoryId.item(i);
		          // An element with no child text throws NullPointerException here, which the
		          // catch prints.
		          storedCatList.add(categoryIdElement.getFirstChild().getNodeValue());
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		finally {
			// Closing connections idle for 0 ms leaves nothing open from this HttpClient after the
			// call.
			method.releaseConnection();
			htc.getHttpConnectionManager().closeIdleConnections(0);
		}
	}

	/**
	 * Reads the comma-separated CategoryIdPath of the first Result element and reports whether
	 * parentCatId lies inside it.
	 */
	public boolean checkCorrectCategory(String catId, String parentCatId) throws Exception {
		Thread.sleep(100);
		boolean isCorrect = false;
		String catXMl=aucXmlTree+catId;
		GetMethod method = new GetMethod( catXMl );
		HttpClient htc = new HttpClient();
		String categoryPath ="";

        try{
            int status = htc.executeMethod( method );

            if( status != HttpStatus.SC_OK ){
            } else {
            	Element root=getRootElement(method);
            	NodeList result = root.getElementsByTagName("Result");

            	Element resultElement = (Element)result.item(0);
            	NodeList cip = resultElement.getElementsByTagName("CategoryIdPath");

                Element cipElement = (Element)cip.item(0);
                categoryPath = cipElement.getFirstChild().getNodeValue();
            }
        } catch(Exception e) {
          e.printStackTrace();
        }
        finally {
          method.releaseConnection();
          htc.getHttpConnectionManager().closeIdleConnections(0);
        }

        // The parent needs a comma on both sides. For path "0,2084,2085,2086", "2085" gives true
        // but "0" and "2086" give false. parentCatId goes into the regex unescaped. After any
        // failure categoryPath stays "" and the result is false.
        if(categoryPath.matches(".*," + parentCatId + ",.*")) {
        	isCorrect = true;
        }

		return isCorrect;
	}

	/**
	 * Returns the first Result's IsLeaf value; parseBoolean gives true only for "true" in any
	 * case, and a non-200 status or error gives false.
	 */
	public boolean checkSubCategory(String catId) throws Exception {
		Thread.sleep(100);
		boolean isLeafs = false;

		String catXMl=aucXmlTree+catId;

		GetMethod method = new GetMethod( catXMl );
		HttpClient htc = new HttpClient();

        try{
            int status = htc.executeMethod( method );

            if( status != HttpStatus.SC_OK ){
            } else {
            	Element root=getRootElement(method);
            	NodeList result = root.getElementsByTagName("Result");

            	Element resultElement = (Element)result.item(0);
            	NodeList isLeaf = resultElement.getElementsByTagName("IsLeaf");

                Element isLeafElement = (Element)isLeaf.item(0);
                isLeafs = Boolean.parseBoolean(isLeafElement.getFirstChild().getNodeValue());
            }

        } catch(Exception e) {
          e.printStackTrace();
        } finally {
          method.releaseConnection();
          htc.getHttpConnectionManager().closeIdleConnections(0);
        }

		return isLeafs;
	}

    /**
     * Parses the response body with external entities off and entity references unexpanded; a body
     * that is not well-formed XML throws to the caller's catch.
     */
    public Element getRootElement(GetMethod   method  ) throws Exception {
        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
        // 外部エンティティを読み込まない
        dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbfactory.setExpandEntityReferences(false);
        DocumentBuilder builder = dbfactory.newDocumentBuilder();

        Document doc = builder.parse(method.getResponseBodyAsStream());

        Element root = doc.getDocumentElement();
        return root;
    }

    /**
     * Same request and extraction as storeCategory, but into a new list that is returned even when
     * empty or cut short by an error.
     */
    public ArrayList<String> listCategory(String catId) throws Exception {
        Thread.sleep(100);
    	String  xmlUrl=aucXmlTree+catId;
    	ArrayList<String> listSub = new ArrayList<String>();

        GetMethod method = new GetMethod( xmlUrl );
        HttpClient htc = new HttpClient();

        try{
            int status = htc.executeMethod( method );

            if( status != HttpStatus.SC_OK ){
            } else {
              Element root=getRootElement(method);
              NodeList categoryId = root.getElementsByTagName("CategoryId");

              int nodeCount = categoryId.getLength();

              for(int i = 0; i < nodeCount; i++) {
            	Element categoryIdElement = (Element)categoryId.item(i);
            	listSub.add(categoryIdElement.getFirstChild().getNodeValue());
              }
            }
        } catch(Exception e){
          e.printStackTrace();
        }
        finally {
          method.releaseConnection();
          htc.getHttpConnectionManager().closeIdleConnections(0);
        }

    	return listSub;
    }

    /**
     * Returns column 1 of the first row, "" when there are no rows, or null for SQL NULL; any
     * further rows are ignored.
     */
    public String getRows(String sql) throws Exception {

        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        String rows = "";

        try {
          con = DBConnect.getDBConnectionMaster();
          stmt = con.createStatement();

          rs = stmt.executeQuery(sql);

          if(rs.next()) {
        	  rows = rs.getString(1);
          }
        } catch (Exception e) {
          throw new Exception(e.getMessage());
        } finally {
          try {
                  if(rs!=null) {rs.close();}
                  if(stmt!=null) {stmt.close();}
                  if(con!=null) {con.close();}
                } catch(Exception e) {
                  e.printStackTrace();
                }
        }

        return rows;
      }

    /**
     * Throws if fileName's canonical path is not inside baseDir's or equals it. For example,
     * "../etc/x" under "/tmp/" is rejected. The plain baseDir + fileName is returned, so baseDir
     * must end with a separator.
     */
    private static String pathInside(String baseDir, String fileName) throws IOException {
      File base = new File(baseDir).getCanonicalFile();
      File target = new File(base, fileName).getCanonicalFile();
      if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
        throw new IOException("Path outside " + baseDir + ": " + fileName);
      }
      return baseDir + fileName;
    }

    /**
     * Saves the download as <aucCategory>-image1-org.jpg, then writes a 160x120 JPEG as
     * <aucCategory>-image1.jpg; every error, including a non-200 status, is printed and not
     * thrown.
     */
    public void getImage(String imageUrl, String aucCategory, String requestHost) {
      URL urlimage = null;
      HttpURLConnection conn = null;
      String imageUrlReplaced = imageUrl.replace("https:", "http:");
      try {
        //画像ダウンロード
        urlimage = new URL(imageUrlReplaced);
        conn = (HttpURLConnection) urlimage.openConnection();
        conn.setAllowUserInteraction(false);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestMethod("GET");
        conn.connect();

        int httpStatusCode = conn.getResponseCode();
        if (httpStatusCode != HttpURLConnection.HTTP_OK) {
          throw new Exception();
        }
        DataInputStream dataInStream = new DataInputStream(conn.getInputStream());
        String path = "";
        // Requests from the IPv6 loopback address use C:\Temp\; all others use /tmp/.
        if(requestHost.equals("0:0:0:0:0:0:0:1")) { // ローカルの場合
          path = pathInside("C:\\Temp\\", aucCategory + "-image1-org.jpg");
        }
        else {
          path = pathInside("/tmp/", aucCategory + "-image1-org.jpg");
        }
        DataOutputStream dataOutStream = new DataOutputStream(
                new BufferedOutputStream(new FileOutputStream(path))); //保存先のパスを設定する

        byte[] b = new byte[4096];
        int readByte = 0;

        // Copies in 4096-byte chunks until read returns -1; the streams are closed only on this
        // success path.
        while (-1 != (readByte = dataInStream.read(b))) {
          dataOutStream.write(b, 0, readByte);
        }
        dataInStream.close();
        dataOutStream.close();

        //画像リサイズ
        ResampleOp resampleOp = new ResampleOp(160, 120);
        // Output is exactly 160 by 120 pixels whatever the source size, and the paths are rebuilt
        // with the same directory rule.
        String path2 = "";
        if(requestHost.equals("0:0:0:0:0:0:0:1")) { // ローカルの場合
          path = pathInside("C:\\Temp\\", aucCategory + "-image1-org.jpg");
          path2 = pathInside("C:\\Temp\\", aucCategory + "-image1.jpg");
        }
        else {
          path = pathInside("/tmp/", aucCategory + "-image1-org.jpg");
          path2 = pathInside("/tmp/", aucCategory + "-image1.jpg");
        }
        File outputfile = new File(path);
        File outputfile2 = new File(path2);
        // ImageIO.read gives null for a format it cannot decode; filter then throws and no
        // thumbnail is written.
        BufferedImage rescaled = resampleOp.filter(ImageIO.read(outputfile), null);

        ImageIO.write(rescaled, "jpg", outputfile2);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Uploads the local <aucCategory>-image1.jpg by FTP on the default port to REMOTE_DIR +
     * imageName, so imageName sets only the remote name; failures are printed.
     */
    public void sendImage(String imageName, String targetServerIp, String aucCategory, String requestHost) {
    	/** 送信ファイルパス */
        String dir = "";
        if(requestHost.equals("0:0:0:0:0:0:0:1")) { // ローカルの場合
        	dir = "C:\\Temp\\";
        }
        else {
        	dir = "/tmp/";
        }
        final String SEND_FILE_DIR = dir;
        /** 送信ファイル名 */
        final String SEND_FILE_NAME = imageName;
        /** FTP接続ポート */
        final int PORT = FTP.DEFAULT_PORT;
        /** FTPサーバーIPアドレス (JVM の設定 cdn04.ftp.host があればそちら) */
        final String HOST = System.getProperty("cdn04.ftp.host", targetServerIp);
        /** FTPユーザー名 */
        final String USER = "YOUR_FTP_USER";
        /** FTPパスワード */
        final String PASSWORD = "YOUR_FTP_PASSWORD";

        FTPClient ftpClient = new FTPClient();
        FileInputStream fis = null;
        try {
            //FTPサーバー接続
            ftpClient.connect(HOST, PORT);
            //レスポンスコード取得
            int reply = ftpClient.getReplyCode();
            //レスポンス判断
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                System.out.println(HOST + "に接続を拒否されました");
                // A refused connection or failed login fails only this upload: the exception is
                // printed below and the method returns.
                throw new IOException(HOST + "に接続を拒否されました");
            }
            //ログイン失敗
            if (!ftpClient.login(USER, PASSWORD)) {
                System.out.println("ログインに失敗しました");
                throw new IOException("ログインに失敗しました");
            }

            //ファイル入力ストリーム生成
            fis = new FileInputStream(pathInside(SEND_FILE_DIR, aucCategory + "-image1.jpg"));
            // Binary mode keeps the JPEG bytes from ASCII line-ending translation.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            //ファイル送信
            final String REMOTE_DIR = "/var/www/img-aucFinished/";
            String remoteFile = REMOTE_DIR + SEND_FILE_NAME;
            // Normalizing folds "." and ".." segments, and the result must still start with
            // REMOTE_DIR and be longer. For example, "../x.jpg" becomes "/var/www/x.jpg" and is
            // rejected.
            String normalized = new URI(null, null, remoteFile, null).normalize().getPath();
            if (normalized == null || !normalized.startsWith(REMOTE_DIR) || normalized.length() == REMOTE_DIR.length()) {
                throw new IOException("Path outside " + REMOTE_DIR + ": " + SEND_FILE_NAME);
            }
            // storeFile reports a refused transfer by returning false, so the server's reply text
            // goes into the exception.
            if (!ftpClient.storeFile(remoteFile, fis)) {
                throw new IOException("storeFile:error " + remoteFile + " " + ftpClient.getReplyString());
            }
            //ログアウト
            ftpClient.logout();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ftpClient.isConnected()) {
                //切断
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    //ファイル入力ストリームクローズ
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps, size and file names as getImage, so for one aucCategory each call overwrites the
     * other's files.
     */
    public void getImageThumb(String imageUrl, String aucCategory, String requestHost) {
      URL urlimage = null;
      HttpURLConnection conn = null;
      String imageUrlReplaced = imageUrl.replace("https:", "http:");
      try {
        //画像ダウンロード
        urlimage = new URL(imageUrlReplaced);
        conn = (HttpURLConnection) urlimage.openConnection();
        conn.setAllowUserInteraction(false);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestMethod("GET");
        conn.connect();

        int httpStatusCode = conn.getResponseCode();
        if (httpStatusCode != HttpURLConnection.HTTP_OK) {
          throw new Exception();
        }
        DataInputStream dataInStream = new DataInputStream(conn.getInputStream());
        String path = "";
        if(requestHost.equals("0:0:0:0:0:0:0:1")) { // ローカルの場合
          path = pathInside("C:\\Temp\\", aucCategory + "-image1-org.jpg");
        }
        else {
          path = pathInside("/tmp/", aucCategory + "-image1-org.jpg");
        }
        DataOutputStream dataOutStream = new DataOutputStream(
                new BufferedOutputStream(new FileOutputStream(path))); //保存先のパスを設定する

        byte[] b = new byte[4096];
        int readByte = 0;

        while (-1 != (readByte = dataInStream.read(b))) {
          dataOutStream.write(b, 0, readByte);
        }
        dataInStream.close();
        dataOutStream.close();

        //画像リサイズ
        ResampleOp resampleOp = new ResampleOp(160, 120);
        String path2 = "";
        if(requestHost.equals("0:0:0:0:0:0:0:1")) { // ローカルの場合
          path = pathInside("C:\\Temp\\", aucCategory + "-image1-org.jpg");
          path2 = pathInside("C:\\Temp\\", aucCategory + "-image1.jpg");
        }
        else {
          path = pathInside("/tmp/", aucCategory + "-image1-org.jpg");
          path2 = pathInside("/tmp/", aucCategory + "-image1.jpg");
        }
        File outputfile = new File(path);
        File outputfile2 = new File(path2);
        BufferedImage rescaled = resampleOp.filter(ImageIO.read(outputfile), null);

        ImageIO.write(rescaled, "jpg", outputfile2);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
}
