/*
 * Handles a GET by running the auction listing check for six car-related category IDs in a row,
 * all under the key "car". The same OpenCheck2017, key, list and depth 0 go to each mainExec call,
 * and only catId changes. A call starts only after the one before it returns. Two start lines are
 * printed, and a single end line follows the sixth call.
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
 * mainExec実行のための雛形
 * 開催チェックの方法　関連グッズ
 */
public class CheckCar2 extends HttpServlet {

	private static final long serialVersionUID = 1L;

	 private OpenCheck2017 OC = new OpenCheck2017();/*出品中のバージョンを変更する*/

	  
	   /**    
	    *  GETメソッドでアクセスされた場合
	    */
	    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    	try{    		    		
	    		request.setCharacterEncoding("utf-8");

	    		//出品中のカテゴリーごとのクラス呼び出し
	    		//(開催してるカテゴリーIDでチェックしてください)(開催してるカテゴリー名称)　その他、開催と継続に必要なもの
	    		ArrayList<String> storedCatList = new ArrayList<String>();
	    		Date date1 = new Date();
	    		String aucCategory="car";//繰り返しの時変数を細分化するためのカテゴリー名(英語)
	    		// The ID is held as text, so its ten digits never pass through a numeric type.
	    		String catId="2084005546";//カテゴリーID
	    		int depthCount = 0; //カテゴリ階層の深さ(最上位は0)
	    		
	    		//自動車関連グッズ
					System.out.println("オークションの開催チェックスタート/自動車関連グッズ:"+date1.toString());
	    			// Six mainExec calls run one after another on the same OC, aucCategory,
	    			// storedCatList and depthCount. Only catId changes between them.
	    			OC.mainExec(catId,aucCategory,storedCatList,catId,depthCount);
	        		date1 = new Date();
	    		// Printed before catId moves to "26308", so this line marks the start of the
	    		// second through sixth calls.
	    		System.out.println("オークションの開催チェックスタート/自動車オートバイ:"+date1.toString());
	    		catId="26308";//カテゴリーID
	    		OC.mainExec(catId,aucCategory,storedCatList,catId,depthCount);
	        		date1 = new Date();
	    		catId="2084005799";//カテゴリーID
	    		OC.mainExec(catId,aucCategory,storedCatList,catId,depthCount);
	        		date1 = new Date();
	    		catId="2084005798";//カテゴリーID
	    		OC.mainExec(catId,aucCategory,storedCatList,catId,depthCount);
	        		date1 = new Date();
	    		catId="2084005545";//カテゴリーID
	    		OC.mainExec(catId,aucCategory,storedCatList,catId,depthCount);
	        		date1 = new Date();
    		catId="26362";//カテゴリーID
	    		OC.mainExec(catId,aucCategory,storedCatList,catId,depthCount);
	        		date1 = new Date();
	    		
	    		
    		
	    		System.out.println("オークションの開催チェック終了/自動車２:"+date1.toString());
	    		
	    		
	    	}catch(Exception e){
	    		// An exception in any call skips every ID after it, and it is not rethrown.
	    		e.printStackTrace();
	    		Date date1 = new Date();
	    		System.out.println("オークションの開催チェックスタート/自動車異常終了:"+date1);
	    	}
	    	
	    }

}
