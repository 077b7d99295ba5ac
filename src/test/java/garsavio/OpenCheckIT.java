package garsavio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 出品チェック (open.Check*): スタンドインのカテゴリツリーからカテゴリのテーブルへ.
 * 件数は stubs/auction-data.tsv のもの.
 */
public class OpenCheckIT extends WebTestSupport {

  @Test
  public void checkToyStoresEveryLeafAuctionOnce() throws Exception {
    sql("delete from toyTable");
    Page page = get("/CheckToy");
    assertEquals(200, page.status);
    assertEquals("", page.body);
    assertEquals("28", value("select count(*) from toyTable where aucCategory = 'toy'"));
    get("/CheckToy");
    assertEquals("28", value("select count(*) from toyTable"));
    assertEquals("13", value("select count(*) from toyTable where aucImage like 'http://%.jpg'"));
  }

  @Test
  public void checkCurrentAuctionsStoresTopCategoryTotals() throws Exception {
    sql("delete from aucCountTable");
    get("/CheckCurrentAuctions");
    assertEquals("4 2 3", value("select concat_ws(' ', cCar, cComputer, cElectronics) from aucCountTable"));
  }
}
