/*
 * Final step of the edit flow. It reads the eight fields re-posted by the confirm page and writes
 * them into the topic row with one parameterized update on the gateway connection, committed once.
 * It then redirects to TopicList. Every value, tId and tState included, is bound as a string, so
 * converting them is left to the database. A failure is rethrown as a ServletException, and the
 * redirect is then never reached.
 */
package garsavio;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditTopicUpdated extends HttpServlet {


	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");

		//パラメータの取得
		String tId = "";

		if (request.getParameter("tId") != null) {
			tId = (request.getParameter("tId")).toString();
		}else{
			tId = "nothing";
		}


		String tTitle = "";
		String tText = "";
		String tImageUrl = "";
		String tSummary= "";
		String tAdCode = "";
		String tTag = "";
		String tState = "";

		if (request.getParameter("tTitle") != null) {
			tTitle = (request.getParameter("tTitle")).toString();
		}else{
			tTitle = "nothing";
		}

		if (request.getParameter("tText") != null) {
			tText = (request.getParameter("tText")).toString();
		}else{
			// A missing body is stored as the literal "tText"; any other missing field is stored
			// as "nothing".
			tText = "tText";
		}

		if (request.getParameter("tImageUrl") != null) {
			tImageUrl = (request.getParameter("tImageUrl")).toString();
		}else{
			tImageUrl = "nothing";
		}


		if (request.getParameter("tSummary") != null) {
			tSummary= (request.getParameter("tSummary")).toString();
		}else{
			tSummary= "nothing";
		}

		if (request.getParameter("tAdCode") != null) {
			tAdCode = (request.getParameter("tAdCode")).toString();
		}else{
			tAdCode = "nothing";
		}

		if (request.getParameter("tTag") != null) {
			tTag = (request.getParameter("tTag")).toString();
		}else{
			tTag = "nothing";
		}

		if (request.getParameter("tState") != null) {
			tState = (request.getParameter("tState")).toString();
		}else{
			tState = "nothing";
		}

		//SQLで更新
		String sqlStr = "";

		// The placeholders run title, text, summary, tag, image URL, state, ad code, id, which is
		// not the form's order, so the setString indexes below must follow this list. tUpdateDate
		// is filled by the database's now().
		sqlStr =
				"update topic set tTitle = ?" +
				",tText = ?" +
				",tSummary = ?" +
				",tTag = ?" +
				",tImageUrl = ?" +
				",tState = ?" +
				",tAdCode = ?" +
				",tUpdateDate = now() " +
				" where tId = ?";

		Connection con = null;
		PreparedStatement ps = null;

		try {
			con = DBConnect.getDBConnectionGateway();
			// With autocommit off the update counts only once commit below runs; if executeUpdate
			// throws, commit is skipped.
			con.setAutoCommit(false);
			ps = con.prepareStatement(sqlStr);
			ps.setString(1, tTitle);
			ps.setString(2, tText);
			ps.setString(3, tSummary);
			ps.setString(4, tTag);
			ps.setString(5, tImageUrl);
			ps.setString(6, tState);
			ps.setString(7, tAdCode);
			// The returned row count is not checked, so an id matching no row still commits and
			// redirects.
			ps.setString(8, tId);
			ps.executeUpdate();
			con.commit();
		} catch (Exception e) {
			e.printStackTrace();
			// 更新できなかったときは一覧にリダイレクトしない
			throw new ServletException(e);
		} finally {
			// Close errors are only printed, so they cannot replace the result of the try block or
			// the exception it threw.
			try {
				if (ps != null) {
					ps.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached only after the commit succeeded.
		response.sendRedirect("./TopicList");
	}

}
