/*
 * Writes a static admin page with the shared navigation menu, a search form and links to the crawl
 * servlets; it reads nothing from the request or the database. The form submits by GET to ./search
 * with a keyword and a timeRange. Each link under the crawl heading opens one Result servlet that
 * checks auction results for a category.
 */
package garsavio;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class IndexCrwalPage
 */
public class IndexCrwalPage extends HttpServlet {
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public IndexCrwalPage() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		// The charset must be set before getWriter so the Japanese text is encoded as UTF-8.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.println("");
		out.println("<title>cdn-04-backend - top page</title>");
		out.println("\t<link rel=\"stylesheet\" href=\"http://www.site-one.example/css/cdn-08.css\" media=\"ALL\">");
		out.println("");
		out.println("<h1>cdn-04-backend</h1>");
		out.println("");
		out.println("");
		// Same menu as ImageList, so a change to the sections has to be made in both servlets.
		out.println("<ul>");
		out.println("<li><a href=\"./TopicList\">ブログ記事管理</a></li>");
		out.println("<li><a href=\"./ImageList\">画像のアップロード管理</a></li>");
		out.println("<li><a href=\"./IndexAdPage\">アフィリエイト広告管理</a></li>");
		out.println("<li><a href=\"./IndexCrwalPage\">検索　＆　画像保存　クロール管理</a></li>");
		out.println("</ul>");
		out.println("");
		out.println("");
		out.println("<h2>検索　＆　画像保存</h2>");
		out.println("");
		out.println("<div id=\"search\">");
		// target _top loads the results in the full window even when this page is shown inside a
		// frame.
		out.println("\t<form action=\"./search\" method=\"get\" target=\"_top\">");
		out.println("\t\t<p>");
		// maxlength limits typed keywords to 30 characters in the browser only; the search servlet
		// receives whatever the request carries.
		out.println("\t\t<input type=\"text\" name=\"keyword\" id=\"keyword\" value=\"\" maxlength=\"30\" class=\"keyword_input\">");
		out.println("\t\t<select name=\"timeRange\" id=\"tRange\" class=\"pull_input\">");
		out.println("\t\t\t<optgroup label=\"Yahoo!オークション\">");
		// timeRange is latest by default, labelled as the last two months; the other options send
		// a four-digit year from 2019 down to 2009.
		out.println("\t\t\t<option value=\"latest\" selected>最近2ヶ月</option>");
		out.println("\t\t\t<option value=\"2019\">2019</option>");
		out.println("\t\t\t<option value=\"2018\">2018</option>");
		out.println("\t\t\t<option value=\"2017\">2017</option>");
		out.println("\t\t\t<option value=\"2016\">2016</option>");
		out.println("\t\t\t<option value=\"2015\">2015</option>");
		out.println("\t\t\t<option value=\"2014\">2014</option>");
		out.println("\t\t\t<option value=\"2013\">2013</option>");
		out.println("\t\t\t<option value=\"2012\">2012</option>");
		out.println("\t\t\t<option value=\"2011\">2011</option>");
		out.println("\t\t\t<option value=\"2010\">2010</option>");
		out.println("\t\t\t<option value=\"2009\">2009</option>");
		out.println("\t\t\t</optgroup>");
		out.println("\t\t</select>");
		out.println("\t\t<button type=\"submit\" class=\"bt_input\">検索</button></p>");
		out.println("\t</form>");
		out.println("</div>");
		out.println("");
		out.println("<h2>クロール</h2>");
		out.println("<ul>");
		// Each entry is a GET link to its servlet, so following it starts that check for its
		// category.
		out.println("<li><a href=\"./ResultHobby\">hobbyの落札結果をチェック</a></li>");
		out.println("<li><a href=\"./ResultAntique\">antiqueの落札結果をチェック</a></li>");
		out.println("<li><a href=\"./ResultLiving\">livingの落札結果をチェック</a></li>");
		out.println("<li><a href=\"./ResultOffice\">officeの落札結果をチェック</a></li>");
		out.println("<li><a href=\"./ResultPack\">packの落札結果をチェック</a></li>");
		out.println("<li><a href=\"./ResultPack2\">pack2の落札結果をチェック</a></li>");
		out.println("<li><a href=\"./ResultPack3\">pack3の落札結果をチェック</a></li>");
		out.println("<li><a href=\"\"></a></li>");
		out.println("<li><a href=\"\"></a></li>");
		out.println("<li><a href=\"\"></a></li>");
		out.println("");
		out.println("");
		out.println("");
		out.println("</ul>");
	}
}
