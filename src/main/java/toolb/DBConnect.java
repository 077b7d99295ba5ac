/*
 * Hands out JDBC connections by looking up DataSource objects under java:comp/env/jdbc, with one
 * static method per database role: master, gateway, numbered slaves, HDD slaves, and four SSD
 * stores chosen by number. Each call builds a fresh InitialContext, looks up its resource name and
 * returns a new open Connection that the caller must close; nothing is kept between calls. Any
 * lookup or connect failure is rethrown as a plain Exception whose message starts with the class
 * name and a method label.
 */
package toolb;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Only the static methods do any work; the public no-argument constructor gives an instance with
 * nothing to use.
 */
public class DBConnect {
  /**
   * Prefix of every wrapped error message, giving text such as "DBConnect/getDBConnectionMaster()
   * failure:" followed by the cause's message.
   */
  private static final String CLASS_NAME = "DBConnect";

  /**
   * コンストラクタ.
   */
  public DBConnect() {
  }

  /**
   * DBコネクションを取得(Master)
   * @return Connection
   * @exception Exception
   */
  public static Connection getDBConnectionMaster () throws Exception {
    Connection con = null;

    try {
      // The java:comp/env names resolve only inside a container that declares these resource
      // references, so outside one the lookup throws and ends in the catch below.
      InitialContext ictx = new InitialContext();
      // DataSourceを取得
      DataSource ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-master");
      // コネクションを取得
      con = ds.getConnection();

      // The connection is handed over open and is not tracked here, so closing it is up to the
      // caller.
      return con;
    }
    catch(Exception e) {
      // Only getMessage() is carried over: the cause's type, stack trace and any SQLException
      // state are dropped, and a cause with a null message yields the text "null" after the colon.
      throw new Exception(CLASS_NAME + "/getDBConnectionMaster() failure:" + e.getMessage()) ;
    }
  }

  /**
   * Same lookup-and-connect steps as the master method, against the gateway resource name.
   */
  public static Connection getDBConnectionGateway () throws Exception {
    Connection con = null;

    try {
      InitialContext ictx = new InitialContext();
      // DataSourceを取得
      DataSource ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-gateway");
      // コネクションを取得
      con = ds.getConnection();

      return con;
    }
    catch(Exception e) {
      throw new Exception(CLASS_NAME + "/getDBConnectionGateway() failure:" + e.getMessage()) ;
    }
  }

  /**
   * DBコネクションを取得(Slave)
   * @return Connection
   * @exception Exception
   */
  public static Connection getDBConnectionSlave () throws Exception {
    Connection con = null;

    try {
      InitialContext ictx = new InitialContext();
      // DataSourceを取得
      DataSource ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-slave");

      // コネクションを取得
      con = ds.getConnection();

      return con;
    }
    catch(Exception e) {
      throw new Exception(CLASS_NAME + "/getDBConnectionSlave() failure:" + e.getMessage()) ;
    }
  }

  /**
   * Slave2 through Slave5 repeat the slave method's steps and differ only in the JNDI resource
   * name they look up.
   */
  public static Connection getDBConnectionSlave2 () throws Exception {
    Connection con = null;

    try {
      InitialContext ictx = new InitialContext();
      // DataSourceを取得
      DataSource ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-slave2");

      // コネクションを取得
      con = ds.getConnection();

      return con;
    }
    catch(Exception e) {
      throw new Exception(CLASS_NAME + "/getDBConnectionSlave() failure:" + e.getMessage()) ;
    }
  }

  public static Connection getDBConnectionSlave3 () throws Exception {
    Connection con = null;

    try {
      InitialContext ictx = new InitialContext();
      // DataSourceを取得
      DataSource ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-slave3");

      // コネクションを取得
      con = ds.getConnection();

      return con;
    }
    catch(Exception e) {
      throw new Exception(CLASS_NAME + "/getDBConnectionSlave() failure:" + e.getMessage()) ;
    }
  }

  public static Connection getDBConnectionSlave4 () throws Exception {
    Connection con = null;

    try {
      InitialContext ictx = new InitialContext();
      // DataSourceを取得
      DataSource ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-slave4");

      // コネクションを取得
      con = ds.getConnection();

      return con;
    }
    catch(Exception e) {
      throw new Exception(CLASS_NAME + "/getDBConnectionSlave() failure:" + e.getMessage()) ;
    }
  }

  public static Connection getDBConnectionSlave5 () throws Exception {
    Connection con = null;

    try {
      InitialContext ictx = new InitialContext();
      // DataSourceを取得
      DataSource ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-slave5");

      // コネクションを取得
      con = ds.getConnection();

      return con;
    }
    catch(Exception e) {
      throw new Exception(CLASS_NAME + "/getDBConnectionSlave() failure:" + e.getMessage()) ;
    }
  }

  /**
   * DBコネクションを取得(Slave-HDD)
   * @return Connection
   * @exception Exception
   */
  public static Connection getDBConnectionSlaveHdd () throws Exception {
    Connection con = null;

    try {
      InitialContext ictx = new InitialContext();
      // DataSourceを取得
      DataSource ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-slave-hdd");

      // コネクションを取得
      con = ds.getConnection();

      return con;
    }
    catch(Exception e) {
      throw new Exception(CLASS_NAME + "/getDBConnectionSlave() failure:" + e.getMessage()) ;
    }
  }

  /**
   * HDD2 and HDD3 follow the same steps with their own resource names.
   */
  public static Connection getDBConnectionSlaveHdd2 () throws Exception {
    Connection con = null;

    try {
      InitialContext ictx = new InitialContext();
      // DataSourceを取得
      DataSource ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-slave-hdd2");

      // コネクションを取得
      con = ds.getConnection();

      return con;
    }
    catch(Exception e) {
      throw new Exception(CLASS_NAME + "/getDBConnectionSlave() failure:" + e.getMessage()) ;
    }
  }

  public static Connection getDBConnectionSlaveHdd3 () throws Exception {
    Connection con = null;

    try {
      InitialContext ictx = new InitialContext();
      // DataSourceを取得
      DataSource ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-slave-hdd3");

      // コネクションを取得
      con = ds.getConnection();

      return con;
    }
    catch(Exception e) {
      throw new Exception(CLASS_NAME + "/getDBConnectionSlave() failure:" + e.getMessage()) ;
    }
  }

  /**
   * DBコネクションを取得(SSD-1TB)
   * @return Connection
   * @exception Exception
   */
  public static Connection getDBConnectionSSD1TB (int dbNum) throws Exception {
    Connection con = null;
    // Stays null when dbNum is not 1 to 4; ds.getConnection() then throws a NullPointerException,
    // which the catch turns into the usual failure Exception.
    DataSource ds = null;

    try {
      InitialContext ictx = new InitialContext();
      // DataSourceを取得
      if(dbNum == 1) {
        // dbNum picks the resource by suffix: 1 maps to ssd-1tb-1, 2 to ssd-1tb-2, and so on up to
        // 4.
        ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-ssd-1tb-1");
      }
      else if(dbNum == 2) {
        ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-ssd-1tb-2");
      }
      else if(dbNum == 3){
        ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-ssd-1tb-3");
      }
      else if(dbNum == 4){
        ds = (DataSource)ictx.lookup("java:comp/env/jdbc/cdn04-connect-ssd-1tb-4");
      }

      // コネクションを取得
      con = ds.getConnection();

      return con;
    }
    catch(Exception e) {
      throw new Exception(CLASS_NAME + "/getDBConnectionSSD1TB() failure:" + e.getMessage()) ;
    }
  }
}
