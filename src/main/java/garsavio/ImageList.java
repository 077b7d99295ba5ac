/*
 * Renders the admin page listing uploaded images. It reads every row of the img table, newest
 * imgId first, and writes one table row per image with a thumbnail, file name, public URL, update
 * date and delete link. The delete link sends the file name as imgName to ImageDelete, which
 * removes the file and the row and redirects back here.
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
 * Servlet implementation class ImageList
 */
public class ImageList extends HttpServlet {
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public ImageList() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		//画像管理データテーブルから情報取得
		toolb.ExecSql esv = new toolb.ExecSql();
		String sqlStr = "select imgName,imgUpdateDate from img order by imgId desc";
		ArrayList<ArrayList<String>> imgList = new ArrayList<ArrayList<String>>();
		Iterator<ArrayList<String>> it=null;

		// Each inner list is one row, read below as the name at index 0 and the update date at
		// index 1, following the select column order.
		imgList = esv.get2ColGateway(sqlStr);
		
		response.setContentType("text/html");
		// The charset must be set before getWriter so that the Japanese labels are written as
		// UTF-8.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.println("");
		out.println("<title>cdn-04-backend - top page</title>");
		out.println("");
		out.println("\t<link rel=\"stylesheet\" href=\"http://www.site-one.example/css/cdn-08.css\" media=\"ALL\">");
		out.println("<h1>cdn-04-backend</h1>");
		out.println("");
		out.println("");
		out.println("<ul>");
		// Same navigation menu as IndexCrwalPage; the links are relative, so they resolve against
		// this servlet's path.
		out.println("<li><a href=\"./TopicList\">ブログ記事管理</a></li>");
		out.println("<li><a href=\"./ImageList\">画像のアップロード管理</a></li>");
		out.println("<li><a href=\"./IndexAdPage\">アフィリエイト広告管理</a></li>");
		out.println("<li><a href=\"./IndexCrwalPage\">検索　＆　画像保存　クロール管理</a></li>");
		out.println("</ul>");
		out.println("");
		out.println("<hr>");
		out.println("");
		out.println("<ul>");
		out.println("<li><a href=\"./ImageUpload\">画像のアップロード</a></li>");
		out.println("<li><a href=\"./ImageList\">登録済み画像の一覧</a></li>");
		out.println("</ul>");
		out.println("");
		out.println("<hr>");
		out.println("");
		out.println("<h2>アップロード済み画像一覧</h2>");
		it=imgList.iterator();

		out.println("");
		out.println("<table>");
		out.println("<tr>");
		out.println("<th>画像</th>");
		out.println("<th>画像ファイル名</th>");
		out.println("<th>画像URL</th>");
		out.println("<th>更新日</th>");
		out.println("<th>編集</th>");
		out.println("</tr>");
		// With no rows, only the header row is printed.
		while(it.hasNext()) {
			ArrayList<String> al = it.next();
			out.println("<tr>");
			// The image URL is the fixed image host path plus the stored file name, so img must
			// hold the bare file name as uploaded.
			out.println("<td><img src=\"http://image.site-one.example/abrl-img/"+al.get(0)+"\" width=\"200\" height=\"100\"></td>");
			out.println("<td>"+al.get(0)+"</td>");
			out.println("<td>http://image.site-one.example/abrl-img/"+al.get(0)+"</td>");
			out.println("<td>"+al.get(1)+"</td>");
			// imgName is the parameter ImageDelete reads, and the delete runs on a plain GET of
			// this link.
			out.println("<td><a href=\"./ImageDelete?imgName="+al.get(0)+"\">削除</a></td>");
			out.println("</tr>");
		}
		out.println("</table>");
		out.println("");
		out.println("");
		out.println("");
		out.println("");
		out.println("");
		out.println("");
		out.println("");
		out.println("");
		out.println("");
		out.println("");
		out.println("");
		out.println("");
		out.println("");
		out.println("");
	}
}
