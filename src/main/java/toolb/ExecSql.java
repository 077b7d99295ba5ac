/*
 * Runs SQL strings on the connections that DBConnect provides: Gateway for admin data, Master for
 * search logs and searches, or an SSD-1TB database chosen by number. Read methods funnel into
 * toList, which turns each row into a list of column strings in select order, and most update
 * methods funnel into execute. Each call opens its own connection and closes it in a finally
 * block, so no connection is shared between calls. Failures come back as an exception prefixed
 * with ExecSql, as an empty list from the Gateway list getters, or as null from getList on
 * timeout.
 */
package toolb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * SQL実行クラス.
 * 取得系は1行を「select した列の値(文字列)を select 順に並べたリスト」として返す.
 * 接続は toolb.DBConnect から取得し、使い終わったら閉じる.
 */
public class ExecSql {
  /**
   * エラーメッセージの接頭辞.
   */
  private static final String CLASS_NAME = "ExecSql";

  /**
   * 検索SQLのタイムアウト(秒).
   */
  private static final int SEARCH_TIMEOUT = 10;

  /**
   * トピック一覧を取得(Gateway). 失敗時は空のリスト.
   */
  public ArrayList<ArrayList<String>> getTopicList(String sql) {
    // Because this goes through getListGateway, a failing query is printed and returns an empty
    // list instead of throwing.
    return getListGateway(sql);
  }

  /**
   * トピック1件の情報を取得(Gateway). 失敗時は空のリスト.
   */
  public ArrayList<ArrayList<String>> getTopicInfo(String sql) {
    return getListGateway(sql);
  }

  /**
   * 2列の一覧を取得(Gateway). 失敗時は空のリスト.
   */
  public ArrayList<ArrayList<String>> get2ColGateway(String sql) {
    return getListGateway(sql);
  }

  /**
   * 広告の一覧を取得(Gateway). 失敗時は例外.
   */
  public ArrayList<ArrayList<String>> getAdList(String sql) throws Exception {
    // The connection is closed in finally even when the query or the conversion throws. The
    // exception itself reaches the caller, and IndexAdPage catches it.
    Connection con = DBConnect.getDBConnectionGateway();
    try {
      return toList(con.createStatement().executeQuery(sql), 0);
    } finally {
      close(con);
    }
  }

  /**
   * 更新系SQLを実行(Gateway).
   */
  public void execSqlGateway(String sql) throws Exception {
    execute(DBConnect.getDBConnectionGateway(), sql);
  }

  /**
   * 広告を更新(Gateway).
   */
  public void updateAd(String sql) throws Exception {
    execute(DBConnect.getDBConnectionGateway(), sql);
  }

  /**
   * 検索キーワードのログを登録(Master).
   */
  public void addSearchKeyword(String sql) throws Exception {
    execute(DBConnect.getDBConnectionMaster(), sql);
  }

  /**
   * 検索キーワードのログを登録(Master). SQL の ? に params を順に入れる.
   */
  public void addSearchKeyword(String sql, Object... params) throws Exception {
    Connection con = DBConnect.getDBConnectionMaster();
    try {
      PreparedStatement ps = con.prepareStatement(sql);
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      ps.executeUpdate();
    } catch (Exception e) {
      throw new Exception(CLASS_NAME + "/addSearchKeyword() failure:" + e.getMessage());
    } finally {
      close(con);
    }
  }

  /**
   * 検索対象のサーバ・データベースで更新系SQLを実行.
   */
  public void executeSql(String sql, int targetServer, int targetDB) throws Exception {
    execute(getConnection(targetServer, targetDB), sql);
  }

