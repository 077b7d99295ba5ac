/*
 * Handles a GET by running the toy and game auction result check three times in a row. Each pass
 * calls aucCheck on one shared ResultCheckWithImage with the category key "toy", its Japanese
 * label and the caller's host, and a start line and an end line are printed around each call. The
 * fields hold values for each request on the one servlet instance. doGet is synchronized, so only
 * one request at a time runs the passes and rewrites those fields.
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

/**
 * 結果チェック　おもちゃ、ゲーム
 */
public class ResultToy extends HttpServlet {
	private static final long serialVersionUID = 1L;
/**
 * Set on every request and kept between requests. Only synchronized doGet writes it, so requests
 * do not interleave their writes.
 */
String todayDate = "";//今日の秒単位
String aucCategory= "";//カテゴリー名(英語)
Date date1;//時間取得用
DateFormat df;//基準時間フォーマット用

//ResultCheckクラス
private ResultCheckWithImage utimg = new ResultCheckWithImage();

/**
 *  GETメソッドでアクセスされた場合
 */
public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

	//文字化け対応
		try {
		request.setCharacterEncoding("utf-8");
		//日付チェック用現在時間取得
		df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		date1 = new Date();
		// The pattern gives a 19-character timestamp to the second, built from date1 just above.
		todayDate = df.format(date1);

		//カテゴリーごとのクラス呼び出し---------

//おもちゃ_ゲーム
aucCategory = "toy";
{
	//1回目チェック
	date1 = new Date();
	System.out.println("オークションの結果チェックスタート："+"おもちゃ、ゲーム:(1/3)"+date1.toString());
	// All three passes make the same call with the same arguments; only the numbers in the log
	// text differ. A pass starts only after the one before it returns.
	utimg.aucCheck(aucCategory,"おもちゃ、ゲーム", request.getRemoteHost());
	date1 = new Date();
	System.out.println("オークションの結果チェック終了："+"おもちゃ、ゲーム:(1/3)"+date1.toString());
	//2回目チェック
	date1 = new Date();
	System.out.println("オークションの結果チェックスタート："+"おもちゃ、ゲーム:(2/3)"+date1.toString());
	utimg.aucCheck(aucCategory,"おもちゃ、ゲーム", request.getRemoteHost());
	date1 = new Date();
	System.out.println("オークションの結果チェック終了："+"おもちゃ、ゲーム:(2/3)"+date1.toString());
	//3回目チェック
	date1 = new Date();
	System.out.println("オークションの結果チェックスタート："+"おもちゃ、ゲーム:(3/3)"+date1.toString());
	utimg.aucCheck(aucCategory,"おもちゃ、ゲーム", request.getRemoteHost());
	date1 = new Date();
	System.out.println("オークションの結果チェック終了："+"おもちゃ、ゲーム:(3/3)"+date1.toString());

}

		} catch (Exception e) {
			// An exception in any pass skips the passes after it. It is printed here and passed
			// to the container.
			e.printStackTrace();
			// This local date1 hides the field, so logging the failure leaves the field unchanged.
			Date date1 = new Date();
			System.out.println("オークションの結果チェック："+"おもちゃ、ゲーム:"+"異常終了："+date1);
			// 失敗を呼び出し元に返す
			throw new ServletException(e);
		}
}
}
