/*
 * Runs a single auction-opening check on each GET for the ticket category with ID 2084043920,
 * through mainExec of an OpenCheck2017 instance, logging start and end times. CheckPack3 checks
 * the same category ID through OpenCheck2019Pack, which takes an extra final argument.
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
 * Servlet implementation class CheckTicket
 */
public class CheckTicket extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private OpenCheck2017 OC = new OpenCheck2017();

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public CheckTicket() {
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
			String aucCategory = "ticket"; //カテゴリー
			String catId = "2084043920"; //カテゴリーID
		    System.out.println("オークションの開催チェックスタート/チケット、金券、宿泊予約:" + date.toString());

			// The list is new and empty for each request, since it is declared inside doGet.
			OC.mainExec(catId, aucCategory, storedCatList, catId, 0);

			date = new Date();
		    System.out.println("オークションの開催チェック終了/チケット、金券、宿泊予約:" + date.toString());
		}
		catch (Exception e){
			// The failure is printed and logged with an abnormal-end line, and doGet returns
			// without rethrowing.
			e.printStackTrace();

			Date date = new Date();
			System.out.println("オークションの開催チェックスタート/チケット、金券、宿泊予約：異常終了:" + date);
		}
	}
}
