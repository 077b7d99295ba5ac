/*
 * Runs the auction result check for the "computer" category on each GET request. doGet records the
 * current time, then calls aucCheck on one shared ResultCheckWithImage three times in a row with
 * the same category key, Japanese label and client host. It prints a timestamped start and end
 * line around each pass. Nothing is written to the response body.
 */
package close;

import garsavio.ResultCheckWithImage;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultComputer extends HttpServlet {
    private static final long serialVersionUID = 1L;
    String todayDate = "";
    String aucCategory = "";
    //日時処理関連
    java.util.Date date1;
    DateFormat df;

    /**
     * One checker per servlet instance, reused by every request and by all three passes.
     */
    private ResultCheckWithImage utimg = new ResultCheckWithImage();

    /**
     * Because the method is synchronized, only one request at a time runs on this instance, so the
     * shared fields are not overwritten during a call.
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // An exception in any pass skips the passes after it. It is printed below and passed on
        // to the container.
        try {
            request.setCharacterEncoding("utf-8");

            // A new formatter is built on each call; the pattern yields a zero-padded date with a
            // four-digit year and a 24-hour time.
            df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date1 = new java.util.Date();
            todayDate = df.format(date1);

            //オークションのカテゴリー
            aucCategory = "computer";


            /************************************************************************
             * 落札者を決定させる必要のあるオークションの結果をチェック　コンピュータ
             ************************************************************************/
            //チェックのスタート

            date1 = new java.util.Date();
            // Log lines print Date.toString, not df, so their time format differs from todayDate.
            System.out.println("オークションの結果チェックスタート：コンピュータ:(1/3)"+date1.toString());
            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "コンピュータ", request.getRemoteHost());
            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：コンピュータ:(1/3)"+date1.toString());


            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：コンピュータ:(2/3)"+date1.toString());

            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "コンピュータ", request.getRemoteHost());

            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：コンピュータ:(2/3)"+date1.toString());



            //チェックのスタート

            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：コンピュータ:(3/3)"+date1.toString());
            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "コンピュータ", request.getRemoteHost());
            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：コンピュータ:(3/3)"+date1.toString());



        }
        catch(Exception ex){
            //例外の出力
            ex.printStackTrace();
            java.util.Date date1 = new java.util.Date();
            // A local date1 shadows the field here, so the field keeps the last time set in the
            // try block.
            System.out.println("オークションの結果チェック：コンピュータ:異常終了："+date1);
            // 失敗を呼び出し元に返す
            throw new ServletException(ex);
        }
    }
}
