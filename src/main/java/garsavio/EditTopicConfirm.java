/*
 * Echoes a posted topic edit for confirmation and stores nothing itself. It reads eight form
 * fields and puts a placeholder in for any that is missing. It replaces quote characters in the
 * body and ad code, prints every value as text, then re-posts them all as hidden inputs to
 * EditTopicUpdated. Those hidden inputs are the only way the values reach the update step. A field
 * added to the edit form therefore has to be added both to the display list and to the hidden list
 * here.
 */
package garsavio;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static toolb.CommonHtml.escapeHtml;

public class EditTopicConfirm extends HttpServlet {

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Runs before the first getParameter call so the posted body is decoded as UTF-8.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");

		//パラメータの取得
		String tId = "";

		if (request.getParameter("tId") != null) {
			tId = (request.getParameter("tId")).toString();
		}else{
			// A missing tId becomes "nothing" and is carried forward unchanged to the update step.
			tId = "nothing";
		}


		String tTitle = "";
		String tText = "";
		String tImageUrl = "";
		String tSummary= "";
		String tAdCode = "";
		String tTag = "";
		String tState = "";

		if (request.getParameter("tTitle") != null) {
			tTitle = (request.getParameter("tTitle")).toString();
		}else{
			tTitle = "nothing";
		}

		if (request.getParameter("tText") != null) {
			tText = (request.getParameter("tText")).toString();
		}else{
			// Unlike the other fields, a missing body defaults to the literal "tText", and that
			// text still passes through the quote replacement below.
			tText = "tText";
		}
		// Neither quote character is special in a regex, so each one becomes @: for example say
		// "hi" becomes say @hi@. Because this runs before both the display and the hidden field,
		// the @ form is what the update step stores. Title, summary and tag keep their quotes.
		tText= tText.replaceAll("\"", "@");
		tText= tText.replaceAll("'", "@");


		if (request.getParameter("tImageUrl") != null) {
			tImageUrl = (request.getParameter("tImageUrl")).toString();
		}else{
			tImageUrl = "nothing";
		}


		if (request.getParameter("tSummary") != null) {
			tSummary= (request.getParameter("tSummary")).toString();
		}else{
			tSummary= "nothing";
		}

		if (request.getParameter("tAdCode") != null) {
			tAdCode = (request.getParameter("tAdCode")).toString();
		}else{
			tAdCode = "nothing";
		}
		// Same replacement as the body: every double or single quote in the ad code becomes @
		// before it is shown or re-posted.
		tAdCode= tAdCode.replaceAll("\"", "@");
		tAdCode= tAdCode.replaceAll("'", "@");

		if (request.getParameter("tTag") != null) {
			tTag = (request.getParameter("tTag")).toString();
		}else{
			tTag = "nothing";
		}

		if (request.getParameter("tState") != null) {
			tState = (request.getParameter("tState")).toString();
		}else{
			tState = "nothing";
		}

		response.setContentType("text/html");
		response.setCharacterEncoding("UTF-8");

		PrintWriter out = response.getWriter();

		out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">");
		out.println("");
		out.println("<html dir=\"ltr\" lang=\"ja\">");
		out.println("");
		out.println("<head>");
		out.println("	<title>cdn-09</title>");
		out.println("	<meta http-equiv=\"CONTENT-TYPE\" content=\"text/html; charset=UTF-8\">");
		out.println("	<meta http-equiv=\"CONTENT-STYLE-TYPE\" content=\"text/css\">");
		out.println("	<link rel=\"stylesheet\" href=\"http://assets.example/css/cdn-08.css\" media=\"ALL\">");
		out.println("</head>");
		out.println("<h1>cdn-04-backend</h1>");
		out.println("");
		out.println("<ul>");
		out.println("<li><a href=\"./TopicList\">トピック一覧</a></li>");
		out.println("</ul>");
		out.println("<hr>");

		//コンテンツ部//
		out.println("<div id=\"content\">");
		out.println("<h3>トピックの編集内容確認</h3>");
		out.println("<form action=\"./EditTopicUpdated\" method=\"post\">");
		out.println("<dl>");
		out.println("");
		out.println("<dt>タイトル</dt>");
		out.println("<dd>" + escapeHtml(tTitle) + "</dd>");
		out.println("");
		out.println("");
		out.println("<dt>トピック画像URL</dt>");
		out.println("<dd>" + escapeHtml(tImageUrl) + "</dd>");
		out.println("");
		out.println("");
		out.println("<dt>記事本文</dt>");
		out.println("<dd>" + escapeHtml(tText) + "</dd>");
		out.println("");
		out.println("<dt>概要（100文字ほど）</dt>");
		out.println("<dd>" + escapeHtml(tSummary)+ "</dd>");
		out.println("");
		out.println("<dt>個別アフィリエイトURL</dt>");
		out.println("<dd>" + escapeHtml(tAdCode) + "</dd>");
		out.println("");
		out.println("<dt>タグ</dt>");
		out.println("<dd>" + escapeHtml(tTag) + "</dd>");
		out.println("");
		out.println("");
		out.println("<dt>記事の状態</dt>");
		// The state is shown as its raw value, for example 0 or 1, not as the option label from
		// the edit form.
		out.println("<dd>" + escapeHtml(tState) + "</dd><dd>");
		out.println("</dd>");
		out.println("");
		out.println("</dl>");
		out.println("<br>");
		out.println("<button type=\"submit\">上記内容で更新</button>");
		// The names below must match the parameters EditTopicUpdated reads; the update sees the
		// values exactly as re-posted here.
		out.println("<input type=\"hidden\" name=\"tId\" value=\"" + escapeHtml(tId) + "\">");
		out.println("<input type=\"hidden\" name=\"tTitle\" value=\"" + escapeHtml(tTitle) + "\">");
		out.println("<input type=\"hidden\" name=\"tImageUrl\" value=\"" + escapeHtml(tImageUrl) + "\">");
		out.println("<input type=\"hidden\" name=\"tText\" value=\"" + escapeHtml(tText) + "\">");
		out.println("<input type=\"hidden\" name=\"tSummary\" value=\"" + escapeHtml(tSummary) + "\">");
		out.println("<input type=\"hidden\" name=\"tAdCode\" value=\"" + escapeHtml(tAdCode) + "\">");
		out.println("<input type=\"hidden\" name=\"tState\" value=\"" + escapeHtml(tState) + "\">");
		out.println("<input type=\"hidden\" name=\"tTag\" value=\"" + escapeHtml(tTag) + "\">");
		out.println("</form>");
		out.println("</div>");


		out.println("</html>");
	}

}
