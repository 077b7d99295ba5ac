/*
 * On each GET request, asks the shared OpenCheck2017 instance for the total count under three
 * fixed auction category ids, one after another, and prints each count. It then inserts the three
 * counts as one row of aucCountTable through a fresh ExecSql. Any exception from these steps is
 * caught: the stack trace and a failure line are printed, no error status is set and no response
 * body is written.
 */
package open;

import garsavio.ExecSql;
import garsavio.OpenCheck2017;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class CheckCurrentAuctions
 */
public class CheckCurrentAuctions extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
	/**
	 * Built once per servlet instance; a servlet container normally serves many requests with one
	 * instance, so concurrent GETs call this same object.
	 */
	private OpenCheck2017 OC = new OpenCheck2017();
    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		
		try {
		request.setCharacterEncoding("utf-8");
		
		Date date1 = new Date();
		ExecSql esl = new ExecSql();
		String catId = "26318"; //Yahooオークションのカテゴリを規定する。
		
		int carCount = 0;
		int computerCount = 0;
		int electronicsCount = 0;
		
		
		System.out.println("オークションの開催数チェックスタート/自動車:" + date1.toString()); // 簡易実行時間
        
		date1 = new Date();
        catId = "26318"; //Yahooオークションのカテゴリを規定する。
        carCount = OC.getTotalNums(catId);
        System.out.println("自動車:" + carCount);
        
        catId =  "2084193568"; //Yahooオークションのカテゴリを規定する。
        computerCount = OC.getTotalNums(catId);
        System.out.println("自動車:" + computerCount);
        
        catId = "23632";
        electronicsCount = OC.getTotalNums(catId);
       
        System.out.println("家電:"+ electronicsCount);
        
        // The counts are ints, so the statement holds three plain numeric literals, and cDate is
        // set by the database's now() rather than by date1.
        String sql = "insert into aucCountTable(cCar,cComputer,cElectronics,cDate) values(" + carCount + "," + computerCount + "," + electronicsCount + ","+ "now());" ;
        esl.executeSql(sql);
        
        System.out.println("オークションの開催数チェック終了/自動車:" + date1.toString()); // 簡易実行時間
        
		} catch(Exception e) {
			e.printStackTrace();	
			Date date1 = new Date();
			System.out.println("オークションの開催チェックスタート/自動車異常終了:" + date1.toString()); // 簡易実行時間
		}
	}

}
