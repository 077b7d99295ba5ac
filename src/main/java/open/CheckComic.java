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
 * 開催チェック コミック
 */
public class CheckComic extends HttpServlet {
	private static final long serialVersionUID = 1L;

    /**
     * One OpenCheck2017 instance is created with the servlet and shared by every request.
     */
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
    		String aucCategory="comic";//繰り返しの時変数を細分化するためのカテゴリー名(英語)
    		String catId="20060";//カテゴリーID
    		int depthCount = 0; //カテゴリ階層の深さ(最上位は0)


    		//コミック
        		System.out.println("オークションの開催チェックスタート/コミック:"+date1.toString());
    			// catId is passed as both the first and the fourth argument. storedCatList starts
    			// empty and depthCount is 0 for this category.
    			OC.mainExec(catId,aucCategory,storedCatList,catId,depthCount);
        		date1 = new Date();
        		System.out.println("オークションの開催チェック終了/コミック:"+date1.toString());


    	}catch(Exception e){
    		// Failures are only printed. No exception reaches the container, so the request ends
    		// without an error status.
    		e.printStackTrace();
    		Date date1 = new Date();
    		System.out.println("オークションの開催チェックスタート/コミック：異常終了:"+date1);
    	}
    	
    }

}
