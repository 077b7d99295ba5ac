/*
 * Seeds auction tables with rows of a chosen age, runs the Result servlets, and checks which rows
 * move to the finished tables. It also checks each moved row's price, date and image flag, and
 * whether a thumbnail reaches FTP_ROOT. It also covers HtmlAnalyzeAdult, which reads listing pages
 * into aucTable for the adult category and sends other categories back to the form.
 */
package garsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * 落札チェック (close.Result*) と商品一覧ページの取得 (HtmlAnalyzeAdult).
 * オークションの状態は stubs/auction-data.tsv のもの.
 */
public class ResultCheckIT extends WebTestSupport {
  static final String URL = "http://page.auctions.yahoo.co.jp/jp/auction/";

  /**
   * Builds an insert with aucUrl set to URL + id, the image set to URL + id + .jpg, seller s, and
   * aucUpdateDate set daysAgo days back. For example, row("antiqueTable", "r1", "antique", 5)
   * dates r1 five days ago.
   */
  static String row(String table, String id, String category, int daysAgo) {
    return "insert into " + table + "(aucUrl,aucTitle,aucImage,aucSeller,aucUpdateDate,aucCategory) values('" + URL + id
        + "','title " + id + "','" + URL + id + ".jpg','s',now() - interval " + daysAgo + " day,'" + category + "')";
  }

  static String ids(String query) throws Exception {
    // Returns the trailing ids of the query's aucUrl values, sorted and joined by spaces; for
    // example, URLs ending in r8 and r1 give "r1 r8".
    return value("select group_concat(substring_index(aucUrl, '/', -1) order by aucUrl separator ' ') from (" + query + ") t");
  }

  @Test
  public void resultWithImageMovesSoldAuctionsAndSendsThumbnail() throws Exception {
    File thumb = new File(FTP_ROOT + "/var/www/img-aucFinished/thumb-r1.jpg");
    thumb.delete();
    // r1: 入札あり画像あり r2: 入札あり画像なし r3: 入札なし r4: 終了前 r5: 入札あり画像が空 r9: APIにない r8: 更新が新しい
    sql("delete from antiqueTable", "delete from auc200902finished", row("antiqueTable", "r1", "antique", 5),
        row("antiqueTable", "r2", "antique", 5), row("antiqueTable", "r3", "antique", 5),
        row("antiqueTable", "r4", "antique", 5), row("antiqueTable", "r5", "antique", 5), row("antiqueTable", "r9", "antique", 5),
        row("antiqueTable", "r8", "antique", 1));
    Page page = get("/ResultAntique");
    assertEquals(200, page.status);
    // Only r8, updated one day ago, stays in the table. Every five-day-old row leaves it,
    // including r4 (not yet ended) and r9 (absent from the API data).
    assertEquals("r8", ids("select aucUrl from antiqueTable"));
    // Only the sold rows r1, r2 and r5 are moved, with the price, end date and seller from the API
    // data. Only r1 has aucIsStoredImage 1, because it alone had an image to store.
    assertEquals("r1:1:3000:2026-12-01 20:00:00 r2:0:1500:2026-12-01 21:00:00 r5:0:2000:2026-12-01 23:00:00", value("select group_concat("
        + "substring_index(aucUrl, '/', -1), ':', aucIsStoredImage, ':', aucFinishPrice, ':', aucFinishDate"
        + " order by aucUrl separator ' ') from auc200902finished where aucCategory = 'antique' and aucSeller = 'stamp'"));
    BufferedImage image = ImageIO.read(thumb);
    // The stored thumbnail is scaled to 160 by 120.
    assertEquals(160, image.getWidth());
    assertEquals(120, image.getHeight());
  }

  @Test
  public void resultPackChecksOnlyItsCategoriesOfThePackTable() throws Exception {
    sql("delete from packTable", "delete from auc200902finished", row("packTable", "h1", "charity", 5),
        row("packTable", "h2", "charity", 5), row("packTable", "r5", "charity", 5), row("packTable", "t1", "talent", 5));
    get("/ResultPack");
    // The talent row in the same table is left alone, because ResultPack handles only its own
    // categories.
    assertEquals("t1", ids("select aucUrl from packTable"));
    assertEquals("h1", ids("select aucUrl from auc200902finished where aucCategory = 'charity' and aucIsStoredImage = 1"));
    assertEquals("r5", ids("select aucUrl from auc200902finished where aucCategory = 'charity' and aucIsStoredImage = 0"));
  }

  @Test
  public void resultAdultMovesRowsOlderThanSixDaysWithoutImages() throws Exception {
    new File(FTP_ROOT + "/var/www/img-aucFinished/thumb-x1.jpg").delete();
    sql("delete from adultTable", "delete from aucFinishedAdult", row("adultTable", "x1", "adult", 7),
        row("adultTable", "x2", "adult", 7), row("adultTable", "x3", "adult", 5));
    get("/ResultAdult");
    // x1 and x2 were seven days old and leave the table; x3, at five days, stays, which matches
    // the six-day cutoff in the test name.
    assertEquals("x3", ids("select aucUrl from adultTable"));
    assertEquals("x1", ids("select aucUrl from aucFinishedAdult where aucFinishPrice = 4000 and aucSeller = 'adultshop'"));
    // The adult result path stores no thumbnail.
    assertFalse(new File(FTP_ROOT + "/var/www/img-aucFinished/thumb-x1.jpg").exists());
  }

  @Test
  public void htmlAnalyzeAdultReadsListingPagesIntoAucTable() throws Exception {
    sql("delete from aucTable");
    Page page = post("/HtmlAnalyzeAdult", "category", "adult");
    assertEquals(302, page.status);
    // Success redirects to getted.jsp, which links back to get.jsp.
    assertTrue(page.location.endsWith("/getted.jsp"));
    assertEquals("x1 x2 x3", ids("select aucUrl from aucTable where aucCategory = 'adult'"));
    assertEquals("DVD セット", value("select aucTitle from aucTable where aucUrl like '%/x3'"));
    assertTrue(get("/getted.jsp").body.contains("./get.jsp"));
  }

  @Test
  public void htmlAnalyzeAdultSendsOtherCategoriesBackToTheForm() throws Exception {
    // A category other than adult is not fetched, and the user is sent back to get.jsp.
    Page page = post("/HtmlAnalyzeAdult", "category", "car");
    assertTrue(page.location.endsWith("/get.jsp"));
    assertTrue(get("/get.jsp").body.contains("action=\"./HtmlAnalyzeAdult\""));
  }
}
