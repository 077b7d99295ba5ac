/*
 * Renders the search error page. It rebuilds the keyword from the raw parameter, picks a message
 * from errorNum, and wraps the message in the shared head, search header and closing tags from
 * CommonHtml. Any errorNum other than "2", including a missing one, shows the unsearchable-keyword
 * message.
 */
package garsavio;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import toolb.CommonHtml;

/**
 * 検索のエラーページ (/error)。Search からリダイレクトされる。
 * errorNum=1: 検索できないキーワード errorNum=2: 検索の失敗
 */
public class SearchError extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    CommonHtml commonHtml = new CommonHtml();

    public void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException
    {
        String keyword = "";
        String message = "キーワードが短すぎるか、検索できないキーワードです。";

        // Search と同じく UTF-8 として読み直す
        if (request.getParameter("keyword") != null)
        {
            // Takes the decoded value's characters as ISO-8859-1 bytes and decodes those bytes as
            // UTF-8. This recovers a multibyte keyword that was read one byte per character.
            keyword = new String(request.getParameter("keyword").getBytes("iso-8859-1"), "UTF-8");
        }

        // Putting the constant first avoids a NullPointerException when errorNum is absent.
        if ("2".equals(request.getParameter("errorNum")))
        {
            message = "検索に失敗しました。時間をおいて、もう一度検索してください。";
        }

        response.setContentType("text/html");
        response.setCharacterEncoding("UTF-8");
        final PrintWriter out = response.getWriter();

        out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">");
        out.println("<html lang=\"ja\">");
        // The keyword is passed unescaped because outputHead escapes it itself.
        commonHtml.outputHead(out, keyword, new String(request.getRequestURL()), "error", "エラー");
        out.println("<body id=\"PAGE_TOP\">");
        // "latest" preselects the recent-two-months option in the search form.
        commonHtml.outputHeaderSearch(out, keyword, "latest");
        out.println("<div id=\"content\">");
        out.println("<p class=\"error\">" + message + "</p>");
        out.println("</div>");
        commonHtml.outputBodyBottom(out);
    }
}
