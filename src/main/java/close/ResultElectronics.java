/*
 * Handles a GET request by running the auction result check for the "electronics" category three
 * times. Each pass calls aucCheck on the servlet's single ResultCheckWithImage with the category
 * key, the Japanese label and the client's host name. Each pass is wrapped by timestamped console
 * lines tagged 1/3 to 3/3. A pass starts only after the one before it returns, and the response is
 * left empty.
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

public class ResultElectronics extends HttpServlet {
    private static final long serialVersionUID = 1L;
    String todayDate = "";
    String aucCategory = "";
    //日時処理関連
    java.util.Date date1;
    /**
     * Created anew inside doGet on every request, before it formats todayDate.
     */
    DateFormat df;

    private ResultCheckWithImage utimg = new ResultCheckWithImage();

    /**
     * Declared synchronized, so calls on this servlet instance queue up and never use date1, df or
     * utimg at the same moment.
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // Any exception stops the remaining passes. It is logged below and passed on to the
        // container.
        try {
            // Affects only how parameters or a body would be decoded, so it must come before any
            // of them is read.
            request.setCharacterEncoding("utf-8");

            df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date1 = new java.util.Date();
            todayDate = df.format(date1);

            //オークションのカテゴリー
            aucCategory = "electronics";


            /************************************************************************
             * 落札者を決定させる必要のあるオークションの結果をチェック　家電
             ************************************************************************/
            //チェックのスタート

            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：家電:(1/3)"+date1.toString());
            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "家電", request.getRemoteHost());
            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：家電:(1/3)"+date1.toString());


            date1 = new java.util.Date();
            // The second pass gets the same arguments as the first, since aucCheck receives no
            // pass number.
            System.out.println("オークションの結果チェックスタート：家電:(2/3)"+date1.toString());

            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "家電", request.getRemoteHost());

            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：家電:(2/3)"+date1.toString());



            //チェックのスタート

            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート：家電:(3/3)"+date1.toString());
            //時間が経過したオークションの結果チェック
            utimg.aucCheck(aucCategory, "家電", request.getRemoteHost());
            //チェックの終了
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了：家電:(3/3)"+date1.toString());



        }
        catch(Exception ex){
            //例外の出力
            ex.printStackTrace();
            // Shadows the field date1, which still holds the last time set before the failure.
            java.util.Date date1 = new java.util.Date();
            System.out.println("オークションの結果チェック：家電:異常終了："+date1);
            // 失敗を呼び出し元に返す
            throw new ServletException(ex);
        }
    }
}
