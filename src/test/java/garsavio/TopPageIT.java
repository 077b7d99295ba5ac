package garsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * web.xml のとおり Tomcat から各ページが出る.
 */
public class TopPageIT extends WebTestSupport {

  @Test
  public void rootAnswersTopPage() throws Exception {
    Page page = get("/");
    assertEquals(200, page.status);
    assertTrue(page.body.contains("<h1>cdn-04-backend</h1>"));
    assertTrue(page.body.contains("./IndexCrwalPage"));
  }
}
