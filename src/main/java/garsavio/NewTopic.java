/*
 * Renders an empty form for a new topic on GET and posts it to NewTopicConfirm, which shows the
 * values back and forwards them to NewTopicPosted for the insert. The input names tTitle,
 * tImageUrl, tText, tSummary, tAdCode, tTag and tState are the parameter names both later servlets
 * read, so renaming one here means renaming it in both. Nothing is read from the request or stored
 * by this servlet.
 */
package garsavio;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NewTopic extends HttpServlet {

    public void doGet(HttpServletRequest request,
      HttpServletResponse response) throws ServletException, IOException {
      
      // No request parameters are read here, so this request encoding has no effect on what this
      // page outputs.
      request.setCharacterEncoding("UTF-8");
      response.setCharacterEncoding("UTF-8");
      
      response.setContentType("text/html");
      
      response.setCharacterEncoding("UTF-8");
      
      //出力の準備  
        
        PrintWriter out = response.getWriter();
      
        // The page declares UTF-8 both in the response header and in the meta tag below, matching
        // the accept-charset of the form.
        out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">");
        out.println("");
        out.println("<html dir=\"ltr\" lang=\"ja\">");
        out.println("");
        out.println("<head>");
        out.println("\t<title>cdn-09</title>");
        out.println("\t<meta http-equiv=\"CONTENT-TYPE\" content=\"text/html; charset=UTF-8\">");
        out.println("\t<meta http-equiv=\"CONTENT-STYLE-TYPE\" content=\"text/css\">");
        out.println("\t<link rel=\"stylesheet\" href=\"http://static.example/css/cdn-08.css\" media=\"ALL\">");
        out.println("</head>");        
        
        out.println("<h1>cdn-04-backend</h1>");
        out.println("");

        out.println("");
        out.println("<ul>");
        out.println("<li><a href=\"./TopicList\">トピック一覧</a></li>");
        out.println("</ul>");
        
        out.println("");
        out.println("<hr>");
        
        // 入力フォーム（確認画面へPOSTする）
        out.println("<h3>トピックの新規作成</h3>");
        // accept-charset makes the browser submit in UTF-8, which is the encoding NewTopicConfirm
        // sets on its request before reading parameters.
        out.println("<form " + 
        "action=\"./NewTopicConfirm\" method=\"post\" accept-charset=\"UTF-8\">");

        out.println("<dl>");
        out.println("");
        out.println("<dt>タイトル</dt>");
        // maxlength limits only what the browser accepts; the textareas below have no limit, and
        // the later servlets do not check lengths.
        out.println("<dd><input type=\"text\" name=\"tTitle\" value=\"\" style=\"width:600px\" maxlength=\"100\"></dd>");
        out.println("");
        out.println("");
        out.println("<dt>トピック画像URL</dt>");
        out.println("<dd><input type=\"text\" name=\"tImageUrl\" value=\"\" style=\"width:600px\" maxlength=\"100\"></dd>");
        out.println("");
        out.println("");
        out.println("<dt>記事本文</dt>");
        // The body text passes through NewTopicConfirm, which replaces each double quote with "@",
        // so quotes typed here are stored as "@".
        out.println("<dd><textarea  style=\"width:600px\" name=\"tText\" cols=\"40\" rows=\"15\" class=\"\"></textarea></dd>");
        out.println("");
        out.println("<dt>概要（100文字ほど）</dt>");
        out.println("<dd><textarea  style=\"width:600px\" name=\"tSummary\" cols=\"40\" rows=\"5\" class=\"\"></textarea></dd>");
        out.println("");
        out.println("<dt>個別アフィリエイトURL</dt>");
        out.println("<dd><textarea  style=\"width:600px\" name=\"tAdCode\" cols=\"40\" rows=\"10\" class=\"\"></textarea></dd>");
        out.println("");
        out.println("<dt>タグ</dt>");
        out.println("<dd><input type=\"text\" name=\"tTag\" value=\"\" style=\"width:600px\" maxlength=\"100\"></dd>");
        out.println("");
        out.println("");
        out.println("<dt>記事の状態</dt>");
        out.println("<dd>");
        // The option values 0 and 1 reach NewTopicPosted, which inserts tState into SQL as a bare
        // number and skips the insert when the value is not an integer, so any new option must
        // keep a numeric value.
        out.println("<select name=\"tState\" id=\"view\">");
        out.println("<option value=\"0\" title=\"all\" selected>下書き（非公開）</option>");
        out.println("<option value=\"1\" title=\"all\">公開</option>");
        out.println("</select>");
        out.println("</dd>");
        out.println("");
        out.println("</dl>");
        out.println("<br>");
        out.println("<button type=\"submit\">確認</button>");
        
        out.println("</form>");
        
        out.println("</html>");
        
    }
    
}
