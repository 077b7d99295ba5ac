/*
 * The edited ad posted from `editAd` is shown for confirmation, and the values are posted on to
 * `editAdUpdate` as hidden fields. Before display, double quotes in the ad code are turned into
 * "@". A separate view copy has only < and > escaped. The hidden fields are escaped with the local
 * `escapeHtml`, so the browser submits back exactly the values computed here.
 */
package garsavio;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 広告編集の確認ページ
 * Parameterから受け取った内容を表示し、更新ページに渡す
 */

public class editAdConfirm extends HttpServlet {
	
	/**
	 * Only POST is handled; the form in `editAd` submits here.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		
		//文字コードを設定
		request.setCharacterEncoding("UTF-8");
		
		// parameterから広告名を取得する
		String adName = "";
		String adCode = "";
		String adCodeView = "";
		String adExplain = "";

		// parameterに広告名が入っているので、それを取得する
		if (request.getParameter("adName") != null) {
			adName = request.getParameter("adName").toString();
		} else {
			adName = "nothing";
		}
		
		if (request.getParameter("adCode") != null) {
			adCode = request.getParameter("adCode").toString();
		} else {
			// A missing code becomes the literal text "adCode", which is passed on to the update
			// like a real value.
			adCode = "adCode";
		}
		
		if (request.getParameter("adExplain") != null) {
			adExplain = request.getParameter("adExplain").toString();
		} else {
			adExplain = "nothing";
		}
		
		// adCodeの文字列内の「"」を「@」に置換し、表示用にタグをエスケープする
		adCode = adCode.replaceAll("\"", "@");
		// Only angle brackets are escaped for the view, e.g. `<a href="x">` has already become `<a
		// href=@x@>` and is shown as `&lt;a href=@x@&gt;`; ampersands stay as typed.
		adCodeView = adCode.replaceAll("<", "&lt;");
		adCodeView = adCodeView.replaceAll(">", "&gt;");
		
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
		out.println("<h1>cdn-04-backend - 広告編集確認 - " + escapeHtml(adName)  + "</h1>");
		out.println("");
		out.println("<form action=\"./editAdUpdate\" method=\"post\">");
		out.println("");
		
		out.println("<dt>広告位置名</dt>");
		out.println("<dd>" + escapeHtml(adName) + "</dd>");
		out.println("");
		
		out.println("<dt>広告コード</dt>");
		// Printed without `escapeHtml` because `adCodeView` already has its brackets escaped.
		out.println("	<dd>" + adCodeView + "</dd>");
		out.println("");
		out.println("<dt>広告説明</dt>");
		out.println("<dd>" + escapeHtml(adExplain) + "</dd>");
		out.println("");
		
		out.println("<input type=\"hidden\" name=\"adName\" value=\"" + escapeHtml(adName) +"\">");
		// The "@"-for-quote form of the code is what the update servlet receives and stores.
		out.println("<input type=\"hidden\" name=\"adCode\" value=\"" + escapeHtml(adCode) +"\">");	
		out.println("<input type=\"hidden\" name=\"adExplain\" value=\"" + escapeHtml(adExplain) +"\">");
		
		out.println("<br>");
		out.println("<button type=\"submit\">上記内容で更新</button>");
		out.println("</form>");
		
	}

	/**
	 * Returns "" for null and replaces & < > " ' with entities, the same mapping as in `editAd`.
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
