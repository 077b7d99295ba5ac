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
    // On success the servlet answers 200 with an empty body.
    assertEquals("", page.body);
    assertEquals("28", value("select count(*) from toyTable where aucCategory = 'toy'"));
    get("/CheckToy");
    // The count is still 28 after the second run, so each leaf auction is stored only once.
    assertEquals("28", value("select count(*) from toyTable"));
    // Of those 28 rows, 13 carry a jpg image URL.
    assertEquals("13", value("select count(*) from toyTable where aucImage like 'http://%.jpg'"));
  }

  @Test
  public void checkCurrentAuctionsStoresTopCategoryTotals() throws Exception {
    sql("delete from aucCountTable");
    get("/CheckCurrentAuctions");
    // Top-category totals from the stub data: 4 for car, 2 for computer and 3 for electronics.
    assertEquals("4 2 3", value("select concat_ws(' ', cCar, cComputer, cElectronics) from aucCountTable"));
  }

  @Test
  public void checkAdultAsksLeavesWithAdfAndWalksNestedCategories() throws Exception {
    sql("delete from adultTable");
    get("/CheckAdult");
    // The nested adult leaves yield x1, x2 and x3 under the adult category, which matches the
    // adf=1 leaf URL used by OpenCheckAdult.
    assertEquals("x1 x2 x3", value("select group_concat(substring_index(aucUrl, '/', -1) order by aucUrl separator ' ')"
        + " from adultTable where aucCategory = 'adult'"));
  }

  @Test
  public void checkFashion2WalksSeveralTreesIntoOneTable() throws Exception {
    sql("delete from fashionTable");
    get("/CheckFashion2");
    assertEquals("f1 f2", value("select group_concat(substring_index(aucUrl, '/', -1) order by aucUrl separator ' ')"
        + " from fashionTable where aucCategory = 'fashion'"));
  }

  @Test
  public void checkPacksStoreIntoTheirPackTableWithCategory() throws Exception {
    sql("delete from packTable", "delete from pack2Table");
    get("/CheckPack");
    get("/CheckPack2");
    // CheckPack fills packTable and CheckPack2 fills pack2Table, which matches packType 1 and 2 in
    // OpenCheck2019Pack; each row keeps its own category name.
    assertEquals("charity:h1 charity:h2", value("select group_concat(aucCategory, ':', substring_index(aucUrl, '/', -1)"
        + " order by aucUrl separator ' ') from packTable"));
    assertEquals("beauty:b1", value("select group_concat(aucCategory, ':', substring_index(aucUrl, '/', -1))"
        + " from pack2Table"));
  }
}
