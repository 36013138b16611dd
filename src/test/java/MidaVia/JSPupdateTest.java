/*
 * Drives the JSPupdate page through WebApp.update and checks its message for each case: missing
 * name, first load (a .jar suffix is dropped from the name), reload by name, name with no
 * location, and an unreadable location.
 */
package MidaVia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JSPupdateTest
    {

  @Test
  public void loadsUpdatesAndRefuses() throws Exception
    {
      String url = WebApp.jar("upd", "UpdPage", "upd");
      assertFalse(WebApp.get("/JSPupdate").contains("No JAR name supplied!"));
      assertTrue(WebApp.update("", url).contains("No JAR name supplied!"));
      assertTrue(WebApp.update("upd.jar", url).contains("JAR upd loaded!"));
      assertTrue(WebApp.update("upd", "").contains("JAR upd updated!"));
      assertTrue(WebApp.update("nodef", "")
                 .contains("JAR nodef not defined - set the remote location!"));
      assertTrue(WebApp.update("bad", url + ".missing").contains("JAR bad cannot be accessed!"));
    }
    }
