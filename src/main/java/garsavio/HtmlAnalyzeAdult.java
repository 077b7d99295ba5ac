/*
 * Crawls an auction site's category tree from one fixed top page and stores each listed item's URL
 * and title in aucTable. doPost reads the top page and collects category links. Each link goes
 * either to itemInsert, when its URL marks an item-list page, or to recursivCat, which uses
 * listCategory to fetch sub-category links and walks them depth first until it reaches list pages.
 * itemInsert reads the item count, pages through the list and runs one insert per item line
 * through ExecSql. The connection, reader, current line, category, date and SQL fragments are
 * instance fields shared by all methods, which is why doPost is synchronized.
 */
package garsavio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class HtmlAnalyzeAdult
 */
public class HtmlAnalyzeAdult extends HttpServlet {
	
	
	private static final long serialVersionUID = 1L;
       
	String aucUrl="";
	String aucTitle="";
	String aucUserName="";
	String aucRemainingDate="";	
	String aucRegistDate="";
	String aucCategory="";
	ExecSql esl = new ExecSql();
	/**
	 * sqlPartBefore and sqlPartAfter are built once per request in doPost and wrapped around each
	 * values tuple in itemInsert.
	 */
	String	line2="",sqlPartBefore="",sqlPartAfter="";
	String 	STR_URL="", line="";
	String target="";
	/**
	 * Item count text scraped by itemInsert; it is not reset between leaf pages, so when no count
	 * line is found the value from an earlier call is reused, and on the very first call the empty
	 * string makes parseInt throw.
	 */
	String aucCount="";
	
	URL url = null;
	HttpURLConnection conn = null;
	InputStreamReader isr=null;
	BufferedReader br=null;
	BufferedReader br2=null;

	//変数類
	int catCount=0;
	String todayDate="";
	ArrayList<String> list=null;

	
	
