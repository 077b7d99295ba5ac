/*
 * Runs auction-opening checks for four categories on each GET: ticket, food, music and sport, in
 * that order. Each goes through mainExec of one shared OpenCheck2019Pack, with 3 as the last
 * argument. Start and end times are logged around every category. Ticket uses the list declared at
 * the top of the try block, and each later category gets a fresh one, so no call sees entries left
 * by another. A single try block means an exception in any category skips all that follow.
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
 * Servlet implementation class CheckPack3
 */
public class CheckPack3 extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every request handled by this servlet instance.
	 */
	private OpenCheck2019Pack OC = new OpenCheck2019Pack();

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public CheckPack3() {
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

			date = new Date();
		    System.out.println("オークションの開催チェックスタート/pack3:" + date.toString());

			// ArrayListの宣言
			ArrayList<String> storedCatList = new ArrayList<String>();

			date = new Date();
		    System.out.println("オークションの開催チェックスタート/チケット、金券:" + date.toString());

		    // チケット、金券開催チェック
		    aucCategory = "ticket"; //カテゴリー(英字)
		   	catId = "2084043920";// カテゴリーID

		   	// The list declared above is still empty here, so ticket starts from an empty list
		   	// just like the later categories.
		   	OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 3);

		   	date = new Date();
		    System.out.println("オークションの開催チェック終了/チケット、金券:" + date.toString());

		   	date = new Date();
		    System.out.println("オークションの開催チェックスタート/食品:" + date.toString());

		   	// 食品開催チェック
		   	aucCategory = "food"; //カテゴリー(英字)
		   	catId = "23976";// カテゴリーID
		   	// A fresh list keeps anything the ticket call left in its list away from food.
		   	storedCatList = new ArrayList<String>();

		   	OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 3);

		   	date = new Date();
		    System.out.println("オークションの開催チェック終了/食品:" + date.toString());

		   	date = new Date();
		    System.out.println("オークションの開催チェックスタート/音楽:" + date.toString());

		   	//音楽開催チェック
		   	aucCategory = "music"; //カテゴリー(英字)
		   	catId = "22152";// カテゴリーID
		   	storedCatList = new ArrayList<String>();
		   	OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 3);

		   	date = new Date();
		    System.out.println("オークションの開催チェック終了/音楽:" + date.toString());

		   	date = new Date();
		    System.out.println("オークションの開催チェックスタート/スポーツ、レジャー:" + date.toString());

			//スポーツ、レジャー開催チェック
			aucCategory = "sport"; //カテゴリー(英字)
			catId = "24698";// カテゴリーID
			storedCatList = new ArrayList<String>();
			// Sport here goes through OpenCheck2019Pack with a sixth argument of 3, while
			// CheckSport checks the same category ID through OpenCheck2017 with five arguments.
			OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 3);

			date = new Date();
		    System.out.println("オークションの開催チェック終了/スポーツ、レジャー:" + date.toString());

		    date = new Date();
		    System.out.println("オークションの開催チェック終了/pack:" + date.toString());

		}
		catch (Exception e){
			// Logged and swallowed; any categories after the failing one are not run for this
			// request.
			e.printStackTrace();
			Date date = new Date();
			System.out.println("オークションの開催チェックスタート/pack：異常終了:" + date);
		}
	}
}
