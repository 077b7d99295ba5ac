/*
 * Runs a single auction-opening check on each GET for the toy category with ID 25464, through
 * mainExec of an OpenCheck2017 instance, logging the time before and after. No CheckPack servlet
 * includes this category, so this servlet is the only one here that checks it.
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
 * Servlet implementation class CheckToy
 */
public class CheckToy extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private OpenCheck2017 OC = new OpenCheck2017();

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public CheckToy() {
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
			String aucCategory = "toy"; //カテゴリー
			String catId = "25464"; //カテゴリーID
		    System.out.println("オークションの開催チェックスタート/おもちゃ、ゲーム:" + date.toString());

			// A new empty list is passed on each request, since the list is created inside doGet.
			OC.mainExec(catId, aucCategory, storedCatList, catId, 0);

			date = new Date();
		    System.out.println("オークションの開催チェック終了/おもちゃ、ゲーム:" + date.toString());
		}
		catch (Exception e){
			// The exception is printed and an abnormal-end line is logged; nothing propagates to
			// the container.
			e.printStackTrace();

			Date date = new Date();
			System.out.println("オークションの開催チェックスタート/おもちゃ、ゲーム：異常終了:" + date);
		}
	}
}
