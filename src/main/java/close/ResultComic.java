/*
 * Runs the comic-category result check on each GET request. It calls ResultCheckWithImage.aucCheck
 * three times with the key "comic", a fixed label and the client's host. Each call is preceded and
 * followed by a log line with the current time and a pass counter. The category, format and date
 * values sit in instance fields overwritten every request, which is why doGet is synchronized on
 * the servlet instance. No output is written to the response, so the caller sees either an empty
 * success or the container's error status.
 */
package close;

import garsavio.ResultCheckWithImage;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultComic extends HttpServlet {
	private static final long serialVersionUID = 1L;
	String todayDate="";
	String aucCategory="";
	java.util.Date date1;
    java.text.DateFormat df;
    private ResultCheckWithImage utimg = new ResultCheckWithImage();
    public ResultComic() {
        super();
    }
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            request.setCharacterEncoding("utf-8");
            df = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date1 = new java.util.Date();
            todayDate = df.format(date1);
            // Reassigned on every request, so this field carries no value over between calls.
            aucCategory = "comic";
            date1 = new java.util.Date();
            System.out.println("オークションのコミック:(1/3)"+date1.toString());
            // Pass 1 of 3; the same three arguments are sent again in passes 2 and 3.
            utimg.aucCheck(aucCategory, "コミック", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：コミック:(1/3)"+date1.toString());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：コミック:(2/3)"+date1.toString());
            utimg.aucCheck(aucCategory, "コミック", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：コミック:(2/3)"+date1.toString());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：コミック:(3/3)"+date1.toString());
            utimg.aucCheck(aucCategory, "コミック", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：コミック:(3/3)"+date1.toString());
        } catch (Exception e) {
            // Failures are printed, then passed to the container, so the caller gets an error status.
            e.printStackTrace();
            // This local Date shadows the field of the same name, so the field keeps the time from
            // the last completed log line.
            java.util.Date date1 = new java.util.Date();
            System.out.println("オークションの結果チェック：コミック:異常終了："+date1);
            // 失敗を呼び出し元に返す
            throw new ServletException(e);
        }
    }
}
