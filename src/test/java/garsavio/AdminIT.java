/*
 * Drives the admin servlets over HTTP, seeding tables with sql(), reading results back with
 * value(), and checking files under FTP_ROOT. Each test covers one flow: the topic list, creating
 * and editing topics, image upload and delete, and an ad edit that then shows on the search page.
 * The tests check both the stored data and the exact escaped HTML, so a change to markup or
 * escaping makes them fail.
 */
package garsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * 管理ページ: トピック、画像、広告.
 */
public class AdminIT extends WebTestSupport {

  @Test
  public void topicListShowsNewestFirstWithEditLinks() throws Exception {
    // The second title holds <, > and &, and its image URL has & in the query, so the test can
    // check escaping in both cell text and attributes.
    sql("delete from topic", "insert into topic(tId,tTitle,tState,tUpdateDate,tImageUrl) values(1,'古い記事',0,now(),null),"
        + "(2,'新しい記事 <未開封> & 箱',1,now(),'http://img/2.jpg?w=1&h=2')");
    String body = get("/TopicList").body;
    assertTrue(body.contains("<td>新しい記事 &lt;未開封&gt; &amp; 箱</td>"));
    assertTrue(body.contains("<img src=\"http://img/2.jpg?w=1&amp;h=2\""));
    // The row with the higher tId must be printed before the older one.
    assertTrue(body.indexOf("新しい記事") < body.indexOf("古い記事"));
    assertTrue(body.contains("./EditTopic?id=2"));
    assertTrue(body.contains("./EditTopic?id=1"));
  }

  @Test
  public void newTopicIsConfirmedThenStored() throws Exception {
    sql("delete from topic");
    assertTrue(get("/NewTopic").body.contains("action=\"./NewTopicConfirm\""));
    Page confirm = post("/NewTopicConfirm", "tTitle", "初めての記事", "tImageUrl", "http://img/1.jpg", "tText", "本文",
        "tSummary", "概要", "tAdCode", "広告", "tTag", "タグ", "tState", "1");
    assertTrue(confirm.body.contains("action=\"./NewTopicPosted\""));
    assertTrue(confirm.body.contains("<input type=\"hidden\" name=\"tTitle\" value=\"初めての記事\">"));
    // Tags in the text and in the ad code must be shown escaped on the confirm page, not rendered.
    Page tagged = post("/NewTopicConfirm", "tTitle", "t", "tText", "<b>本文</b>", "tAdCode", "<a href=x>広告</a>");
    assertTrue(tagged.body.contains("<dd>&lt;b&gt;本文&lt;/b&gt;</dd>"));
    assertTrue(tagged.body.contains("<dd>&lt;a href=x&gt;広告&lt;/a&gt;</dd>"));
    Page posted = post("/NewTopicPosted", "tTitle", "初めての記事", "tImageUrl", "http://img/1.jpg", "tText", "本文",
        "tSummary", "概要", "tAdCode", "広告", "tTag", "タグ", "tState", "1");
    // A successful save answers with a 302 redirect to the topic list.
    assertEquals(302, posted.status);
    assertTrue(posted.location.endsWith("/TopicList"));
    assertEquals("初めての記事 本文 1", value("select concat_ws(' ', tTitle, tText, tState) from topic"));
  }

  @Test
  public void newTopicWithNonNumericStateStoresNothing() throws Exception {
    sql("delete from topic");
    // A tState that is not a number must lead to no insert at all, so the count stays 0.
    post("/NewTopicPosted", "tTitle", "x", "tState", "1); delete from topic; --");
    assertEquals("0", value("select count(*) from topic"));
  }

