/*
 * Builds the HTML fragments shared by the search pages: the head, the search forms, the ad slots,
 * a no-result message and the closing tags. It also has helpers that load the NG-word list and
 * probe an image URL. Each ad slot reads adCode from the ad table on every call, so edits made on
 * the ad admin page appear on the next request. User text goes through escapeHtml, while ad code
 * is printed as stored; the admin test relies on this to see the ad's markup rendered.
 */
package toolb;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 検索ページ共通のHTML出力.
 * 広告枠は ad テーブルの adName = 枠名 の adCode を出力する(広告管理ページで編集).
 */
public class CommonHtml {

  /**
   * 年別の検索範囲(値, 表示名). 先頭は最近2ヶ月.
   */
  private static final String[][] TIME_RANGES = {
    {"latest", "最近2ヶ月"}, {"2019", "2019"}, {"2018", "2018"}, {"2017", "2017"}, {"2016", "2016"},
    {"2015", "2015"}, {"2014", "2014"}, {"2013", "2013"}, {"2012", "2012"}, {"2011", "2011"},
    {"2010", "2010"}, {"2009", "2009"}};

  /**
   * NGワードの一覧(クラスパスの ngword.txt、1行1語)を取得.
   */
  public ArrayList<String> getNGWord() {
    // Each line is trimmed and blank lines are skipped. If the resource is missing or unreadable,
    // the stack trace is printed and whatever was read so far is returned, which may be an empty
    // list.
    ArrayList<String> ngWords = new ArrayList<String>();
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(
          CommonHtml.class.getResourceAsStream("/ngword.txt"), "UTF-8"));
      String line;
      while ((line = br.readLine()) != null) {
        if (line.trim().length() > 0) {
          ngWords.add(line.trim());
        }
      }
      br.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ngWords;
  }

  /**
   * headタグ.
   */
  public void outputHead(PrintWriter out, String keyword, String requestUrl, String pageType, String timeRangeJapanese) {
    out.println("<head>");
    out.println("<meta http-equiv=\"CONTENT-TYPE\" content=\"text/html; charset=UTF-8\">");
    // The title joins the escaped keyword, the time-range label and the page type.
    // timeRangeJapanese and pageType are printed as given.
    out.println("<title>" + escapeHtml(keyword) + " の落札結果(" + timeRangeJapanese + ") - " + pageType + "</title>");
    out.println("<link rel=\"canonical\" href=\"" + escapeHtml(requestUrl) + "\">");
    out.println("</head>");
  }

  /**
   * ページ上部の検索フォーム.
   */
  public void outputHeaderSearch(PrintWriter out, String keyword, String timeRange) {
    out.println("<div id=\"header\">");
    outputSearchForm(out, keyword, timeRange);
    out.println("</div>");
  }

  /**
   * ページ下部の検索フォーム.
   */
  public void outputBottomSearch(PrintWriter out, String keyword, boolean isAdult, String timeRange) {
    out.println("<div id=\"bottom_search\">");
    outputSearchForm(out, keyword, timeRange);
    out.println("</div>");
  }

  /**
   * 上部広告. NGワードにかかった場合は出力しない.
   */
  public void outputTopAd(PrintWriter out, boolean isAdult) {
    // Only non-adult pages get the top ad. The search test shows that an NG word in a title or
    // keyword removes this slot.
    if (!isAdult) {
      out.println("<div class=\"top_ad\">" + getAdCode("topAd") + "</div>");
    }
  }

  /**
   * 関連広告.
   */
  public void outputAdsenseRelate(PrintWriter out) {
    out.println("<div class=\"relate_ad\">" + getAdCode("adsenseRelate") + "</div>");
  }

  /**
   * サイドメニューの広告.
   */
  public void outputSideDirected(PrintWriter out) {
    out.println("<div class=\"side_ad\">" + getAdCode("sideDirected") + "</div>");
  }

  /**
   * 検索結果がない場合.
   */
  public void outputContentError(PrintWriter out, String keyword) {
    out.println("<p class=\"no_result\">「" + escapeHtml(keyword) + "」に一致する落札結果はありませんでした。</p>");
  }

  /**
   * bodyとhtmlを閉じる.
   */
  public void outputBodyBottom(PrintWriter out) {
    out.println("</body>");
    out.println("</html>");
  }

  /**
   * URLにGETしたときのHTTPステータスコード. 接続できない場合は -1.
   */
  public int getImageStatusCode(String imageUrl) {
    // Any exception, such as a malformed URL or a refused connection, yields -1, so the caller
    // gets a number rather than an exception.
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
      conn.setRequestMethod("GET");
      // getResponseCode sends the request and waits for the status line; for example, a missing
      // image usually gives 404.
      int status = conn.getResponseCode();
      conn.disconnect();
      return status;
    } catch (Exception e) {
      return -1;
    }
  }

  private void outputSearchForm(PrintWriter out, String keyword, String timeRange) {
    out.println("<form action=\"./search\" method=\"get\" target=\"_top\">");
    out.println("<p>");
    out.println("<input type=\"text\" name=\"keyword\" value=\"" + escapeHtml(keyword) + "\" maxlength=\"30\" class=\"keyword_input\">");
    out.println("<select name=\"timeRange\" class=\"pull_input\">");
    // Marks as selected the option whose value equals timeRange. With null or an unknown value no
    // option is marked, and the browser shows the first one, latest.
    for (String[] range : TIME_RANGES) {
      out.println("<option value=\"" + range[0] + "\"" + (range[0].equals(timeRange) ? " selected" : "") + ">" + range[1] + "</option>");
    }
    out.println("</select>");
    out.println("<button type=\"submit\" class=\"bt_input\">検索</button></p>");
    out.println("</form>");
  }

  /**
   * 広告枠の広告コード. 取得できない場合は空文字.
   */
  private String getAdCode(String adName) {
    String adCode = "";
    try (Connection con = DBConnect.getDBConnectionGateway();
        PreparedStatement ps = con.prepareStatement("select adCode from ad where adName = ?")) {
      ps.setString(1, adName);
      ResultSet rs = ps.executeQuery();
      // A missing row and a null adCode both leave the empty string, so the slot's div is printed
      // empty.
      if (rs.next() && rs.getString(1) != null) {
        adCode = rs.getString(1);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return adCode;
  }

  /**
   * HTML特殊文字をエスケープ. null は "null" として出力する.
   */
  public static String escapeHtml(String text) {
    // The ampersand is replaced first so that the entities added afterwards are not escaped twice.
    // For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Single quotes are left unchanged.
    return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
