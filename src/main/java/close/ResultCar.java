/*
 * Runs the car-category result check on each GET request. It makes three back-to-back calls to
 * ResultCheckWithImage.aucCheck with the key "car", a fixed label and the requesting host. Start
 * and end log lines with current timestamps surround each call. The servlet keeps its working
 * values in instance fields shared by every request, and synchronized doGet serializes access to
 * them. An exception from any call aborts the remaining passes and is passed on as a
 * ServletException.
 */
package close;

import garsavio.ResultCheckWithImage;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultCar extends HttpServlet {
	private static final long serialVersionUID = 1L;
	String todayDate="";
	String aucCategory="";
	java.util.Date date1;
    java.text.DateFormat df;
    private ResultCheckWithImage utimg = new ResultCheckWithImage();
    public ResultCar() {
        super();
    }
    /**
     * Locking the whole method also means a slow aucCheck blocks every other GET to this servlet
     * until all three passes finish.
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            request.setCharacterEncoding("utf-8");
            df = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date1 = new java.util.Date();
            todayDate = df.format(date1);
            aucCategory = "car";
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート/自動車、オートバイ:(1/3):"+date1.toString());
            // The passes run strictly in order: pass 2 begins only after this call returns
            // normally. If it throws, passes 2 and 3 never run.
            utimg.aucCheck(aucCategory, "自動車、オートバイ", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了/自動車、オートバイ:(1/3):"+date1.toString());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート/自動車、オートバイ:(2/3):"+date1.toString());
            utimg.aucCheck(aucCategory, "自動車、オートバイ", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了/自動車、オートバイ:(2/3):"+date1.toString());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェックスタート/自動車、オートバイ:(3/3):"+date1.toString());
            utimg.aucCheck(aucCategory, "自動車、オートバイ", request.getRemoteHost());
            date1 = new java.util.Date();
            System.out.println("オークションの結果チェック終了/自動車、オートバイ:(3/3):"+date1.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Printed after the stack trace, so the failure time follows the trace in the output.
            java.util.Date date1 = new java.util.Date();
            System.out.println("オークションの結果チェック：自動車、オートバイ:異常終了："+date1);
            // 失敗を呼び出し元に返す
            throw new ServletException(e);
        }
    }
}
