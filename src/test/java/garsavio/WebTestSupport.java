package garsavio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 結合テスト用: 起動中の webapp (Tomcat) への HTTP と、同じ MariaDB への JDBC.
 */
public class WebTestSupport {
  static final String APP = System.getProperty("app.url", "http://127.0.0.1:8080");
  static final String FTP_ROOT = "/var/lib/cdn04-ftp/root";

  /** HTTP の応答 (リダイレクトは追わない). */
  static class Page {
    int status;
    String body;
    String location;
  }

  static Page get(String path) throws Exception {
    return request(path, null, null);
  }

  /** name, value, name, value ... を UTF-8 のフォームで POST. */
  static Page post(String path, String... params) throws Exception {
    StringBuilder form = new StringBuilder();
    for (int i = 0; i < params.length; i += 2) {
      form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
    }
    return request(path, form.toString().getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
  }

  static Page request(String path, byte[] form, String contentType) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(APP + path).openConnection();
    conn.setInstanceFollowRedirects(false);
    conn.setReadTimeout(300000);
    if (form != null) {
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", contentType);
      try (OutputStream out = conn.getOutputStream()) {
        out.write(form);
      }
    }
    Page page = new Page();
    page.status = conn.getResponseCode();
    page.location = conn.getHeaderField("Location");
    InputStream in = page.status < 400 ? conn.getInputStream() : conn.getErrorStream();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if (in != null) {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) {
        body.write(buf, 0, n);
      }
    }
    page.body = new String(body.toByteArray(), StandardCharsets.UTF_8);
    return page;
  }

  static Connection db() throws Exception {
    return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/cdn04", "cdn04", "cdn04");
  }

  /** 更新系SQLを実行 (テストの準備用). */
  static void sql(String... statements) throws Exception {
    try (Connection con = db(); Statement stmt = con.createStatement()) {
      for (String s : statements) {
        stmt.executeUpdate(s);
      }
    }
  }

  /** 1行目1列目の値. */
  static String value(String query) throws Exception {
    try (Connection con = db(); Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
      return rs.next() ? rs.getString(1) : null;
    }
  }
}
