/*
 * On each GET request, runs OpenCheck2019WithImage.mainExec once over one fixed auction category
 * and saves the results under the label "office", printing a start and an end timestamp around the
 * call. Any exception is caught, its trace printed and a failure line logged, and no response body
 * is written.
 */
package open;

import garsavio.OpenCheck2017;
import garsavio.OpenCheck2019WithImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class CheckOffice
 */
public class CheckOffice extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private OpenCheck2017 OC = new OpenCheck2017();
	/**
	 * This instance, not OC, is the one doGet calls.
	 */
	private OpenCheck2019WithImage ut = new OpenCheck2019WithImage();
	/**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		
		try {
		request.setCharacterEncoding("utf-8");
		
		// A new empty list is made per request, so nothing left in it by one request reaches the
		// next.
		ArrayList<String> storedCatList = new ArrayList<String>();
		
		Date date1 = new Date();
        
		String aucCategory = "office"; //データを保存するカテゴリを規定する。
        String catId = "22896"; //Yahooオークションのカテゴリを規定する。
        
        System.out.println("オークションの開催チェックスタート/事務、店舗用品:" + date1.toString()); // 簡易実行時間
        
        // The same catId goes in as both the first and the fourth argument, with 0 as the last.
        ut.mainExec(catId,aucCategory,storedCatList,catId,0);
        
		date1 = new Date();
		System.out.println("オークションの開催チェック終了/事務、店舗用品:" + date1.toString()); // 簡易実行時間
		} catch(Exception e) {
			e.printStackTrace();	
			Date date1 = new Date();
			System.out.println("オークションの開催チェックスタート/事務、店舗用品："+"異常終了:" + date1); // 簡易実行時間
		}
		
	}
}
