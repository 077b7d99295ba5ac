/*
 * Runs a fixed series of auction result checks on each GET request, calling one shared checker per
 * category and logging a timestamp before and after each call. The order is beauty, movie,
 * computer, electronics, then beauty and movie twice more, eight calls in all. Each call passes
 * the category key, its display label, the number 2 and the client's host. Because doGet is
 * synchronized, concurrent requests to one servlet instance run one after another and never
 * interleave writes to the shared fields.
 */
package close;

import garsavio.ResultCheckPack20090719;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultPack2 extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Instance fields like these are shared by all requests to this servlet instance and stay
	 * consistent only because doGet holds the instance lock.
	 */
	String todayDate = "";
	String aucCategory = "";
	Date date1;
	DateFormat df;
	/**
	 * One checker is created with the servlet and reused by every request.
	 */
	private ResultCheckPack20090719 util = new ResultCheckPack20090719();

	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// Any exception stops every check still to come in this request. The catch logs it and
		// passes it on, so the caller gets an error status.
		try {
			request.setCharacterEncoding("utf-8");
			// SimpleDateFormat keeps internal state, so holding it in a field works only because
			// the method's lock stops two requests from using it at once.
			df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			date1 = new Date();
			todayDate = df.format(date1);
			this.aucCategory = "beauty";
			date1 = new Date();
			System.out.println("オークションの結果チェックスタート:ビューティー、ヘルスケア:(1/2):" + date1.toString());
			// The key just stored in the field goes with its display label, and the Date taken
			// before and after the call gives the log its start and end times.
			util.aucCheck(this.aucCategory, "ビューティー、ヘルスケア", 2, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了:ビューティー、ヘルスケア:(1/2):" + date1.toString());

			this.aucCategory = "movie";
			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：映画、ビデオ:(1/3):" + date1.toString());
			util.aucCheck(this.aucCategory, "映画、ビデオ", 2, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：映画、ビデオ:(1/3):" + date1.toString());

			this.aucCategory = "computer";
			date1 = new Date();
			System.out.println("オークションの結果チェックスタート/コンピュータ:(2/3):" + date1.toString());
			util.aucCheck(this.aucCategory, "コンピュータ", 2, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了/コンピュータ:(2/3):" + date1.toString());

			this.aucCategory = "electronics";
			date1 = new Date();
			System.out.println("オークションの結果チェックスタート/家電、AV、カメラ:(2/3):" + date1.toString());
			util.aucCheck(this.aucCategory, "家電、AV、カメラ", 2, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：家電、AV、カメラ:(2/3):" + date1.toString());

			// The beauty and movie checks run again after computer and electronics, and a failure
			// in any call skips all the calls after it.
			this.aucCategory = "beauty";
			date1 = new Date();
			System.out.println("オークションの結果チェックスタート:ビューティー、ヘルスケア:(2/2):" + date1.toString());
			util.aucCheck(this.aucCategory, "ビューティー、ヘルスケア", 2, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了:ビューティー、ヘルスケア:(2/2):" + date1.toString());

			this.aucCategory = "movie";
			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：映画、ビデオ:(2/3):" + date1.toString());
			util.aucCheck(this.aucCategory, "映画、ビデオ", 2, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：映画、ビデオ:(2/3):" + date1.toString());

			this.aucCategory = "beauty";
			date1 = new Date();
			System.out.println("オークションの結果チェックスタート:ビューティー、ヘルスケア:(3/2):" + date1.toString());
			util.aucCheck(this.aucCategory, "ビューティー、ヘルスケア", 2, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了:ビューティー、ヘルスケア:(3/2):" + date1.toString());

			this.aucCategory = "movie";
			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：映画、ビデオ:(3/3):" + date1.toString());
			util.aucCheck(this.aucCategory, "映画、ビデオ", 2, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：映画、ビデオ:(3/3):" + date1.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// This local Date shadows the field, so logging a failure leaves the field's last
			// value unchanged.
			Date date1 = new Date();
			System.out.println("オークションの結果チェック：異常終了pack：" + date1);
			// 失敗を呼び出し元に返す
			throw new ServletException(e);
		}
	}
}
