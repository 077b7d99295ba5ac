/*
 * Runs auction-opening checks for two categories, beauty then movie, on each GET. Both go through
 * mainExec of one shared OpenCheck2019Pack, with a start and end time logged around each. Each
 * category gets its own new list, and the last mainExec argument is 2 for both. A failure in
 * beauty skips movie, because a single try block covers both calls.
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
 * Servlet implementation class CheckPack2
 */
public class CheckPack2 extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * One instance per servlet, shared by every request this servlet handles.
	 */
	private OpenCheck2019Pack OC = new OpenCheck2019Pack();

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public CheckPack2() {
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
		    System.out.println("オークションの開催チェックスタート/pack2:" + date.toString());

			// ArrayListの宣言
			ArrayList<String> storedCatList = new ArrayList<String>();



			//ヘルス・ビューティ開催チェック
		    date = new Date();
		    System.out.println("オークションの開催チェックスタート/ヘルス・ビューティ:" + date.toString());
			aucCategory = "beauty"; //カテゴリー(英字)
			catId = "42177";// カテゴリーID
			// Replacing the list here means the list declared earlier is never passed on, so each
			// category starts from an empty list.
			storedCatList = new ArrayList<String>();
			// The final argument is 2 in both calls in this class, against 1 in CheckPack and 3 in
			// CheckPack3.
			OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 2);
		    date = new Date();
		    System.out.println("オークションの開催チェック終了/ヘルス・ビューティ:" + date.toString());


		    //映画開催チェック
		    date = new Date();
		    System.out.println("オークションの開催チェックスタート/映画:" + date.toString());
			aucCategory = "movie"; //カテゴリー(英字)
			catId = "21964";// カテゴリーID
			storedCatList = new ArrayList<String>();
			OC.mainExec(catId, aucCategory, storedCatList, catId, 0, 2);
		    date = new Date();
		    System.out.println("オークションの開催チェック終了/映画:" + date.toString());

		    // オークション開催チェック終了
		    date = new Date();
		    System.out.println("オークションの開催チェック終了/pack:" + date.toString());

		}
		catch (Exception e){
			// The exception is logged and swallowed, so the request ends normally even when movie
			// never ran.
			e.printStackTrace();
			Date date = new Date();
			System.out.println("オークションの開催チェックスタート/pack：異常終了:" + date);
		}
	}
}
