/*
 * Runs the book-category result check on each GET request. It calls ResultCheckWithImage.aucCheck
 * three times in sequence with the key "book", a fixed label and the client's host. A timestamped
 * log line is printed before and after each pass. doGet is synchronized because the date, format
 * and category fields live on the servlet instance and are rewritten each request. A failure in
 * any pass skips the rest, logs a failure line and is rethrown wrapped in ServletException.
 */
package close;

import garsavio.ResultCheckWithImage;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultBook extends HttpServlet {
    private static final long serialVersionUID = 1L;
	String todayDate="";
	String aucCategory="";
	java.util.Date date1;
    java.text.DateFormat df;
    private ResultCheckWithImage utimg = new ResultCheckWithImage();
    public ResultBook() {
        super();
    }
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            request.setCharacterEncoding("utf-8");
            // A new SimpleDateFormat is built per request and stored in the field. The formatted
            // start time is kept in todayDate.
            df = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date1 = new java.util.Date();
            todayDate = df.format(date1);
            aucCategory = "book";
            date1 = new java.util.Date();
            System.out.println("オークションの本雑誌:(1/3)"+date1.toString());
            // The key "book" and the label stay the same across all three passes; only the client
            // host is re-read each time.
            utimg.aucCheck(aucCategory, "本雑誌", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：本雑誌:(1/3)"+date1.toString());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：本雑誌:(2/3)"+date1.toString());
            utimg.aucCheck(aucCategory, "本雑誌", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：本雑誌:(2/3)"+date1.toString());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：本雑誌:(3/3)"+date1.toString());
            utimg.aucCheck(aucCategory, "本雑誌", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：本雑誌:(3/3)"+date1.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // A fresh local Date is taken here, so the failure line shows when the error was
            // caught rather than when the last pass began.
            java.util.Date date1 = new java.util.Date();
            System.out.println("オークションの結果チェック：本雑誌:異常終了："+date1);
            // 失敗を呼び出し元に返す
            throw new ServletException(e);
        }
    }
}