    /**
     * @see HttpServlet#HttpServlet()
     */
    public HtmlAnalyzeAdult() {
        super();
    }

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 * 接続・カテゴリ・日付などはフィールドに持つので、リクエストは1つずつ処理する
	 */

	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		try {
			String targetUrl="";
			//リクエストヘッダーからのコード取得
			request.setCharacterEncoding("utf-8");
			// A missing category parameter throws on equals, and any value other than adult leaves
			// targetUrl empty so new URL fails; both cases land in the catch and redirect to
			// ./get.jsp.
			aucCategory=request.getParameter("category");
			if (aucCategory.equals("adult")) targetUrl="http://list3.auctions.yahoo.co.jp/jp/26146-category.html";

			Date date1 = new Date();
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// todayDate is taken once per run, so every row inserted or updated by this request
			// carries the same start timestamp.
			todayDate=df.format(date1);

			sqlPartBefore="insert into aucTable(aucUrl,aucTitle,aucCategory,aucRegistDate) values";
			// With MySQL's ON DUPLICATE KEY UPDATE, a row that collides on a unique key keeps its
			// URL, title and registration date and only gets its category and aucUpdateDate
			// refreshed.
			sqlPartAfter=" ON DUPLICATE KEY UPDATE aucCategory = '"+escapeSqlString(aucCategory)+"',aucUpdateDate = '"+todayDate+"'";
			System.out.println("start:"+todayDate);

			//一番上の階層のカテゴリ一覧を取得
			
		    String strUrl = targetUrl;
		    url = new URL(strUrl);
		    conn = (HttpURLConnection) url.openConnection();

		    // 接続メソッドを設定 GET/POST
		    conn.setRequestMethod("GET");
		    // HTTPヘッダーをセット
		    conn.setRequestProperty("User-Agent", "site-one(http://www.site-one.example/cdn-04)");
		    conn.setRequestProperty("Cookie", "YOUR_COOKIE");

		    // 接続
		    isr = new InputStreamReader(conn.getInputStream(),"euc-jp");
		    br2 = new BufferedReader(isr);			
			list = new ArrayList<String>();

		    catCount=0;
			while ((line=br2.readLine())!=null )
			{
				// Pattern.matches needs the whole line to match, so only category rows written on
				// one line are taken; the [^@] rejects links whose text ends in @.
				if (Pattern.matches("<tr VALIGN=\"top\"><td COLSPAN=\"2\"><small><b><a HREF=\"http://.*auctions.yahoo.co.jp/jp/.*-category.*html\">.*[^@]</a>.*</tr>",line))
				{				

					catCount++;
					// Because the whole line matched, replacing it with group 1 leaves only the
					// href URL.
					list.add(line.replaceAll("<tr VALIGN=\"top\"><td COLSPAN=\"2\"><small><b><a HREF=\"(http://.*auctions.yahoo.co.jp/jp/.*-category.*html)\">.*[^@]</a>.*</tr>", "$1"));	//リンク
				}
			}
			br2.close();
		    conn.disconnect();				

	    
			// catCount equals list.size() here, since both grow together in the loop above.
			for (int i=0; i<catCount; i++)
			{
				//接続
			    strUrl = list.get(i);
			    // Top-level list pages call itemInsert directly, outside recursivCat's catch, so
			    // an exception from one of them ends the whole run and redirects to ./get.jsp.
			    if(checkSubCategory(strUrl)) {
			    	itemInsert(strUrl);
			    } else {
			    	recursivCat(strUrl);
			    }
			}
			
			//////////////////////////処理時間計測 
			date1 = new Date();
			todayDate=df.format(date1);
			System.out.println("done:"+todayDate);
				
		    conn.disconnect();
			response.sendRedirect("./getted.jsp");
			
		}catch(Exception e){
			e.printStackTrace();
			Date date1 = new Date();
			System.out.println("done:"+date1);
			
			response.sendRedirect("./get.jsp");
		}
	}
	
	private static String escapeSqlString(String value) {
		// Backslashes are doubled before quotes are doubled, e.g. a'b\c becomes a''b\\c, so the
		// value can sit inside a single-quoted SQL literal.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	private boolean checkSubCategory(String catUrl) throws Exception	{
		//リンク先が商品リストのURLになっているかをチェック
		boolean isLeaf;

		// String.matches also needs a full match, so any URL containing -category-leaf, then one
		// character, then html counts as a list page; the unescaped dot matches any character.
		if(catUrl.matches(".*-category-leaf.html.*")) {
			isLeaf = true;
		} else {
			isLeaf = false;
		}

		return isLeaf;
	}
	         
	private void recursivCat(String targetUrl)	{
		//catUrlが商品リストのURLでなかった場合に再帰的にそのカテゴリから商品リストページを探す
		
		ArrayList<String> catAl = new ArrayList<String>();
		try
		{
			//ターゲットが商品リストではない場合は再帰する。
			if(!checkSubCategory(targetUrl)) {		//URLが商品リストか判定
				// Child links are searched one after another, depth first; a page with no category
				// rows gives an empty list and ends that branch.
				catAl = listCategory(targetUrl);	//URL下層からURL取得
					
				for(int i=0;i<catAl.size();i++){	//下層のURL数だけ
					recursivCat(catAl.get(i));		//再帰を実行して次の階層を探る
				}
			}else{
				itemInsert(targetUrl);	// 商品を登録
			}
		}catch(Exception e){
			// An error in this branch is printed and swallowed, so the calling loop goes on with
			// the next sibling category.
			e.printStackTrace();
			Date date1 = new Date();
			System.out.println("done:"+date1);
		}
	}
	
	private void itemInsert(String leafUrl) throws Exception	{
		//商品リストページであればそのURLからさらに個別ページのURL取得
		try {
			//ページ送り対応
			url = new URL(leafUrl);
		    conn = (HttpURLConnection) url.openConnection();

		    // 接続メソッドを設定 GET/POST
		    conn.setRequestMethod("GET");
		    // HTTPヘッダーをセット
		    conn.setRequestProperty("User-Agent", "site-one(http://www.site-one.example/cdn-04)");
		    conn.setRequestProperty("Cookie", "YOUR_COOKIE");

		    // 接続
		    isr = new InputStreamReader(conn.getInputStream(),"euc-jp");
		    br2 = new BufferedReader(isr);			

			while ((line=br2.readLine())!=null )		//一行ずつHTML取得
			{
				// The first line holding the total-count phrase is used, and break stops reading
				// the rest of the page.
				if (Pattern.matches(".*</b>件中<b>.*</b>件目",line))	//商品数をaucCountに格納
				{
					aucCount = line.replaceAll("<b>(.*)</b>件中<b>.*</b>件目","$1");
					break;
				}
			}
			br2.close();
			conn.disconnect();
			
			// Integer division at 50 items per page: a count of 120 gives 120/50+1 = 3 pages,
			// requested as apg=1 to 3. Text that is not a plain integer makes parseInt throw, and
			// that exception is not caught here.
			int pageCount = (Integer.parseInt(aucCount)/50+1);
			String sqlPart = "";

			for(int ii=0;ii<pageCount;ii++) {
		    	sqlPart="";
		    	url = new URL(leafUrl+"?alocale=0jp&mode=0&apg="+(ii+1));
				conn = (HttpURLConnection) url.openConnection();

				// 接続メソッドを設定 GET/POST
				conn.setRequestMethod("GET");
				// HTTPヘッダーをセット
				conn.setRequestProperty("Cookie", "YOUR_COOKIE");



				// 接続
				isr = new InputStreamReader(conn.getInputStream(),"euc-jp");
				br2 = new BufferedReader(isr);			
				while ((line=br2.readLine())!=null )	//一行ずつHTML取得
				{
					// Each line carrying an item-page link becomes one row, with the URL and the
					// link text taken from the same line.
					if (Pattern.matches(".*auctions.yahoo.co.jp/jp/auction.*\">(.*)</a>.*",line))//商品個別ページをaucUrlに格納
					{												
						aucUrl = line.replaceAll(".*(http://.*auctions.yahoo.co.jp/jp/auction.*)\">.*</a>.*", "$1");
						aucTitle = line.replaceAll(".*http://.*auctions.yahoo.co.jp/jp/auction.*\">(.*)</a>.*", "$1");
						// The title is escaped here rather than with escapeSqlString: quotes are
						// doubled and each backslash becomes a full-width yen sign, so no
						// backslash reaches the SQL.
						aucTitle = aucTitle.replaceAll("'", "''");
						aucTitle = aucTitle.replaceAll("[\\\\]","￥");
						sqlPart="('"+escapeSqlString(aucUrl)+"','"+aucTitle+"','"+escapeSqlString(aucCategory)+"','"+todayDate+"')";
						// One statement runs per item line right away, so rows from earlier pages
						// stay stored even if a later page fails.
						esl.executeSql(sqlPartBefore+sqlPart+sqlPartAfter);
						
					}
				}
				br2.close();
				conn.disconnect();
		    }
		} catch (MalformedURLException e) {			//エラー時の対応
			e.printStackTrace();
		}
	}
	          
	/**
	 * Fetches a category page and returns, in page order, the href of each row matching the same
	 * category-row pattern doPost uses at the top level.
	 */
	private ArrayList<String> listCategory(String catUrl) throws Exception
	{
		ArrayList<String> listSub = new ArrayList<String>();

	    url = new URL(catUrl);
	    conn = (HttpURLConnection) url.openConnection();

	    // 接続メソッドを設定 GET/POST
	    conn.setRequestMethod("GET");
	    // HTTPヘッダーをセット
	    conn.setRequestProperty("Cookie", "YOUR_COOKIE");



	    // 接続
	    isr = new InputStreamReader(conn.getInputStream(),"euc-jp");
	    br2 = new BufferedReader(isr);			

		while ((line=br2.readLine())!=null )
		{
			if (Pattern.matches("<tr VALIGN=\"top\"><td COLSPAN=\"2\"><small><b><a HREF=\"http://.*auctions.yahoo.co.jp/jp/.*-category.*html\">.*[^@]</a>.*</tr>",line))
			{				
				listSub.add(line.replaceAll("<tr VALIGN=\"top\"><td COLSPAN=\"2\"><small><b><a HREF=\"(http://.*auctions.yahoo.co.jp/jp/.*-category.*html)\">.*[^@]</a>.*</tr>", "$1"));	//リンク
			}
		}
		br2.close();
		conn.disconnect();
		
		return listSub;
	}
	
}
