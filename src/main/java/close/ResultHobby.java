/*
 * Runs the auction result check for the "hobby" category whenever a GET request arrives. After
 * formatting the current time and setting the category key, doGet calls aucCheck three times in
 * order on one ResultCheckWithImage held by the servlet. Each call gets the key, the Japanese
 * label for hobby and culture, and the caller's remote host. Console lines before and after every
 * pass record its timing.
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

public class ResultHobby extends HttpServlet {
    private static final long serialVersionUID = 1L;
    /**
     * Filled from df at the start of every request; the log lines do not use it.
     */
    String todayDate = "";
    String aucCategory = "";
    //日時処理関連
    java.util.Date date1;
    DateFormat df;

    /**
     * Created with the servlet and reused for every pass of every request.
     */
    private ResultCheckWithImage utimg = new ResultCheckWithImage();

    /**
     * Only one thread at a time runs this method on a given instance, because it writes instance
     * fields.
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // If any pass throws, the later passes are skipped. The exception is printed below and
        // passed on to the container.
        try {
            request.setCharacterEncoding("utf-8");

            df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date1 = new java.util.Date();
            // df and date1 are both replaced before use, so no value from an earlier request
            // reaches todayDate.
            todayDate = df.format(date1);

            //オークションのカテゴリー
            aucCategory = "hobby";


            /************************************************************************
             * 落札者を決定させる必要のあるオークションの結果をチェック　ホビー、カルチャー
             ************************************************************************/
            //チェックのスタート

            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：ホビー、カルチャー:(1/3):"+date1.toString());
            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "ホビー、カルチャー", request.getRemoteHost());
            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：ホビー、カルチャー:(1/3):"+date1.toString());


            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：ホビー、カルチャー:(2/3):"+date1.toString());

            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "ホビー、カルチャー", request.getRemoteHost());

            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：ホビー、カルチャー:(2/3):"+date1.toString());



            //チェックのスタート

            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：ホビー、カルチャー:(3/3):"+date1.toString());
            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "ホビー、カルチャー", request.getRemoteHost());
            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：ホビー、カルチャー:(3/3):"+date1.toString());



        }
        catch(Exception ex){
            //例外の出力
            ex.printStackTrace();
            java.util.Date date1 = new java.util.Date();
            System.out.println("オークションの結果チェック：ホビー、カルチャー:異常終了："+date1);
            // 失敗を呼び出し元に返す
            throw new ServletException(ex);
        }
    }
}
