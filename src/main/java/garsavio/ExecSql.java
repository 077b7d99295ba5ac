/*
 * Runs write SQL against the master connection and opens and closes a connection for each call.
 * One overload executes a finished statement string and commits it explicitly. The other binds
 * varargs to the ? placeholders in order. Both print the SQL on failure and rethrow a plain
 * Exception whose message carries the class tag.
 */
package garsavio;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

public class ExecSql {
	private static final String CLASS_NAME = "cdn-04-backend-ExecSql";

	public void executeSql(String sql) throws Exception {
		Connection con = null;
		Statement stmt = null;

		try {
			try{
				con = DBConnect.getDBConnectionMaster();
				con.setAutoCommit(false);
				stmt = con.createStatement();
				stmt.execute(sql);
				// The commit is reached only after execute succeeds; a failure jumps to the catch
				// without committing.
				con.commit();
			} catch (Exception e) {
				System.out.println(sql);
				throw new Exception(CLASS_NAME + "/executeSql() failure:" + e.getMessage());
			}
		}finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
			}
			catch (Exception e) {
				// An exception thrown from this finally replaces any failure already thrown from
				// the try, and this message also includes the SQL text.
				throw new Exception(CLASS_NAME + "/executeSql() failure:" + sql + ":" + e.getMessage());
			}
		}
	}

	// SQL の ? に params を順に入れて実行する
	public void executeSql(String sql, Object... params) throws Exception {
		// Obtained outside the try, so a lookup failure propagates with DBConnect's own message
		// and the finally never sees a null connection.
		Connection con = DBConnect.getDBConnectionMaster();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// JDBC indexes start at 1, so params[0] fills the first ?: for example
				// executeSql("delete from t where id = ?", 5) binds 5 at index 1.
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		} catch (Exception e) {
			System.out.println(sql);
			throw new Exception(CLASS_NAME + "/executeSql() failure:" + e.getMessage());
		} finally {
			con.close();
		}
	}

}
