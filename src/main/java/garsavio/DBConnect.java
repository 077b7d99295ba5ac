/*
 * Hands out JDBC connections from three container-managed DataSources, each found by JNDI name
 * through its own static method. Any lookup or connect failure is rethrown as a plain Exception
 * whose message joins the class tag, the method name and the cause's message. The caller owns the
 * returned Connection and closes it, as EditTopicUpdated and ExecSql do.
 */
package garsavio;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DBConnect {

	/**
	 * Prefix for error messages, so a logged failure names both this class and the method that
	 * failed.
	 */
	private static final String CLASS_NAME = "cdn-04-backend-DBConnect";

	public static Connection getDBConnectionMaster() throws Exception {

		Connection con = null;

		try{
			InitialContext ictx = new InitialContext();
			// The java:comp/env name resolves only inside a container that binds this resource
			// reference; outside one the lookup throws and the catch below rewraps it.
			DataSource ds = (DataSource) ictx.lookup("java:comp/env/jdbc/cdn04-backend-connect-master");
			con = ds.getConnection();

			return con;
		} catch (Exception e) {
			// Only the cause's message is kept, so its type and stack trace do not reach the
			// caller.
			throw new Exception(CLASS_NAME + "/getDBConnectionMaster() failure:" + e.getMessage());
		}
	}

	public static Connection getDBConnectionGateway() throws Exception {

		Connection con = null;

		try{
			InitialContext ictx = new InitialContext();
			// EditTopicUpdated writes its topic update through this gateway source.
			DataSource ds= (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-backend-connect-gateway");

			con = ds.getConnection();

			return con;
		} catch (Exception e) {
			throw new Exception(CLASS_NAME + "/getDBConnectionGateway() failure:" + e.getMessage());
		}
	}

	public static Connection getDBConnectionSlave() throws Exception {

		Connection con = null;

		try{
			InitialContext ictx = new InitialContext();
			DataSource ds = (DataSource) ictx.lookup("java:comp/env/jdbc/cdn04-backend-connect-slave");
			con = ds.getConnection();

			return con;
		} catch (Exception e) {
			throw new Exception(CLASS_NAME + "/getDBConnectionSlave() failure:" + e.getMessage());
		}
	}

}//end class DBConnect
