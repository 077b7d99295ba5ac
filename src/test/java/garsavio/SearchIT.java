/*
 * Exercises /search end to end by seeding the finished-auction tables and searching by keyword and
 * time range. It checks counts, ordering, paging, sorting, escaping and thumbnail storage. It also
 * checks that NG words hide the ads, that each search is logged, and that a short keyword is
 * redirected to the error page.
 */
package garsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;

/**
 * 検索 (/search): 落札テーブルの全文検索 (Mroonga).
 */
public class SearchIT extends WebTestSupport {
  static final String URL = "http://page.auctions.yahoo.co.jp/jp/auction/";

  static String search(String keyword, String rest) throws Exception {
    // The keyword is URL-encoded as UTF-8; rest carries the extra query parameters and starts with
    // &.
    return get("/search?keyword=" + URLEncoder.encode(keyword, "UTF-8") + rest).body;
  }

  /** タイトル No.1～No.25、終了日 11/1～11/25、価格はばらばら. */
  static void fillLatest() throws Exception {
    sql("delete from auc200902finished");
    for (int i = 1; i <= 25; i++) {
      // The price is (i * 7) % 26 * 100. For i = 15 this gives 105 % 26 = 1, so 100, the only
      // lowest price, which the price sort checks. For i = 5 it gives 35 % 26 = 9, so 900.
      sql("insert into auc200902finished(aucUrl,aucTitle,aucImage,aucSeller,aucFinishDate,aucCategory,aucFinishPrice,"
          + "aucIsStoredImage) values('" + URL + "s" + i + "','限定ポケモンカード No." + i + "','no-image','seller" + i
          + "','2026-11-" + i + " 10:00:00','toy'," + (i * 7) % 26 * 100 + ",2)");
    }
  }

  @Test
  public void latestKeywordIsSortedPagedAndLogged() throws Exception {
    fillLatest();
    sql("delete from searchKeyword");
    String page = search("ポケモン", "&timeRange=latest");
    // 25 hits in total, and the first page shows items 1 to 20.
    assertTrue(page.contains("<strong>ポケモン</strong> の検索結果： <strong>25</strong> 件中 <strong>1</strong> - <strong>20</strong> 件"));
    assertTrue(page.contains("1 : \n<a href=\"" + URL + "s25\">限定ポケモンカード No.25</a>"));
    // The default order is newest end date first, so s25 comes before s24 and s5 does not make the
    // first page.
    assertTrue(page.indexOf(URL + "s25\"") < page.indexOf(URL + "s24\""));
    assertTrue(page.contains("<td>2026/11/25</td>"));
    assertTrue(page.contains("<span class=\"categoryText\">おもちゃ、ゲーム</span>"));
    assertTrue(page.contains("/jp/user/seller25\">seller25</a>"));
    assertFalse(page.contains(URL + "s5\""));
    assertTrue(page.contains("class=\"top_ad\""));

    String byPrice = search("ポケモン", "&sortCol=aucFinishPrice&sortMode=asc&timeRange=latest");
    assertTrue(byPrice.contains("1 : \n<a href=\"" + URL + "s15\">"));
    assertTrue(byPrice.contains("<td>100 円</td>"));

    // viewRange=20 acts as the offset, so this page lists items 21 to 25, from s5 down to s1.
    String second = search("ポケモン", "&viewRange=20&timeRange=latest");
    assertTrue(second.contains("21 : \n<a href=\"" + URL + "s5\">"));
    assertTrue(second.contains("25 : \n<a href=\"" + URL + "s1\">"));
    // Each search logs its keyword, time range and hit count; this checks the row logged for the
    // second page.
    assertEquals("ポケモン latest 25", value("select concat_ws(' ', keyword, timeRange, resultCount) from searchKeyword"
        + " where viewRange = 20"));
  }

