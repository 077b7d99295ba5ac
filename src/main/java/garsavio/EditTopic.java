/*
 * Renders the edit form for one topic on GET. It reads the id query parameter and loads seven
 * columns of that topic, but only when the id is all digits. It then prints an HTML form
 * pre-filled with those values that posts to EditTopicConfirm. A missing or non-numeric id, or an
 * id with no row, still shows the form with empty fields. The id goes back as hidden field tId,
 * which the confirm and update steps read to know which row to change.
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

import static toolb.CommonHtml.escapeHtml;

public class EditTopic extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Must run before the first getParameter call, or it has no effect on decoding.
		request.setCharacterEncoding("UTF-8");

		//パラメータの取得
		String tId = "";

		if (request.getParameter("id") != null) {
			tId = (request.getParameter("id")).toString();
		}else{
			// The placeholder "nothing" fails the digit check below, so no query runs and the word
			// appears in the heading and the hidden field.
			tId = "nothing";
		}

		String tTitle = "";
		String tText = "";
		String tImageUrl = "";
		String tSummary = "";
		String tAdCode = "";
		String tTag = "";
		String tState = "";


		//SQLで情報を取得
		String sqlStr = "";
		toolb.ExecSql esl = new toolb.ExecSql();


		ArrayList<ArrayList<String>> topicInfo = new ArrayList<ArrayList<String>> ();
		Iterator<ArrayList<String>> it = null;

		// The string is built for every id but is sent only when the check below passes: "42"
		// runs, while "42a", "nothing" or an empty value from "?id=" do not, because \d+ needs at
		// least one digit and nothing else.
		sqlStr =
				"select tTitle,tText,tImageUrl,tSummary,tAdCode,tTag,tState from topic where tId = "
				+ tId;

		if (tId.matches("\\d+")) {
			topicInfo = esl.getTopicInfo(sqlStr);
		}

		// With no rows all fields stay empty strings; with several rows the loop keeps the last
		// one.
		it = topicInfo.iterator();

		while(it.hasNext()){

			ArrayList<String> al = it.next();

			// Indexes 0 to 6 follow the column order of the select list above, so a change to that
			// list must be mirrored here.
			tTitle = al.get(0);
			tText = al.get(1);
			tImageUrl = al.get(2);
			tSummary = al.get(3);
			tAdCode = al.get(4);
			tTag = al.get(5);
			tState = al.get(6);

		}//end while

		//出力用htmlを作る

		response.setContentType("text/html");
		// The encoding is set before getWriter is called, which it must be for the writer to use
		// UTF-8.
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
		out.println("");
		out.println("<ul>");
		out.println("<li><a href=\"./TopicList\">トピック一覧</a></li>");
		out.println("</ul>");
		out.println("");
		out.println("<hr>");
		out.println("<h3>トピックの編集：id = " + escapeHtml(tId) + "</h3>");
		out.println("<form action=\"./EditTopicConfirm\" method=\"post\" accept-charset=\"UTF-8\">");
		out.println("<dl>");
		out.println("");
		out.println("<dt>タイトル</dt>");
		out.println("<dd><input type=\"text\" name=\"tTitle\" value=\"" + escapeHtml(tTitle) + "\" style=\"width:600px\" maxlength=\"100\"></dd>");
		out.println("");
		out.println("");
		out.println("<dt>トピック画像URL</dt>");
		out.println("<dd><input type=\"text\" name=\"tImageUrl\" value=\"" + escapeHtml(tImageUrl) + "\" style=\"width:600px\" maxlength=\"100\"></dd>");
		out.println("");
		out.println("");
		out.println("<dt>記事本文</dt>");
		out.println("<dd><textarea  style=\"width:600px\" name=\"tText\" cols=\"40\" rows=\"15\" class=\"\">" + escapeHtml(tText) + "</textarea></dd>");
		out.println("");
		out.println("<dt>概要（100文字ほど）</dt>");
		out.println("<dd><textarea  style=\"width:600px\" name=\"tSummary\" cols=\"40\" rows=\"5\" class=\"\">" + escapeHtml(tSummary) + "</textarea></dd>");
		out.println("");
		out.println("<dt>個別アフィリエイトURL</dt>");
		out.println("<dd><textarea  style=\"width:600px\" name=\"tAdCode\" cols=\"40\" rows=\"10\" class=\"\">" + escapeHtml(tAdCode) + "</textarea></dd>");
		out.println("");
		out.println("<dt>タグ</dt>");
		out.println("<dd><input type=\"text\" name=\"tTag\" value=\"" + escapeHtml(tTag) + "\" style=\"width:600px\" maxlength=\"100\"></dd>");
		out.println("");
		out.println("");
		out.println("<dt>記事の状態</dt>");
		out.println("<dd>");
		out.println("<select name=\"tState\" id=\"view\">");

		// Only the exact string "0" preselects the draft option; any other value, including the
		// empty string left when no row was found, preselects value 1.
		if(tState.equals("0")){
			out.println("<option value=\"0\" title=\"all\" selected>下書き（非公開）</option>");
			out.println("<option value=\"1\" title=\"all\">公開</option>");
		}else{
			out.println("<option value=\"0\" title=\"all\">下書き（非公開）</option>");
			out.println("<option value=\"1\" title=\"all\" selected>公開</option>");
		}
		out.println("</select>");
		out.println("</dd>");
		out.println("");
		out.println("</dl>");
		out.println("<br>");
		out.println("<button type=\"submit\">確認</button>");
		// The confirm step reads the parameter name tId, not id, so the name here must stay in
		// step with it.
		out.println("<input type=\"hidden\" name=\"tId\" value=\"" + escapeHtml(tId) + "\">");
		out.println("</form>");
		out.println("</html>");
	}

}
