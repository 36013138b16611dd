/*
 * Command-line SOAP client that times twenty rounds of calls to the urn:JSPservlet service at the
 * router URL given as the first argument. Each round calls init with the context path, then
 * getLoaded and getDefined, printing each returned XML element. One Call object is shared, so each
 * helper resets the method name, encoding style and parameters before invoking. A wrong argument
 * count exits with -1, any SOAPException exits with -2, and the total elapsed milliseconds are
 * printed at the end.
 */
package MidaVia;

import java.net.URL;
import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.DOM2Writer;
import org.w3c.dom.Element;

class SoapClient
    {

  public static void main(String[] args) throws Exception
    {
      if (args.length != 2 )
        {
          System.err.println("Usage: SoapClient SOAP-router-URL contextPath");
          System.exit(-1);
        }
      URL url = new URL(args[0]);

      // One Call object carries all sixty invocations; its settings persist from one call to the
      // next.
      Call call = new Call();
      long timeBegin = System.currentTimeMillis();

      for (int i = 0; i < 20; i++)
        {
          call.setTargetObjectURI("urn:JSPservlet");
          SoapClient.init(call, url, args[1]);
          SoapClient.getList(call, url, "getLoaded");
          SoapClient.getList(call, url, "getDefined");
        }
      // Elapsed time covers all twenty rounds, including the console printing.
      System.out.println(System.currentTimeMillis() - timeBegin);
    }


  private static void init(Call call, URL url, String contextPath)
    {
      call.setMethodName("init");
      // init sends its single string parameter with the SOAP section-5 encoding.
      call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
      Vector params = new Vector();
      Parameter param = new Parameter("contextPath", String.class,
                                      contextPath, null);
      params.addElement(param);
      call.setParams(params);
      try
        {
          // The returned Response is not read; only a thrown SOAPException is acted on.
          call.invoke(url, "");
        }
      catch (SOAPException e)
        {
          System.err.println("init caught SOAPException (" +
                             e.getFaultCode() + "): " +
                             e.getMessage());
          e.printStackTrace();
          System.exit(-2);
        }
    }
  


  private static void getList(Call call, URL url, String method)
    {
      call.setMethodName(method);
      // An empty parameter list clears the contextPath parameter left on the shared Call by init.
      Vector params = new Vector();
      call.setParams(params);
      // Literal XML encoding lets the returned value be cast to a DOM Element below. It must be
      // reset here because init switched the style.
      call.setEncodingStyleURI("http://xml.apache.org/xml-soap/literalxml");
      Response resp = null;
      try
        {
          resp = call.invoke(url, "");
        }
      catch (SOAPException e)
        {
          System.err.println(method + " caught SOAPException (" +
                             e.getFaultCode() + "): " +
                             e.getMessage());
          e.printStackTrace();
          System.exit(-2);
        }
      // resp is non-null at this point because the catch block exits the process.
      if (!resp.generatedFault())
        {
          Parameter ret = resp.getReturnValue();
          Element archivesEl = (Element)ret.getValue();
          System.out.println(method + ": " + DOM2Writer.nodeToString(archivesEl));
        }
      else
        {
          Fault fault = resp.getFault();
          System.err.println(method + " generated fault: " +
                             fault.getFaultCode() + " " +
                             fault.getFaultString());
        }
    }

}