  @Test
  public void editTopicIsShownConfirmedAndSaved() throws Exception {
    sql("delete from topic", "insert into topic(tId,tTitle,tText,tState,tUpdateDate) values(5,'編集前 \"限定\"','本文 <b>太字</b>',0,now())");
    String edit = get("/EditTopic?id=5").body;
    assertTrue(edit.contains("name=\"tTitle\" value=\"編集前 &quot;限定&quot;\""));
    assertTrue(edit.contains(">本文 &lt;b&gt;太字&lt;/b&gt;</textarea>"));
    Page confirm = post("/EditTopicConfirm", "tId", "5", "tTitle", "編集後 \"限定\" & <箱>", "tText", "新しい本文", "tState", "1");
    assertTrue(confirm.body.contains("action=\"./EditTopicUpdated\""));
    assertTrue(confirm.body.contains("<dd>編集後 &quot;限定&quot; &amp; &lt;箱&gt;</dd>"));
    assertTrue(confirm.body.contains("name=\"tTitle\" value=\"編集後 &quot;限定&quot; &amp; &lt;箱&gt;\""));
    Page updated = post("/EditTopicUpdated", "tId", "5", "tTitle", "編集後", "tText", "新しい本文", "tState", "1");
    assertTrue(updated.location.endsWith("/TopicList"));
    assertEquals("編集後 新しい本文 1", value("select concat_ws(' ', tTitle, tText, tState) from topic where tId = 5"));
    // A non-numeric id still renders the edit form, with an empty title.
    assertTrue(get("/EditTopic?id=abc").body.contains("name=\"tTitle\" value=\"\""));
  }

  @Test
  public void imageUploadStoresOnImageServerAndListsIt() throws Exception {
    File stored = new File(FTP_ROOT + "/var/www/abrl-img/upload-test.png");
    stored.delete();
    sql("delete from img");
    assertTrue(get("/ImageList").body.contains("./ImageUpload"));
    String boundary = "----cdn04test";
    ByteArrayOutputStream form = new ByteArrayOutputStream();
    // A hand-built multipart body with a single part named imgFile, which is the name ImageUpload
    // reads; the filename becomes the stored name.
    form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"imgFile\"; filename=\"upload-test.png\"\r\n"
        + "Content-Type: image/png\r\n\r\nPNGDATA\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    Page page = request("/ImageUpload", form.toByteArray(), "multipart/form-data; boundary=" + boundary);
    assertTrue(page.location.endsWith("/ImageList"));
    // The uploaded bytes must arrive unchanged under FTP_ROOT at the image directory path that
    // uploadImage uses.
    assertEquals("PNGDATA", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    assertTrue(get("/ImageList").body.contains("<td>upload-test.png</td>"));
  }

  @Test
  public void imageDeleteRemovesFileAndRow() throws Exception {
    File stored = new File(FTP_ROOT + "/var/www/abrl-img/delete-test.png");
    // The file and the row are created first, so the test shows that ImageDelete removes both.
    Files.write(stored.toPath(), "x".getBytes(StandardCharsets.UTF_8));
    sql("delete from img", "insert into img(imgName,imgUpdateDate) values('delete-test.png',now())");
    Page page = get("/ImageDelete?imgName=delete-test.png");
    assertTrue(page.location.endsWith("/ImageList"));
    assertFalse(stored.exists());
    assertEquals("0", value("select count(*) from img"));
  }

  @Test
  public void editedAdCodeIsListedAndShownOnSearchPage() throws Exception {
    // Setting an old date on every ad lets the later check see that the update wrote today's date.
    sql("update ad set adUpdateDate = '2020-01-01 00:00:00'");
    assertTrue(get("/IndexAdPage").body.contains("<a href=\"./editAd?adName=topAd\">"));
    assertTrue(get("/editAd?adName=topAd").body.contains("action=\"./editAdConfirm\""));
    // The submitted code already contains &amp;, so the hidden field must show &amp;amp;, which
    // shows the value is escaped once more.
    Page confirm = post("/editAdConfirm", "adName", "topAd", "adCode", "<b>上部広告A</b>?a=1&amp;b=2", "adExplain", "上の広告");
    assertTrue(confirm.body.contains("name=\"adCode\" value=\"&lt;b&gt;上部広告A&lt;/b&gt;?a=1&amp;amp;b=2\">"));
    Page updated = post("/editAdUpdate", "adName", "topAd", "adCode", "<b>上部広告A</b>", "adExplain", "上の広告");
    assertTrue(updated.location.endsWith("/IndexAdPage"));
    // After the update, the list shows the new explanation next to today's date, taken from the
    // database's curdate.
    assertTrue(get("/IndexAdPage").body.contains("<td>上の広告</td>\n<td>" + value("select curdate()")));
    // The keyword matches nothing, so no NG word applies, and the top ad slot must contain the
    // stored code unescaped.
    assertTrue(get("/search?keyword=xyzxyz").body.contains("<div class=\"top_ad\"><b>上部広告A</b></div>"));
  }
}
