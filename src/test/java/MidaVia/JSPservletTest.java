/*
 * Loads a page jar, rewrites the same file and reloads it by name alone, expecting the new text
 * with or without .jsp, and 404 for an unknown class.
 */
package MidaVia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSPservletTest
    {

  @Test
  public void servesPagesOfTheLoadedJars() throws Exception
    {
      String url = WebApp.jar("site", "site.Home", "first");
      WebApp.update("site", url);
      assertEquals("first", WebApp.get("/JSPservlet/site/Home.jsp"));
      WebApp.jar("site", "site.Home", "second");
      WebApp.update("site", "");
      assertEquals("second", WebApp.get("/JSPservlet/site/Home"));
      assertEquals(404, WebApp.status("/JSPservlet/site/None"));
    }
    }
