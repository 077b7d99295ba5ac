/*
 * The edit form for one ad, picked by the `adName` request parameter, is rendered for GET. The
 * name is escaped into a SQL string literal and the matching rows are loaded through
 * `toolb.ExecSql.getAdList`. Each row's code and description go into form fields that post to
 * `editAdConfirm`, together with a hidden `adName` that carries the key forward. All text from the
 * database or request is HTML-escaped by the local `escapeHtml`, except the update date.
 */
package garsavio;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 編集ページ
 * Parameterから、編集ページに持ってくる必要がある項目をDBからSELECT
 */

public class editAd extends HttpServlet {
	
	/**
	 * A load failure is rethrown before any output, so the user sees an error rather than a form.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		
		//文字コードを設定
		request.setCharacterEncoding("UTF-8");
		
		// parameterから広告名を取得する
		String adName = "";
		String sqlStr = "";
		
		// DBから取得した広告データ
		ArrayList<ArrayList<String>> adList = new ArrayList<ArrayList<String>>();
		
		// iterator
		Iterator<ArrayList<String>> it = null;
		
		// DB取得用のクラス
		toolb.ExecSql esv = new toolb.ExecSql();

		// parameterに広告名が入っているので、それを取得する
		if (request.getParameter("adName") != null) {
			// This value is printed in the heading and hidden field, and used as the lookup key.
			adName = request.getParameter("adName").toString();
		} else {
			// A missing parameter becomes the literal name "nothing", which is then looked up like
			// any other name.
			adName = "nothing";
		}
		
		// 広告名をwhere句にしたSQL文
		sqlStr = "select adName,adCode,adExplain,adUpdateDate from ad where adName = " + "'" + adName.replace("\\", "\\\\").replace("'", "''") + "'"; 
			
		// DBからデータをセット
		try {
			// In the query, backslashes are doubled and single quotes become two quotes, e.g.
			// O'Neil becomes 'O''Neil'.
			adList = esv.getAdList(sqlStr);
		} catch (Exception e) {
			e.printStackTrace();
			// 空のフォームで広告を上書きさせない
			throw new ServletException(e);
		}
		
		//レスポンスに出力をするクラスを作成したり、
		//レスポンスの形式を設定したりする。
		response.setContentType("text/html");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		
		// 表示するデータ.
		out.println("");
		out.println("<title>cdn-04-backend - top page</title>");
		out.println("	<link rel=\"stylesheet\" href=\"http://cdn-project.net/css/cdn-08.css\" media=\"ALL\">");
		out.println("");
		out.println("<h1>cdn-04-backend - 広告編集 - " + escapeHtml(adName)  + "</h1>");
		out.println("");
		out.println("<form action=\"./editAdConfirm\" method=\"post\">");
		out.println("");
		out.println("<dl>");
		
		// With no matching rows, the form holds only the heading, the hidden name and the button;
		// with several rows, the field names repeat.
		it = adList.iterator();
		
		while(it.hasNext()) {
			
			ArrayList<String> al = it.next();
		
			//0...adName , 1...adCode , 2...adExplain , 3...adUpdateDate
			out.println("<dt>広告位置名</dt>");
			out.println("<dd>" + escapeHtml(al.get(0)) + "</dd>");
			out.println("");
			
			out.println("<dt>広告コード</dt>");
			// The ad code is escaped into the textarea so its HTML shows as text and is submitted
			// back unchanged.
			out.println("	<dd><textarea  style=\"width:600px\" name=\"adCode\" cols=\"40\" rows=\"5\" class=\"\">" + escapeHtml(al.get(1)) + "</textarea></dd>");
			out.println("");
			out.println("<dt>広告説明</dt>");
			out.println("<dd><input type=\"text\" name=\"adExplain\" value=\"" + escapeHtml(al.get(2)) + "\" style=\"width:280px\" maxlength=\"100\"></dd>");
			out.println("");
			out.println("<dt>更新日</dt>");
			out.println("<dd>" + al.get(3) + "</dd>");
			out.println("");
			out.println("");
			out.println("");
			out.println("");
			out.println("");
			out.println("");
			out.println("");
			out.println("");

			
		}
		
		out.println("</dl>");
		// The hidden name is the only key `editAdConfirm` receives.
		out.println("<input type=\"hidden\" name=\"adName\" value=\"" + escapeHtml(adName) +"\">");
		out.println("<button type=\"submit\">確認</button>");
		out.println("</form>");
		
	}

	/**
	 * Returns "" for null and replaces each of & < > " ' with its entity, e.g. `a<b"c` becomes
	 * `a&lt;b&quot;c`.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
