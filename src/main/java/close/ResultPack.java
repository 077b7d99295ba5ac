/*
 * Handles a GET by walking a fixed list of auction categories through
 * ResultCheckPack20090719.aucCheck, sixteen checks in all. The order is charity, accessory, pet,
 * flower and baby, repeated for three rounds, then one more accessory pass. Before each check the
 * category key is written to the aucCategory field and passed with a display label, the literal 1
 * and the caller's remote host. Start and end timestamps bracket every check on standard output.
 * doGet is synchronized, so requests run one at a time over the shared fields and checker.
 */
package close;

import garsavio.ResultCheckPack20090719;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultPack extends HttpServlet {
	private static final long serialVersionUID = 1L;
	String todayDate = "";
	String aucCategory = "";
	Date date1;
	DateFormat df;
	/**
	 * A single checker is created with the servlet and used for all sixteen checks and for every
	 * later request.
	 */
	private ResultCheckPack20090719 util = new ResultCheckPack20090719();
	/**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

    	// The checks run strictly one after another. An exception in any of them skips every later
    	// check, including the later rounds, and is logged and passed to the container.
    	try {
			request.setCharacterEncoding("utf-8");
			// The formatter is rebuilt on each request and only feeds todayDate, which is written
			// here and not passed to any check.
			df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			date1 = new Date();
			todayDate = df.format(date1);
			// The first round starts with charity; the second and third rounds start again with
			// charity in the same five-category order.
			aucCategory = "charity"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：チャリティー:" + date1.toString());
			// The label argument is the category's display name and differs from the key; the 1 is
			// the same for all sixteen calls in this method.
			util.aucCheck(aucCategory,"チャリティー", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：チャリティー:" + date1.toString());

			// Each key must be assigned before its call because the call reads aucCategory at that
			// moment; moving or dropping an assignment would check the previous category under the
			// new label.
			aucCategory = "accessory"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート/アクセサリー:(1/3):" + date1.toString());
			util.aucCheck(aucCategory,"アクセサリー", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了/アクセサリー:(1/3):" + date1.toString());

			aucCategory = "pet"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：ペット、生き物:" + date1.toString());
			util.aucCheck(aucCategory,"ペット、生き物", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：ペット、生き物:" + date1.toString());

			aucCategory = "flower"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：花、園芸:" + date1.toString());
			util.aucCheck(aucCategory,"花、園芸", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：花、園芸:" + date1.toString());

			aucCategory = "baby"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：ベビー用品:" + date1.toString());
			util.aucCheck(aucCategory,"ベビー用品", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：ベビー用品:" + date1.toString());

			// The second round uses the same arguments as the first, so each category is checked
			// again after the other four have run.
			aucCategory = "charity"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：チャリティー:" + date1.toString());
			util.aucCheck(aucCategory,"チャリティー", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：チャリティー:" + date1.toString());

			aucCategory = "accessory"; //オークションを特定する

			date1 = new Date();
			// The accessory log lines carry the tag (1/3) in every round, so only their timestamps
			// tell the four accessory passes apart.
			System.out.println("オークションの結果チェックスタート/アクセサリー:(1/3):" + date1.toString());
			util.aucCheck(aucCategory,"アクセサリー", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了/アクセサリー:(1/3):" + date1.toString());

			aucCategory = "pet"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：ペット、生き物:" + date1.toString());
			util.aucCheck(aucCategory,"ペット、生き物", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：ペット、生き物:" + date1.toString());

			aucCategory = "flower"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：花、園芸:" + date1.toString());
			util.aucCheck(aucCategory,"花、園芸", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：花、園芸:" + date1.toString());

			aucCategory = "baby"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：ベビー用品:" + date1.toString());
			util.aucCheck(aucCategory,"ベビー用品", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：ベビー用品:" + date1.toString());

			// The third round keeps the charity, accessory, pet, flower, baby order.
			aucCategory = "charity"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：チャリティー:" + date1.toString());
			util.aucCheck(aucCategory,"チャリティー", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：チャリティー:" + date1.toString());

			aucCategory = "accessory"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート/アクセサリー:(1/3):" + date1.toString());
			util.aucCheck(aucCategory,"アクセサリー", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了/アクセサリー:(1/3):" + date1.toString());

			aucCategory = "pet"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：ペット、生き物:" + date1.toString());
			util.aucCheck(aucCategory,"ペット、生き物", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：ペット、生き物:" + date1.toString());

			aucCategory = "flower"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：花、園芸:" + date1.toString());
			util.aucCheck(aucCategory,"花、園芸", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：花、園芸:" + date1.toString());

			aucCategory = "baby"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート：ベビー用品:" + date1.toString());
			util.aucCheck(aucCategory,"ベビー用品", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了：ベビー用品:" + date1.toString());

			// After the three rounds accessory gets a fourth check, the only category checked more
			// than three times; when every pass succeeds the method returns without writing a
			// response body.
			aucCategory = "accessory"; //オークションを特定する

			date1 = new Date();
			System.out.println("オークションの結果チェックスタート/アクセサリー:(1/3):" + date1.toString());
			util.aucCheck(aucCategory,"アクセサリー", 1, request.getRemoteHost());
			date1 = new Date();
			System.out.println("オークションの結果チェック終了/アクセサリー:(1/3):" + date1.toString());

		} catch (Exception e) {
			// On failure the stack trace and an abnormal-end line tagged "pack" are printed, and the
			// response carries an error status.
			e.printStackTrace();
			// A new local date1 shadows the field here, so the abnormal-end time does not
			// overwrite the shared timestamp.
			Date date1 = new Date();
			System.out.println("オークションの結果チェック：異常終了pack：" + date1);
			// 失敗を呼び出し元に返す
			throw new ServletException(e);
		}

    }

}