  @Test
  public void yearTableStoresThumbnailOnImageServer() throws Exception {
    File thumb = new File(FTP_ROOT + "/var/www/img-aucFinished/thumb-t1.jpg");
    thumb.delete();
    sql("delete from aucFinished2018", "insert into aucFinished2018(aucUrl,aucTitle,aucImage,aucSeller,aucFinishDate,"
        + "aucCategory,aucFinishPrice) values('" + URL + "t1','ドラゴンクエスト 限定版','http://auctions.c.yimg.jp/images/t1.jpg',"
        + "'s','2018-05-01 10:00:00','toy',3000)");
    String page = search("ドラゴン", "&timeRange=2018");
    // The first search shows the remote image and stores a thumbnail, which sets aucIsStoredImage
    // to 1.
    assertTrue(page.contains("src=\"http://auctions.c.yimg.jp/images/t1.jpg\""));
    assertTrue(thumb.length() > 0);
    assertEquals("1", value("select aucIsStoredImage from aucFinished2018"));
    // The second search then links to the stored thumbnail instead of the remote image.
    assertTrue(search("ドラゴン", "&timeRange=2018").contains("src=\"http://images.example/img-aucFinished/thumb-t1.jpg\""));
  }

  @Test
  public void yearRangeSearchesItsOwnTableAndTitlesAreEscaped() throws Exception {
    String values = "(aucUrl,aucTitle,aucSeller,aucFinishDate,aucCategory,aucFinishPrice,aucIsStoredImage) values('" + URL;
    sql("delete from aucFinished2010", "delete from aucFinished2011", "delete from auc200902finished",
        "insert into aucFinished2010" + values + "y10','ゼルダ 2010年版 <攻略本> & 地図','s','2010-05-01','toy',100,2)",
        "insert into aucFinished2011" + values + "y11','ゼルダ 2011年版','s','2011-05-01','toy',100,2)",
        "insert into auc200902finished" + values + "z1?a=1&b=2','ゼルダ <限定> & 特典','s',now(),'toy',100,2)");
    String page = search("ゼルダ", "&timeRange=2010");
    // The 2010 range reads only aucFinished2010, and the title is escaped.
    assertTrue(page.contains("ゼルダ 2010年版 &lt;攻略本&gt; &amp; 地図<br>"));
    assertFalse(page.contains("2011年版"));
    // With no timeRange the latest table is searched, and the & in the auction URL is escaped
    // inside the href.
    String latest = search("ゼルダ", "");
    assertTrue(latest.contains("<a href=\"" + URL + "z1?a=1&amp;b=2\">ゼルダ &lt;限定&gt; &amp; 特典</a>"));
  }

  @Test
  public void ngWordInTitleOrKeywordHidesAds() throws Exception {
    sql("delete from auc200902finished", "insert into auc200902finished(aucUrl,aucTitle,aucFinishDate,aucCategory,"
        + "aucFinishPrice,aucIsStoredImage) values('" + URL + "n1','写真集 アダルト 初版',now(),'book',100,2)");
    String byTitle = search("写真集", "");
    assertTrue(byTitle.contains(URL + "n1"));
    // The title contains an NG word, so the top and related ads are hidden, but the result is
    // still listed.
    assertFalse(byTitle.contains("class=\"top_ad\""));
    assertFalse(byTitle.contains("class=\"relate_ad\""));
    // A keyword that hits an NG word also hides the top ad.
    assertFalse(search("エロ漫画", "").contains("class=\"top_ad\""));
  }

  @Test
  public void shortKeywordRedirectsToErrorPage() throws Exception {
    Page page = get("/search?keyword=ab");
    assertEquals(302, page.status);
    // A two-character keyword redirects with errorNum=1 and keeps the keyword.
    assertTrue(page.location.endsWith("/error?errorNum=1&keyword=ab"));
    Page error = get("/error?errorNum=1&keyword=ab");
    assertEquals(200, error.status);
    assertTrue(error.body.contains("検索できないキーワード"));
    // The error page puts the keyword back into the search box.
    assertTrue(error.body.contains("name=\"keyword\" value=\"ab\""));
  }
}
