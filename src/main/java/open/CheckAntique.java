/*
 * Handles a GET by running the auction listing check for the antique category, key "antique" and
 * top category ID "20000". doGet builds an empty list and a depth of 0, prints a start line, and
 * calls mainExec on the OpenCheck2019WithImage field. It then prints an end line. Any exception is
 * printed and logged but not rethrown, so the request still ends normally and nothing is written
 * to the response.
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
 * 開催チェック　アンティーク
 */
public class CheckAntique extends HttpServlet {
	private static final long serialVersionUID = 1L;
    /**
     * Both checker fields are built once for each servlet instance. doGet is not synchronized, so
     * concurrent GETs reach the same objects.
     */
    private OpenCheck2017 OC = new OpenCheck2017();/*出品中のバージョンを変更する*/
    private OpenCheck2019WithImage ut = new OpenCheck2019WithImage();

    /**
     *  GETメソッドでアクセスされた場合
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	try{
    		request.setCharacterEncoding("utf-8");

    		//出品中のカテゴリーごとのクラス呼び出し
    		//(開催してるカテゴリーIDでチェックしてください)(開催してるカテゴリー名称)　その他、開催と継続に必要なもの
    		ArrayList<String> storedCatList = new ArrayList<String>();
    		// The time is read before the start log, so that line shows when this request began.
    		Date date1 = new Date();
    		String aucCategory="antique";//繰り返しの時変数を細分化するためのカテゴリー名(英語)
    		String catId="20000";//カテゴリーID
    		int depthCount = 0; //カテゴリ階層の深さ(最上位は0)

    		//アンティーク
    		System.out.println("オークションの開催チェックスタート/アンティーク:"+date1.toString());
    		// catId is passed as both the first and the fourth argument. storedCatList starts
    		// empty and depthCount is 0.
    		ut.mainExec(catId,aucCategory,storedCatList,catId,depthCount);
    		date1 = new Date();
    		System.out.println("オークションの開催チェック終了/アンティーク:"+date1.toString());

    	}catch(Exception e){
    		// The exception stops here, so the container sees a normal return even though the
    		// check failed.
    		e.printStackTrace();
    		Date date1 = new Date();
    		System.out.println("オークションの開催チェックスタート/アンティーク異常終了:"+date1);
    	}

    }

}
