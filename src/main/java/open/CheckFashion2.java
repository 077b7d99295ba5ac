/*
 * On each GET request, runs OpenCheck2017.mainExec six times in sequence, each over a different
 * fixed auction category id, and saves everything under the "fashion" label. Timestamped progress
 * lines are printed between the calls. All six calls sit in one try block, so an exception in any
 * call skips every later category and the end line. The catch prints the trace and a failure line,
 * and no response body is written.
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
 * Servlet implementation class CheckFashion2
 */
public class CheckFashion2 extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private OpenCheck2017 OC = new OpenCheck2017();
       	
    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		
		try {
		request.setCharacterEncoding("utf-8");
		
		// One list object is passed to all six calls, so any entries an earlier call leaves in it
		// are still present for the calls that follow.
		ArrayList<String> storedCatList = new ArrayList<String>();
		
		Date date1 = new Date();
        
		String aucCategory = "fashion"; //データを保存するカテゴリを規定する。
        String catId = "2084005069"; //Yahooオークションのカテゴリを規定する。
       
        System.out.println("オークションの開催チェックスタート/ファッション2レディースバッグ:" + date1.toString()); // 簡易実行時間
        
        // Each call gets the current catId twice and 0 last. catId is reassigned just before each
        // call, so every assignment must stay directly ahead of its own call.
        OC.mainExec(catId,aucCategory,storedCatList,catId,0);
        
        date1 = new Date();
               
        catId = "2084005204"; //Yahooオークションのカテゴリを規定する。
        
        OC.mainExec(catId,aucCategory,storedCatList,catId,0);
        
        date1 = new Date();
        System.out.println("オークションの開催チェックスタート/ファッション2女性着物:" + date1.toString()); // 簡易実行時間
        
        catId = "2084006467"; //Yahooオークションのカテゴリを規定する。
        
        OC.mainExec(catId,aucCategory,storedCatList,catId,0);
         
        date1 = new Date();
        System.out.println("オークションの開催チェックスタート/メンズバッグ:" + date1.toString()); // 簡易実行時間
        
        
        //Yahooオークションのカテゴリを規定する。        
        catId = "2084061614";
        
        OC.mainExec(catId,aucCategory,storedCatList,catId,0);
        
        date1 = new Date();
        System.out.println("オークションの開催チェックスタート/和装和服:" + date1.toString()); // 簡易実行時間
        
        //Yahooオークションのカテゴリを規定する。        
        catId = "2084233229";
        
        OC.mainExec(catId,aucCategory,storedCatList,catId,0);
        
        date1 = new Date();
        
        //Yahooオークションのカテゴリを規定する。        
        catId = "2084240597";
        
        OC.mainExec(catId,aucCategory,storedCatList,catId,0);
        date1 = new Date();
        
        System.out.println("オークションの開催チェック終了/ファッション2:" + date1.toString()); // 簡易実行時間
		
		} catch(Exception e) {
			e.printStackTrace();	
			Date date1 = new Date();
			System.out.println("オークションの開催チェックスタート/ファッション："+"異常終了:" + date1); // 簡易実行時間
		}
		
	}
}