  /**
   * SQLを実行し、その処理時間を SHOW PROFILES の行(Query_ID, Duration(秒), Query)で返す.
   * 最後の行が実行したSQL.
   */
  public ArrayList<ArrayList<String>> getCulcSqlTime(String sql, int targetServer, int targetDB) throws Exception {
    Connection con = getConnection(targetServer, targetDB);
    try {
      Statement stmt = con.createStatement();
      // MySQL profiling is per session, so it must be switched on in this same connection before
      // the query runs. SHOW PROFILES then lists the session's statements, with sql last.
      stmt.execute("SET profiling = 1");
      // The result set is closed without being read, because only the query's timing is wanted.
      stmt.executeQuery(sql).close();
      return toList(stmt.executeQuery("SHOW PROFILES"), 0);
    } finally {
      con.close();
    }
  }

  /**
   * 検索結果の1列目だけを取得. 頻出キーワード(firstKeyword, secondKeyword)は getList と同じく受け取るのみ.
   */
  public ArrayList<ArrayList<String>> getList1Col(String sql, String firstKeyword, String secondKeyword,
      int targetServer, int targetDB) throws Exception {
    // colCount 1 makes toList read only the first column, even when the query selects more.
    return select(sql, targetServer, targetDB, 1);
  }

  /**
   * 検索結果を取得. タイムアウトした場合は null を返す.
   */
  public ArrayList<ArrayList<String>> getList(String sql, String firstKeyword, String secondKeyword,
      int targetServer, int targetDB) throws Exception {
    try {
      return select(sql, targetServer, targetDB, 0);
    } catch (SQLTimeoutException e) {
      System.out.println(CLASS_NAME + "/getList() time-out:" + sql);
      return null;
    }
  }

  /**
   * 検索SQLをタイムアウト付きで実行. colCount は toList と同じ.
   */
  private ArrayList<ArrayList<String>> select(String sql, int targetServer, int targetDB, int colCount) throws Exception {
    Connection con = getConnection(targetServer, targetDB);
    try {
      Statement stmt = con.createStatement();
      // A search still running after SEARCH_TIMEOUT seconds is cancelled by the driver. The
      // cancellation surfaces as the SQLTimeoutException that getList catches.
      stmt.setQueryTimeout(SEARCH_TIMEOUT);
      return toList(stmt.executeQuery(sql), colCount);
    } finally {
      con.close();
    }
  }

  /**
   * targetServer 10 は SSD-1TB の targetDB 番(1～4)、それ以外は Master.
   */
  private Connection getConnection(int targetServer, int targetDB) throws Exception {
    // 10 is the only value that selects SSD-1TB. For example, (10, 3) opens database 3, while (1,
    // 3) ignores targetDB and uses Master.
    if (targetServer == 10) {
      return DBConnect.getDBConnectionSSD1TB(targetDB);
    }
    return DBConnect.getDBConnectionMaster();
  }

  private ArrayList<ArrayList<String>> getListGateway(String sql) {
    try {
      return getAdList(sql);
    } catch (Exception e) {
      e.printStackTrace();
      return new ArrayList<ArrayList<String>>();
    }
  }

  private void execute(Connection con, String sql) throws Exception {
    try {
      // Any failure is rethrown as a plain Exception that carries only the original message, so
      // callers cannot tell the original exception type.
      con.createStatement().executeUpdate(sql);
    } catch (Exception e) {
      throw new Exception(CLASS_NAME + "/execute() failure:" + e.getMessage());
    } finally {
      close(con);
    }
  }

  /**
   * 結果セットの各行を文字列のリストにする. colCount が 0 なら全列.
   */
  private ArrayList<ArrayList<String>> toList(ResultSet rs, int colCount) throws Exception {
    ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
    ResultSetMetaData md = rs.getMetaData();
    // If colCount is 2 and the query selects 3 columns, each row holds the first two values. A
    // colCount larger than the column count makes getString fail.
    int cols = colCount == 0 ? md.getColumnCount() : colCount;
    while (rs.next()) {
      ArrayList<String> al = new ArrayList<String>();
      for (int i = 1; i <= cols; i++) {
        // getString returns null for SQL NULL, so entries in the lists may be null.
        al.add(rs.getString(i));
      }
      list.add(al);
    }
    rs.close();
    return list;
  }

  private void close(Connection con) {
    try {
      if (con != null) {
        con.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
