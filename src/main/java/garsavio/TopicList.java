/*
 * The backend top page is served for GET, with a navigation menu and a table of every topic,
 * highest `tId` first. Rows come from `toolb.ExecSql.getTopicList` as lists of five strings in the
 * selected column order. Title and image URL pass through `CommonHtml.escapeHtml`, while id and
 * update date are printed as returned. Each row ends with an edit link to `EditTopic` carrying the
 * topic id.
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

/**
 * 構造
 * ・新規作成ページに跳ぶボタン
 * ・トピック一覧から編集ページへのリンク
 */

public class TopicList extends HttpServlet {

	// GETでリクエストされたときの処理
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

			// レスポンスに出力をするクラスを作成したり、
			// レスポンスの形式を設定したりする。
			response.setContentType("text/html");
			// The encoding must be set before `getWriter` is called, because the writer's charset
			// is fixed when it is created.
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();

			// 表示するデータ.
			out.println("");
			out.println("<title>cdn-04-backend - top page</title>");
			out.println("");
			out
					.println("	<link rel=\"stylesheet\" href=\"http://cdn-project.net/css/cdn-08.css\" media=\"ALL\">");
			out.println("<h1>cdn-04-backend</h1>");
			out.println("");
			out.println("");
			out.println("<ul>");
			out
			.println("<li><a href=\"./TopicList\">ブログ記事管理</a></li>");
			out
					.println("<li><a href=\"./ImageList\">画像のアップロード管理</a></li>");
			out
					.println("<li><a href=\"./IndexAdPage\">アフィリエイト広告管理</a></li>");
			out
			.println("<li><a href=\"./IndexCrwalPage\">検索　＆　画像保存　クロール管理</a></li>");
			out.println("</ul>");
			out.println("");
			out.println("<hr>");
			out.println("<h3>トピックの管理</h3>");
			out.println("");
			out.println("<ul>");
			out
					.println("<li><a href=\"./NewTopic\">新規作成</a></li>");
			out
					.println("<li><a href=\"./TopicList\">トピック一覧</a></li>");
			out.println("</ul>");
			out.println("");
			out.println("<hr>");
			out.println("<h3>トピック一覧</h3>");
			
			//ブログ記事の情報をDBから取得
			toolb.ExecSql esv = new toolb.ExecSql();
			
			// トピックDB取得用SQL文
			String sqlStr = "select tId,tTitle,tState,tUpdateDate,tImageUrl from topic order by tId desc";
			
			//return用のリスト
			ArrayList<ArrayList<String>> topicList = new ArrayList<ArrayList<String>>();
			
			//iterator宣言
			Iterator<ArrayList<String>> it = null;
			
			//トピックのDB取得を実行
			topicList = esv.getTopicList(sqlStr);	
			
			//Iteratorに変換
			it = topicList.iterator();
			
			// Six header cells, matching the six cells written per row below, including the edit
			// link column.
			out.println("<table>");
			out.println("<tr>");
			out.println("<th>ID</th>");
			out.println("<th>記事画像</th>");
			out.println("<th>記事タイトル</th>");
			out.println("<th>公開の状態</th>");
			out.println("<th>更新日</th>");
			out.println("<th>管理</th>");
			out.println("</tr>");
			// 将所有内容都显示，这里是显示正文的地方
			while(it.hasNext()) {
				
				// Index 4 is the image URL even though it is the last column, so the image cell
				// reads it out of order to show it second.
				ArrayList<String> al = it.next();
				
				//0...Id , 1...Title , 2...State , 3...updateDate , 4...ImageUrl
				
				out.println("");
				
				// Each row prints id, image at a fixed 200×150 size, title, state, update date and
				// edit link, in that order.
				out.println("<tr>");
				
				//Idを格納
				out.println("<td>" + al.get(0) + "</td>");
				
				//画像を配置
				out.println("<td><img src=\"" + escapeHtml(al.get(4)) + "\" width=\""
								+ 200 + "\" height=\"" + 150
								+ "\"></td>");
				
				//Titleを配置
				out.println("<td>" + escapeHtml(al.get(1)) + "</td>");
				
				//Stateを読み込んで、フォントの色を変更する処理
					if(al.get(2).equals("1")) {
						// Only the exact string "1" counts as public; any other value shows as
						// private, and a null state would throw here.
						out.println("<td style=\"color:lime;font-weight:bold\">公開</td>");	
					} else {
						//State = 0
						out.println("<td style=\"color:red;font-weight:bold\">非公開</td>");
			        }
					
					//更新日を配置
				out.println("<td>" + al.get(3) + "</td>");
				
				//編集ボタンの処理
				out.println("<td><a href=\"./EditTopic?id="+ al.get(0) + "\">編集</a></td>");
				out.println("</tr>");
				out.println("");
				
			}
			
			out.println("</table>");
			
	}
}
