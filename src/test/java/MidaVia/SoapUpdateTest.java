/*
 * Calls the urn:JSPservlet SOAP service through the web app's rpcrouter and checks the replies
 * against the pages JSPservlet serves. One Call is reused per test, so init's choice of context
 * carries to the later calls. The tests cover trace switching, adding, reloading, listing and
 * deleting jars, replies when no handler matches, and the command-line client's output.
 */
package MidaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.DOM2Writer;
import org.junit.Test;
import org.w3c.dom.Element;

public class SoapUpdateTest
    {

  // a call of urn:JSPservlet on the call's session; lists come back as XML text
  private static String call(Call call, String method, String... args) throws Exception
    {
      call.setTargetObjectURI("urn:JSPservlet");
      call.setMethodName(method);
      // Only getLoaded and getDefined return XML lists; they are sent and read as literal XML, and
      // every other method as SOAP-encoded strings.
      boolean list = method.startsWith("get") && !method.equals("getTrace");
      call.setEncodingStyleURI(list ? "http://xml.apache.org/xml-soap/literalxml"
                                    : "http://schemas.xmlsoap.org/soap/encoding/");
      Vector params = new Vector();
      for (int i = 0; i < args.length; i++)
        params.addElement(new Parameter("p" + i, String.class, args[i], null));
      call.setParams(params);
      Response resp = call.invoke(new URL(WebApp.start() + "/servlet/rpcrouter"), "");
      assertFalse(resp.generatedFault());
      Parameter ret = resp.getReturnValue();
      if (ret == null)
        return null;
      return list ? DOM2Writer.nodeToString((Element)ret.getValue()) : (String)ret.getValue();
    }

  @Test
  public void administersTheJars() throws Exception
    {
      String url = WebApp.jar("soap", "SoapPage", "soap page");
      Call c = new Call();
      // The upper-case path is expected to reach the /MidaVia context, whose handler JSPservlet
      // keys by lower-cased path.
      call(c, "init", "/MIDAVIA");
      assertEquals("trace set on.", call(c, "setTrace", "ON"));
      assertEquals("ON", call(c, "getTrace"));
      assertEquals("trace set off.", call(c, "setTrace", "off"));
      assertEquals("OFF", call(c, "getTrace"));
      // An unknown value must leave the trace setting as it was.
      assertTrue(call(c, "setTrace", "maybe").startsWith("Invalid parameter maybe."));
      assertEquals("OFF", call(c, "getTrace"));

      assertEquals("soap added.", call(c, "update", "soap", url));
      assertEquals("soap updated.", call(c, "update", "soap", url));
      // load reloads the jar by name from its stored location.
      assertEquals("soap loaded.", call(c, "load", "soap"));
      assertEquals("soap page", WebApp.get("/JSPservlet/SoapPage"));
      assertTrue(call(c, "load", "soapnone").contains("soapnone not defined"));
      assertTrue(call(c, "update", "soapbad", url + ".missing")
                 .contains("cannot be accessed"));

      String loaded = call(c, "getLoaded");
      String defined = call(c, "getDefined");
      assertTrue(loaded.contains("<Name>soap</Name>") && loaded.contains("<Location>" + url + "</Location>"));
      assertFalse(loaded.contains("soapbad"));
      // soapbad failed to read yet stays defined, because its location was stored before the read;
      // a loaded jar is expected not to appear among the defined ones.
      assertTrue(defined.contains("<Name>soapbad</Name>"));
      assertFalse(defined.contains("<Name>soap</Name>"));

      assertEquals("soap deleted.", call(c, "delete", "soap"));
      assertEquals(404, WebApp.status("/JSPservlet/SoapPage"));
      assertFalse(call(c, "getLoaded").contains("<Name>soap</Name>"));
    }

  @Test
  public void answersWithoutHandler() throws Exception
    {
      Call c = new Call();
      // A fresh Call has had no init, so the service is expected to name a null context.
      assertTrue(call(c, "getTrace").endsWith(".getTrace() no handler for null."));
      call(c, "init", "/elsewhere");
      assertTrue(call(c, "delete", "x").endsWith(".delete() no handler for /elsewhere."));
      assertTrue(call(c, "getDefined").contains("Null handler"));
    }

  @Test
  public void clientListsTheJars() throws Exception
    {
      PrintStream stdout = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Autoflush is on so each println reaches the buffer; the finally block restores the real
      // stdout even if the client throws.
      System.setOut(new PrintStream(out, true));
      try
        {
          SoapClient.main(new String[] { WebApp.start() + "/servlet/rpcrouter", "/MidaVia" });
        }
      finally
        {
          System.setOut(stdout);
        }
      String text = out.toString().trim();
      assertTrue(text.startsWith("getLoaded: <Archives>"));
      assertTrue(text.contains("getDefined: <Archives>"));
      // (?s) lets . span lines, so the output must end with a line of digits.
      assertTrue(text.matches("(?s).*\n\\d+"));
    }
    }
