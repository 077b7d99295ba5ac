/*
 * Runs a single auction-opening check on each GET for the sport category with ID 24698, through
 * mainExec of an OpenCheck2017 instance, logging the time before and after. The call takes five
 * arguments, one fewer than the OpenCheck2019Pack calls in the CheckPack servlets, and starts from
 * an empty list.
 */
package open;

import garsavio.OpenCheck2017;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class CheckSport
 */
public class CheckSport extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private OpenCheck2017 OC = new OpenCheck2017();

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public CheckSport() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {
			// リクエストクラスの文字コードを設定
			request.setCharacterEncoding("utf-8");

		    // ArrayListの宣言
		    ArrayList<String> storedCatList = new ArrayList<String>();

			Date date = new Date();
			String aucCategory = "sport"; //カテゴリー
			String catId = "24698"; //カテゴリーID
		    System.out.println("オークションの開催チェックスタート/スポーツ、レジャー:" + date.toString());

			OC.mainExec(catId, aucCategory, storedCatList, catId, 0);

			date = new Date();
		    System.out.println("オークションの開催チェック終了/スポーツ、レジャー:" + date.toString());
		}
		catch (Exception e){
			// The exception is printed and an abnormal-end line is logged; nothing is rethrown, so
			// the request returns normally.
			e.printStackTrace();

			Date date = new Date();
			System.out.println("オークションの開催チェックスタート/スポーツ、レジャー：異常終了:" + date);
		}
	}
}
