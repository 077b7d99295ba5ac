package open;

import garsavio.OpenCheckAdult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * mainExec実行のための雛形
 * 開催チェック　アダルト
 */
public class CheckAdult extends HttpServlet {
  /**
   * This category uses OpenCheckAdult instead of the OpenCheck2017 used by most other categories.
   * One instance is shared by all requests.
   */
  private OpenCheckAdult OC = new OpenCheckAdult();/*アダルトを変更*/
 
   
   /**    
    *  GETメソッドでアクセスされた場合
    */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	try{    		    		
    		request.setCharacterEncoding("utf-8");

    		//出品中のカテゴリーごとのクラス呼び出し
    		//(開催してるカテゴリーIDでチェックしてください)(開催してるカテゴリー名称)　その他、開催と継続に必要なもの
    		ArrayList<String> storedCatList = new ArrayList<String>();
    		String aucCategory="adult";//繰り返しの時変数を細分化するためのカテゴリー名(英語)
    		String catId="26146";//カテゴリーID
    		int depthCount = 0; //カテゴリ階層の深さ(最上位は0)
    		Date date1 = new Date();

    		//アダルト
    		System.out.println("オークションの開催チェックスタート/アダルト:"+date1.toString());
    		// catId is passed as both the first and the fourth argument. storedCatList is empty
    		// and depthCount is 0 on every call.
    		OC.mainExec(catId,aucCategory,storedCatList,catId,depthCount);
    		date1 = new Date();
    		System.out.println("オークションの開催チェック終了/アダルト:"+date1.toString());
    		
    	}catch(Exception e){
    		// Failures are only printed. No exception reaches the container, so the request ends
    		// without an error status.
    		e.printStackTrace();
    		Date date1 = new Date();
    		System.out.println("オークションの開催チェックスタート/アクセサリー異常終了:"+date1);
    	}
    	
    }

}
