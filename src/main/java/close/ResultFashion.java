/*
 * Triggers the result check for auctions in the "fashion" category when a GET request comes in.
 * doGet puts the current time into todayDate, sets the category key, then makes three back-to-back
 * aucCheck calls on the same ResultCheckWithImage. Each call passes the key, the Japanese label
 * and the requester's host. Each call sits between a start and an end console line stamped with
 * the time.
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

public class ResultFashion extends HttpServlet {
    private static final long serialVersionUID = 1L;
    /**
     * Written on every request and kept on the servlet instance, so it holds the last request's
     * formatted time.
     */
    String todayDate = "";
    String aucCategory = "";
    //日時処理関連
    java.util.Date date1;
    DateFormat df;

    /**
     * Shared across requests; the synchronized doGet keeps its calls from overlapping.
     */
    private ResultCheckWithImage utimg = new ResultCheckWithImage();

    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // A failure in one pass skips every later pass. It is printed below and passed on to the
        // container.
        try {
            request.setCharacterEncoding("utf-8");

            // SimpleDateFormat keeps internal state while formatting, so one is built per call
            // here.
            df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date1 = new java.util.Date();
            todayDate = df.format(date1);

            //オークションのカテゴリー
            aucCategory = "fashion";


            /************************************************************************
             * 落札者を決定させる必要のあるオークションの結果をチェック　ファッション
             ************************************************************************/
            //チェックのスタート

            date1 = new java.util.Date();
            // The start and end lines carry the same (1/3) tag, so the gap between their times
            // shows how long the pass took.
            System.out.println("オークションの結果チェックスタート：ファッション:(1/3):"+date1.toString());
            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "ファッション", request.getRemoteHost());
            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：ファッション:(1/3):"+date1.toString());


            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：ファッション:(2/3):"+date1.toString());

            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "ファッション", request.getRemoteHost());

            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：ファッション:(2/3):"+date1.toString());



            //チェックのスタート

            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：ファッション:(3/3):"+date1.toString());
            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "ファッション", request.getRemoteHost());
            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：ファッション:(3/3):"+date1.toString());



        }
        catch(Exception ex){
            //例外の出力
            ex.printStackTrace();
            // This timestamp marks the failure; the stack trace printed just before it names the
            // cause.
            java.util.Date date1 = new java.util.Date();
            System.out.println("オークションの結果チェック：ファッション:異常終了："+date1);
            // 失敗を呼び出し元に返す
            throw new ServletException(ex);
        }
    }
}
