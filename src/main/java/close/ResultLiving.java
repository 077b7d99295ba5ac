/*
 * Runs the auction result check for the "living" category on each GET request. The method stamps
 * the current time, sets the category key, and then calls aucCheck three times on the servlet's
 * shared ResultCheckWithImage. Every call uses the key, the Japanese label for home and interior,
 * and the requesting host. Each pass is framed by a start and an end console line with the time.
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

public class ResultLiving extends HttpServlet {
    private static final long serialVersionUID = 1L;
    String todayDate = "";
    String aucCategory = "";
    //日時処理関連
    java.util.Date date1;
    /**
     * Set to a new SimpleDateFormat on every request rather than created once.
     */
    DateFormat df;

    private ResultCheckWithImage utimg = new ResultCheckWithImage();

    /**
     * synchronized serializes requests on this instance. A long aucCheck pass therefore holds up
     * any other request to this servlet until all three passes finish.
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // An exception in one pass skips the rest. It is printed below and passed on to the
        // container.
        try {
            // Called first so that it comes before any read of request parameters.
            request.setCharacterEncoding("utf-8");

            df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date1 = new java.util.Date();
            todayDate = df.format(date1);

            //オークションのカテゴリー
            aucCategory = "living";


            /************************************************************************
             * 落札者を決定させる必要のあるオークションの結果をチェック　住まい、インテリア
             ************************************************************************/
            //チェックのスタート

            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：住まい、インテリア:(1/3):"+date1.toString());
            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "住まい、インテリア", request.getRemoteHost());
            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：住まい、インテリア:(1/3):"+date1.toString());


            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：住まい、インテリア:(2/3):"+date1.toString());

            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "住まい、インテリア", request.getRemoteHost());

            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：住まい、インテリア:(2/3):"+date1.toString());



            //チェックのスタート

            date1 = new java.util.Date();
            // Third and final pass; when it returns, doGet ends with an empty response.
            System.out.println("オークションの結果チェックスタート：住まい、インテリア:(3/3):"+date1.toString());
            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "住まい、インテリア", request.getRemoteHost());
            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：住まい、インテリア:(3/3):"+date1.toString());



        }
        catch(Exception ex){
            //例外の出力
            ex.printStackTrace();
            java.util.Date date1 = new java.util.Date();
            // Uses a local date1 rather than the field, so the field keeps the time of the last
            // log line from the try block.
            System.out.println("オークションの結果チェック：住まい、インテリア:異常終了："+date1);
            // 失敗を呼び出し元に返す
            throw new ServletException(ex);
        }
    }
}
