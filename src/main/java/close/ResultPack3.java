/*
 * Runs a fixed batch of result checks whenever the servlet receives a GET. It calls `aucCheck` on
 * one shared helper 20 times, cycling the category keys ticket, food, music and sport in that
 * order for five rounds. Each call is bracketed by start and end console lines with timestamps.
 * The category and time values live in instance fields that every call overwrites, and `doGet` is
 * synchronized so that only one request runs the batch at a time. The first exception stops the
 * rest of the batch, is logged, and is rethrown to the container.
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

/**
 * The container normally keeps one instance of this servlet, so its fields are shared by every
 * request that reaches it.
 */
public class ResultPack3 extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * These fields are reassigned on each step of the batch rather than held as locals, so they
	 * carry no meaning between requests.
	 */
	String todayDate = "";
	String aucCategory = "";
	Date date1;
	DateFormat df;
	/**
	 * The helper is created once with the servlet, and the same instance serves all 20 calls of
	 * every request.
	 */
	private ResultCheckPack20090719 util = new ResultCheckPack20090719();

	/**
	 * The lock is held for the whole batch, so a second GET waits until all 20 checks of the first
	 * have finished or failed.
	 */
	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			// The request body is never read; only the caller's host is used below.
			request.setCharacterEncoding("utf-8");

			// 現在の日付取得
			df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			date1 = new Date();
			todayDate = df.format(date1);
			aucCategory = "ticket";

			// A fresh timestamp is taken right before each call, so the start and end lines
			// together show how long that single call took.
			date1 = new Date();
			System.out
					.println("オークションの結果チェックスタート：チケット、金券、宿泊予約:(1/3):"
							+ date1.toString());

			// The arguments are the category key, its display label, the constant 3 used by every
			// call in this method, and the caller's host as the container reports it.
			util.aucCheck(aucCategory, "チケット、金券、宿泊予約", 3, request
					.getRemoteHost());

			date1 = new Date();
			System.out
					.println("オークションの結果チェック終了：チケット、金券、宿泊予約:(1/3):"
							+ date1.toString());

			// The second category of the round starts only after the ticket check has returned,
			// because every call runs one after another on this thread.
			aucCategory = "food";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：食品、飲料:(1/2):"
					+ date1.toString());

			util.aucCheck(aucCategory, "食品、飲料", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：食品、飲料:(1/2):"
					+ date1.toString());

			aucCategory = "music";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：音楽:(1/3):"
					+ date1.toString());

			util.aucCheck(aucCategory, "音楽", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：音楽:(1/3):"
					+ date1.toString());

			aucCategory = "sport";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：スポーツ、レジャー:(1/3):"
					+ date1.toString());

			util.aucCheck(aucCategory, "スポーツ、レジャー", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：スポーツ、レジャー:(1/3):"
					+ date1.toString());

			// The second round repeats the same four keys in the same order; the marker in each
			// log text tells the rounds apart.
			aucCategory = "ticket";

			date1 = new Date();
			System.out
					.println("オークションの結果チェックスタート：チケット、金券、宿泊予約:(2/3):"
							+ date1.toString());

			util.aucCheck(aucCategory, "チケット、金券、宿泊予約", 3, request.getRemoteHost());

			date1 = new Date();
			System.out
					.println("オークションの結果チェック終了：チケット、金券、宿泊予約:(2/3):"
							+ date1.toString());

			aucCategory = "food";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：食品、飲料:(2/2):"
					+ date1.toString());

			util.aucCheck(aucCategory, "食品、飲料", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：食品、飲料:(2/2):"
					+ date1.toString());

			aucCategory = "music";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：音楽:(2/3):"
					+ date1.toString());

			util.aucCheck(aucCategory, "音楽", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：音楽:(2/3):"
					+ date1.toString());

			aucCategory = "sport";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：スポーツ、レジャー:(2/3):"
					+ date1.toString());

			util.aucCheck(aucCategory, "スポーツ、レジャー", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：スポーツ、レジャー:(2/3):"
					+ date1.toString());

			// The third round begins here.
			aucCategory = "ticket";

			date1 = new Date();
			System.out
					.println("オークションの結果チェックスタート：チケット、金券、宿泊予約:(3/3):"
							+ date1.toString());

			util.aucCheck(aucCategory, "チケット、金券、宿泊予約", 3, request.getRemoteHost());

			date1 = new Date();
			System.out
					.println("オークションの結果チェック終了：チケット、金券、宿泊予約:(3/3):"
							+ date1.toString());

			aucCategory = "food";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：食品、飲料:(3/2):"
					+ date1.toString());

			util.aucCheck(aucCategory, "食品、飲料", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：食品、飲料:(3/2):"
					+ date1.toString());

			aucCategory = "music";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：音楽:(3/3):"
					+ date1.toString());

			util.aucCheck(aucCategory, "音楽", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：音楽:(3/3):"
					+ date1.toString());

			aucCategory = "sport";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：スポーツ、レジャー:(3/3):"
					+ date1.toString());

			util.aucCheck(aucCategory, "スポーツ、レジャー", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：スポーツ、レジャー:(3/3):"
					+ date1.toString());

			// The fourth round begins here.
			aucCategory = "ticket";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：チケット、金券、宿泊予約:(4/3):"
					+ date1.toString());

			util.aucCheck(aucCategory, "チケット、金券、宿泊予約", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：チケット、金券、宿泊予約:(4/3):"
					+ date1.toString());

			aucCategory = "food";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：食品、飲料:(4/2):"
					+ date1.toString());

			util.aucCheck(aucCategory, "食品、飲料", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：食品、飲料:(4/2):"
					+ date1.toString());

			aucCategory = "music";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：音楽:(4/3):"
					+ date1.toString());

			util.aucCheck(aucCategory, "音楽", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：音楽:(4/3):"
					+ date1.toString());

			aucCategory = "sport";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：スポーツ、レジャー:(4/3):"
					+ date1.toString());

			util.aucCheck(aucCategory, "スポーツ、レジャー", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：スポーツ、レジャー:(4/3):"
					+ date1.toString());

			// The fifth and last round begins here.
			aucCategory = "ticket";

			date1 = new Date();
			System.out
					.println("オークションの結果チェックスタート：チケット、金券、宿泊予約:(5/3):"
							+ date1.toString());

			util.aucCheck(aucCategory, "チケット、金券、宿泊予約", 3, request.getRemoteHost());

			date1 = new Date();
			System.out
					.println("オークションの結果チェック終了：チケット、金券、宿泊予約:(5/3):"
							+ date1.toString());

			aucCategory = "food";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：食品、飲料:(5/2):"
					+ date1.toString());

			util.aucCheck(aucCategory, "食品、飲料", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：食品、飲料:(5/2):"
					+ date1.toString());

			aucCategory = "music";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：音楽:(5/3):"
					+ date1.toString());

			util.aucCheck(aucCategory, "音楽", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：音楽:(5/3):"
					+ date1.toString());

			aucCategory = "sport";

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：スポーツ、レジャー:(5/3):"
					+ date1.toString());

			// This is the 20th and final check. If it returns, `doGet` ends without writing
			// anything, so the response the container sends has no body.
			util.aucCheck(aucCategory, "スポーツ、レジャー", 3, request.getRemoteHost());

			date1 = new Date();
			System.out.println("オークションの結果チェック終了：スポーツ、レジャー:(5/3):"
					+ date1.toString());
		} catch (Exception e) {
			// A failure is logged to the console and passed to the container, so the caller gets
			// an error status.
			e.printStackTrace();
			// This local variable hides the field, and it is printed with `Date.toString` instead
			// of the pattern above. An exception at, say, the food call of round two means none of
			// the later checks run.
			Date date1 = new Date();
			System.out.println("オークションの結果チェック：異常終了pack：" + date1);
			// 失敗を呼び出し元に返す
			throw new ServletException(e);
		}
	}
}
