/*
 * Runs the antique-category result check on each GET request by calling
 * ResultCheckWithImage.aucCheck three times in a row. Each call gets the category key, a fixed
 * label and the requesting client's host. Each pass is bracketed by start and end log lines with a
 * fresh timestamp and a counter out of three. The fields are reassigned per request and the one
 * utimg instance is reused, so doGet is synchronized. Nothing is written to the response body, and
 * an exception ends the run early and reaches the container as a ServletException.
 */
package close;

import garsavio.ResultCheckWithImage;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultAntique extends HttpServlet {
	private static final long serialVersionUID = 1L;
	String todayDate="";
	String aucCategory="";
	java.util.Date date1;
    java.text.DateFormat df;
    private ResultCheckWithImage utimg = new ResultCheckWithImage();
    public ResultAntique() {
        super();
    }
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            request.setCharacterEncoding("utf-8");
            df = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date1 = new java.util.Date();
            todayDate = df.format(date1);
            aucCategory = "antique";
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート/アンティーク、コレクション:(1/3):"+date1.toString());
            // getRemoteHost returns the client's host name, or its IP address when the name is not
            // resolved. It is read again for every pass.
            utimg.aucCheck(aucCategory, "アンティーク、コレクション", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了/アンティーク、コレクション:(1/3):"+date1.toString());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート/アンティーク、コレクション:(2/3):"+date1.toString());
            utimg.aucCheck(aucCategory, "アンティーク、コレクション", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了/アンティーク、コレクション:(2/3):"+date1.toString());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート/アンティーク、コレクション:(3/3):"+date1.toString());
            utimg.aucCheck(aucCategory, "アンティーク、コレクション", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了/アンティーク、コレクション:(3/3):"+date1.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // This local Date shadows the field, so the failure timestamp leaves the field's last
            // value untouched.
            java.util.Date date1 = new java.util.Date();
            System.out.println("オークションの結果チェック：アンティーク:異常終了："+date1);
            // 失敗を呼び出し元に返す
            throw new ServletException(e);
        }
    }
}
