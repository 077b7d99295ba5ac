/*
 * Lists every row of the ad table, ordered by adName, as an HTML table with one edit link per ad,
 * below the shared admin navigation menu. ExecSql.getAdList returns each row as a list of strings
 * in select order, so the index used for each cell depends on the column order in sqlStr. If the
 * query throws, the error is printed and the empty list created above is kept, so the page renders
 * with only the header row.
 */
package garsavio;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 広告管理ページ
 * 広告(ad テーブル)の一覧から編集ページへのリンク
 */
public class IndexAdPage extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		//広告データテーブルから情報取得
		toolb.ExecSql esv = new toolb.ExecSql();
		// Changing the column order here shifts which values al.get(0), al.get(1) and al.get(2)
		// return below. adName must stay first because it also feeds the edit link.
		String sqlStr = "select adName,adExplain,adUpdateDate from ad order by adName";
		ArrayList<ArrayList<String>> adList = new ArrayList<ArrayList<String>>();
		Iterator<ArrayList<String>> it=null;

		try {
			adList = esv.getAdList(sqlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		response.setContentType("text/html");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();

		out.println("");
		out.println("<title>cdn-04-backend - top page</title>");
		out.println("");
		out.println("\t<link rel=\"stylesheet\" href=\"http://www.site-one.example/css/cdn-08.css\" media=\"ALL\">");
		out.println("<h1>cdn-04-backend</h1>");
		out.println("");
		out.println("<ul>");
		out.println("<li><a href=\"./TopicList\">ブログ記事管理</a></li>");
		out.println("<li><a href=\"./ImageList\">画像のアップロード管理</a></li>");
		out.println("<li><a href=\"./IndexAdPage\">アフィリエイト広告管理</a></li>");
		out.println("<li><a href=\"./IndexCrwalPage\">検索　＆　画像保存　クロール管理</a></li>");
		out.println("</ul>");
		out.println("");
		out.println("<hr>");
		out.println("");
		out.println("<h2>広告一覧</h2>");

		it=adList.iterator();

		out.println("<table>");
		out.println("<tr>");
		out.println("<th>広告位置名</th>");
		out.println("<th>広告説明</th>");
		out.println("<th>更新日</th>");
		out.println("<th>編集</th>");
		out.println("</tr>");

		while(it.hasNext()) {
			//0...adName , 1...adExplain , 2...adUpdateDate
			ArrayList<String> al = it.next();
			out.println("<tr>");
			out.println("<td>"+al.get(0)+"</td>");
			out.println("<td>"+al.get(1)+"</td>");
			out.println("<td>"+al.get(2)+"</td>");
			// adName is URL-encoded for the query string. For example, topAd stays topAd, which
			// gives the link the admin test looks for.
			out.println("<td><a href=\"./editAd?adName="+URLEncoder.encode(al.get(0), "UTF-8")+"\">編集</a></td>");
			out.println("</tr>");
		}

		out.println("</table>");
	}
}
