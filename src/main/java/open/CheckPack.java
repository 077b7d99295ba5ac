/*
 * Runs a fixed sequence of auction-opening checks over seven categories on each GET. Each English
 * category name and category ID goes to mainExec of one shared OpenCheck2019Pack. Calls run one
 * after another in the order written, and a timestamped console line follows each one. Every
 * category starts with a fresh empty list except accessory, which receives the list the comic call
 * used. One try block covers the whole sequence, so an exception from any call skips every
 * category after it.
 */
package open;

import garsavio.OpenCheck2019Pack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class CheckPack
 */
public class CheckPack extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Created once per servlet instance and reused by every request that instance handles, so
	 * overlapping GETs call mainExec on the same object.
	 */
	private OpenCheck2019Pack OC = new OpenCheck2019Pack();

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public CheckPack() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {
			Date date = new Date();

			String aucCategory = null; // カテゴリー
			String catId = null; // カテゴリーID

			// リクエストクラスの文字コードを設定
			request.setCharacterEncoding("utf-8");

			// The date is reassigned before each log line so that every message shows the time at
			// that moment rather than the start time.
			date = new Date();
		    System.out.println("オークションの開催チェックスタート/pack:" + date.toString());

			// ArrayListの宣言
			ArrayList<String> storedCatList = new ArrayList<String>();

			//チャリティー開催チェック

		    date = new Date();

			aucCategory = "charity"; //カテゴリー(英字)
			catId = "2084217893";// カテゴリーID
			storedCatList = new ArrayList<String>();

			// The category ID is passed twice, followed by 0 and 1; the final argument is 1 in
			// every call in this class, while CheckPack2 passes 2 and CheckPack3 passes 3.
			OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 1);
		    date = new Date();
		    System.out.println("チャリティー:開催チェック完了:" + date.toString());

			//ペット、生き物開催チェック
			aucCategory = "pet"; //カテゴリー(英字)
			catId = "2084055844";// カテゴリーID
			// A new list per category keeps whatever the previous call left in its list out of
			// this call.
			storedCatList = new ArrayList<String>();
			OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 1);
		    date = new Date();
		    System.out.println("ペット、生き物:開催チェック完了:" + date.toString());

			//花、園芸開催チェック
			aucCategory = "flower"; //カテゴリー(英字)
			catId = "26086";// カテゴリーID
			storedCatList = new ArrayList<String>();
			OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 1);
		    date = new Date();
		    System.out.println("花、園芸:開催チェック完了:" + date.toString());

		    //ベビー用品
		    aucCategory = "baby"; //カテゴリー(英字)
			catId = "24202";// カテゴリーID
			storedCatList = new ArrayList<String>();
			OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 1);
		    date = new Date();
		    System.out.println("ベビー用品:開催チェック完了:" + date.toString());

			//タレントグッズ
		    aucCategory = "talent"; //カテゴリー(英字)
			catId = "2084032594";// カテゴリーID
			storedCatList = new ArrayList<String>();

			OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 1);
		    date = new Date();
		    System.out.println("タレントグッズ:開催チェック完了:" + date.toString());

			//コミック、アニメグッズ
		    aucCategory = "comic"; //カテゴリー(英字)
			catId = "20060";// カテゴリーID
			storedCatList = new ArrayList<String>();
			OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 1);
		    date = new Date();
		    System.out.println("コミック、アニメグッズ:開催チェック完了:" + date.toString());

		    date = new Date();
		    System.out.println("オークションの開催チェックスタート/アクセサリー:" + date.toString());

		    //アクセサリーのチェック(前回のリストを引き継ぐ)
		    aucCategory = "accessory"; //カテゴリー(英字)
			catId = "23140";// カテゴリーID
			// No new list is made here, so accessory receives the same list object the comic call
			// used, with whatever that call left in it; inserting a reset or reordering the
			// categories changes what accessory sees.
			OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 1);

			date = new Date();
		    System.out.println("オークションの開催チェック終了/アクセサリー:" + date.toString());

		    date = new Date();
		    System.out.println("オークションの開催チェック終了/pack:" + date.toString());

		}
		catch (Exception e){
			// The exception is printed and logged but not rethrown, so doGet returns normally and
			// the skipped categories are not retried.
			e.printStackTrace();
			Date date = new Date();
			System.out.println("オークションの開催チェックスタート/pack：異常終了:" + date);
		}
	}
}
