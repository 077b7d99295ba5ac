/*
 * Handles a GET by running the same result check on a ResultCheckWithImage three times in a row
 * for the category key "office", passing the caller's remote host each time. A timestamped start
 * line and end line are printed around every pass. Working values sit in instance fields shared by
 * all requests. doGet is synchronized, so concurrent GETs on this servlet wait their turn rather
 * than overwrite those fields or overlap checks.
 */
package close;

import garsavio.ResultCheckWithImage;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultOffice extends HttpServlet {
	private static final long serialVersionUID = 1L;
	String todayDate = "";
	String aucCategory = "";
	Date date1;
	DateFormat df;
	/**
	 * One checker is created with the servlet and reused by all three passes and by every later
	 * request.
	 */
	private ResultCheckWithImage utimg = new ResultCheckWithImage();
	/**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

    	// Any exception ends the remaining passes. It is printed and passed on to the container,
    	// so the GET fails.
    	try {
			request.setCharacterEncoding("utf-8");
			df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			date1 = new Date();
			todayDate = df.format(date1);
			aucCategory = "office"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：事務、店舗用品:(1/3):" + date1.toString());
			// The category key, label and host are identical on all three passes; only the log tag
			// (1/3) to (3/3) changes between them.
			utimg.aucCheck(aucCategory, "事務、店舗用品", request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：事務、店舗用品:(1/3):" + date1.toString());

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：事務、店舗用品:(2/3):" + date1.toString());
			utimg.aucCheck(aucCategory, "事務、店舗用品", request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：事務、店舗用品:(2/3):" + date1.toString());

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：事務、店舗用品:(3/3):" + date1.toString());
			utimg.aucCheck(aucCategory, "事務、店舗用品", request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：事務、店舗用品:(3/3):" + date1.toString());


		} catch (Exception e) {
			e.printStackTrace();
			Date date1 = new Date();
			System.out.println("オークションの結果チェック：事務、店舗用品:異常終了：" + date1);
			// 失敗を呼び出し元に返す
			throw new ServletException(e);
		}

    }

}
