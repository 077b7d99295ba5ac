/*
 * Runs the adult-category result check on each GET request. It records the start time, sets the
 * category key, then calls ResultCheckAdult.aucCheck three times in a row with the same key and
 * label. Each call is wrapped in start and end log lines. All three passes go through the one util
 * instance and reuse the instance fields, so doGet is synchronized. Any exception stops the
 * remaining passes and is rethrown as a ServletException.
 */
package close;

import garsavio.ResultCheckAdult;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultAdult extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Reassigned on every request to the start time in the yyyy/MM/dd HH:mm:ss pattern built in
	 * doGet.
	 */
	String todayDate="";
	String aucCategory="";
	java.util.Date date1;
    java.text.DateFormat df;
    private ResultCheckAdult util = new ResultCheckAdult();
    public ResultAdult() {
        super();
    }
    /**
     * synchronized locks this servlet instance, so a second request waits until all three passes
     * of the first have returned. Without it, concurrent requests would overwrite date1, df and
     * todayDate mid-run.
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        try {
            request.setCharacterEncoding("utf-8");
            df = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date1 = new java.util.Date();
            todayDate = df.format(date1);
            aucCategory = "adult";
            System.out.println("オークションの結果チェックスタート/アダルト:(1/3):"+date1.toString());
            // Pass 1 of 3; pass 2 starts only after this call returns, so the log lines show each
            // pass's own duration.
            util.aucCheck(aucCategory, "アダルト");
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了/アダルト:(1/3):"+date1.toString());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート/アダルト:(2/3):"+date1.toString());
            util.aucCheck(aucCategory, "アダルト");
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了/アダルト:(2/3):"+date1.toString());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート/アダルト:(3/3):"+date1.toString());
            util.aucCheck(aucCategory, "アダルト");
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了/アダルト:(3/3):"+date1.toString());
        } catch (Exception e) {
            e.printStackTrace();
            java.util.Date date1 = new java.util.Date();
            System.out.println("オークションの結果チェック：アダルト:異常終了："+date1);
            // 失敗を呼び出し元に返す
            throw new ServletException(e);
        }
    }
}
