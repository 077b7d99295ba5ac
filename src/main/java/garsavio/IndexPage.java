/*
 * Serves the backend's top page on GET as a bare HTML fragment: a title, a stylesheet link, a
 * heading, and a list of relative links to the topic, image, affiliate-ad and crawl management
 * servlets.
 */
package garsavio;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IndexPage extends HttpServlet {

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        
        // The content type and charset are set before getWriter is called, so the writer encodes
        // the Japanese link labels as UTF-8.
        response.setContentType("text/html");
        response.setCharacterEncoding("UTF-8");
        
        PrintWriter out = response.getWriter();
        
        out.println("");
        out.println("<title>cdn-04-backend - top page</title>");
        out.println("");
        out.println("\t<link rel=\"stylesheet\" href=\"http://static.example/css/cdn-08.css\" media=\"ALL\">");
        out.println("<h1>cdn-04-backend</h1>");
        out.println("");

        out.println("");
        out.println("<ul>");
        // The links are relative, so they resolve against the path this servlet is mapped under.
        out.println("<li><a href=\"./TopicList\">ブログ記事管理</a></li>");
        out.println("<li><a href=\"./ImageList\">画像のアップロード管理</a></li>");
        out.println("<li><a href=\"./IndexAdPage\">アフィリエイト広告管理</a></li>");
        out.println("<li><a href=\"./IndexCrwalPage\">検索　＆　画像保存　クロール管理</a></li>");
        out.println("</ul>");
        
        out.println("");
        
    }
    
}
