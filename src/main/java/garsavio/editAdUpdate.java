/*
 * The confirmed ad fields are saved to the `ad` row named by `adName`, and then the browser is
 * redirected to `IndexAdPage`. Each value is escaped into a SQL string literal, and `adUpdateDate`
 * is set by the database's `now()`.
 */
package garsavio;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 広告の更新処理
 */

public class editAdUpdate extends HttpServlet {

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// 文字コードを設定
		request.setCharacterEncoding("UTF-8");

		// parameterから広告名を取得する
		String adName = "";
		String adCode = "";
		String adExplain = "";
		String sqlStr = "";
		
		// DB実行クラス
		toolb.ExecSql esl = new toolb.ExecSql();

		// parameterに広告名が入っているので、それを取得する
		if (request.getParameter("adName") != null) {
			adName = request.getParameter("adName").toString();
		} else {
			adName = "nothing";
		}

		// A missing code is stored as the literal text "adCode".
		if (request.getParameter("adCode") != null) {
			adCode = request.getParameter("adCode").toString();
		} else {
			adCode = "adCode";
		}

		if (request.getParameter("adExplain") != null) {
			adExplain = request.getParameter("adExplain").toString();
		} else {
			adExplain = "nothing";
		}

		// SQL作成（文字列リテラル用にエスケープ）
		sqlStr = "update ad set " + "adCode = " + "'" + adCode.replace("\\", "\\\\").replace("'", "''") + "', "
				+ "adExplain = '" + adExplain.replace("\\", "\\\\").replace("'", "''") + "', "
				+ "adUpdateDate = now() where adName = '" + adName.replace("\\", "\\\\").replace("'", "''") + "'";

		// DBにコミット
		try {
			// The update runs with backslashes doubled and single quotes doubled in every value; a
			// failure becomes a ServletException and skips the redirect.
			esl.updateAd(sqlStr);
		} catch (Exception e) {
			e.printStackTrace();
			// 更新できなかったときは広告管理ページにリダイレクトしない
			throw new ServletException(e);
		}
		
		// 広告管理ページにリダイレクト
		response.sendRedirect("./IndexAdPage");

	}
}
