/*
 * Renders an HTML form for a JAR name and a remote location. On a GET that carries jarName, it
 * asks the current context's handler to load or refresh that archive and reports the outcome below
 * the form. The handler is looked up in the shared static JSPservlet.JSPhandlers map, keyed by the
 * lower-cased context path; when none exists, the request is included through /JSPservlet instead.
 * Each echoed JAR name passes through escapeHtml, and the finally block flushes the page writer
 * and releases the page context.
 */
import MidaVia.JSPhandler;
import MidaVia.JSPloaderException;
import MidaVia.JSPservlet;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;

public class JSPupdate extends HttpJspBase
    {


  /**
   * Runs once when the class is loaded, so JSPservlet.setApplication() has been called before any
   * request reaches _jspService.
   */
  static 
    {
      JSPservlet.setApplication();
    }

  /**
   * Set to true after the first request has run _jspx_init, so later requests skip that call.
   */
  private static boolean _jspx_inited = false;

  /**
   * Empty per-page initialisation hook, called once from _jspService on the first request.
   */
  public final void _jspx_init() throws JasperException 
    {
    }


  public JSPupdate( )
    {
    }


  // escapes HTML special characters of text echoed back into the page
  private static String escapeHtml(String text)
    {
      // Capacity starts at the input length; each replacement only makes the result longer.
      StringBuffer sb = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++)
        {
          char c = text.charAt(i);
          // Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;, so a submitted name cannot inject
          // markup into the status paragraph.
          switch (c)
            {
              case '<': sb.append("&lt;"); break;
              case '>': sb.append("&gt;"); break;
              case '&': sb.append("&amp;"); break;
              case '"': sb.append("&quot;"); break;
              case '\'': sb.append("&#39;"); break;
              default: sb.append(c);
            }
        }
      return sb.toString();
    }


  /**
   * Works in a fixed order: obtain the page context and writer, write the head and the form, then
   * append at most one status paragraph, only for GET requests that carry jarName.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

    	JspFactory factory = null;
    	PageContext pageContext = null;
    	Object application = null;
    	JspWriter out = null;
    	Object page = this;
      Object config = null;

	
    try 
	{
	    if (_jspx_inited == false) 
		{
		    _jspx_init();
		    _jspx_inited = true;
		}
	    factory = JspFactory.getDefaultFactory();
	    response.setContentType("text/html;charset=8859_1");
	    // Arguments are: no error page URL, no session, an 8192-byte output buffer, and autoflush
	    // enabled.
	    pageContext = factory.getPageContext(this, request, response,
		"", false, 8192, true);
	    application = pageContext.getServletContext();
	    config = pageContext.getServletConfig();
	    out = pageContext.getOut();

    out.write("<!doctype html public \"-//w3c/dtd HTML 4.0//en\">\r\n");
    out.write("<html>\r\n");
    out.write("<!-- JSPServlet simple administrative tool - Author Pat Example -->\r\n");
    out.write("<head>\r\n");
    out.write("<title>JSP update</title>\r\n");
    out.write("</head>\r\n");
    out.write("\r\n");
    out.write("<body bgcolor=\"#FFFFFF\">\r\n");
    out.write("<font face=\"Helvetica\">\r\n");
    out.write("\r\n");

// this page let the user to load a new .jar file
// the servlet would be asked to update its site for this .jar



    out.write("\r\n");
    out.write("<h2><font color=#DB1260>JSP update</font></h2>\r\n");
    out.write("\r\n");
    // The form submits by GET back to this same page, which is why the processing branch below
    // tests for GET and for the jarName parameter.
    out.write("<form method=\"get\" name=\"JSPupdate\" action=\"JSPupdate\">\r\n");
    out.write("\r\n");
    out.write("<table border=0 cellspacing=2 cellpadding=2 width=80%>\r\n");
    out.write("<tr>\r\n");
    out.write("<td width=30%><font face=\"Helvetica\"><b>JAR Name :</b></td>\r\n");
    out.write("<td><font face=\"Helvetica\"><input type=\"text\" name=\"jarName\" size=30></font></td>\r\n");
    out.write("</tr>\r\n");
    out.write("<tr>\r\n");
    out.write("<td width=30%><font face=\"Helvetica\"><b>Remote Location :</b></td>\r\n");
    out.write("<td><font face=\"Helvetica\"><input type=\"text\" name=\"remoteLocation\" size=30></font></td>\r\n");
    out.write("</tr>\r\n");
    out.write("\r\n");
    out.write("<tr> \r\n");
    out.write("<td><font face=\"Helvetica\"><input type=\"Submit\" value=\"JSPupdate\" name=\"Submit\"></td>\r\n");
    out.write("</tr>\r\n");
    out.write("</table>\r\n");
    out.write("\r\n");
    out.write("</form>\r\n");
    out.write("\r\n");
    out.write("<hr width=80%>\r\n");
    out.write("\r\n");


// A first visit without parameters shows only the form. Any GET that includes jarName, even an
// empty one, enters this branch.
if ("GET".equals(request.getMethod()) &&
    request.getParameter("jarName") != null)  // else: set the page and the form
  {
    // retrieve the name of the jar file
    String jarFileName = request.getParameter("jarName");
    // Submitting the form with the field left blank sends jarName as an empty string, which ends
    // here.
    if (jarFileName == null || jarFileName.equals(""))
      {
        out.write("\r\n");
    out.write("<p><font face=\"Helvetica\" color=#DB1260><i>No JAR name supplied!</i></font></p>\r\n");

      }
    else  // jar name specified
      {

        // save the jar name without .jar extension
        String jarName = jarFileName;
        // Cuts at the last dot: "app.v2.jar" gives "app.v2", "app" stays unchanged, and ".jar"
        // gives an empty name.
        int dotIndex = jarFileName.lastIndexOf('.');
        if (dotIndex != -1)
          jarName = jarFileName.substring(0, dotIndex);
        // check that a handler exists for this context
        String contextPath = request.getContextPath();
        boolean handlerExists = false;
        // Lookup uses the lower-cased context path, so "/Shop" and "/shop" reach the same handler.
        // A null map means no handler has been registered at all.
        if (JSPservlet.JSPhandlers != null &&
            JSPservlet.JSPhandlers.containsKey(contextPath.toLowerCase()))
          handlerExists = true;
        JSPhandler handler = null;
        if (handlerExists)
          {
            // get the handler
            handler = (JSPhandler)
                      JSPservlet.JSPhandlers.get(contextPath.toLowerCase());
            boolean alreadyDefined = false;
            boolean error = false;
            try
              {
                // The returned flag is true when the JAR was already defined and false when it was
                // newly loaded. remoteLocation is null when the parameter is absent.
                alreadyDefined = handler.update(jarName,
                                                request.getParameter("remoteLocation"));
              }
            catch (JSPloaderException jle)
              {
                error = true;
                // Any other reason code falls through to the generic "cannot be accessed" message.
                if (jle.reason == 5)  // remote location missing
                  {

    out.write("\r\n");
    out.write("<p><font face=\"Helvetica\" color=#DB1260><i>JAR ");
    out.print(escapeHtml(jarName));
    out.write(" not defined - set the remote location!</i></font></p>\r\n");

                  }
                else  // other exception 
                  {

    out.write("\r\n");
    out.write("<p><font face=\"Helvetica\" color=#DB1260><i>JAR ");
    out.print(escapeHtml(jarName));
    out.write(" cannot be accessed!</i></font></p>\r\n");

                  }
              }
            // The error flag keeps a success message from also being printed after a failure
            // report.
            if (!error)
              { 
                if (!alreadyDefined)   // not defined before: new load()
                  {

    out.write("\r\n");
    out.write("<p><font face=\"Helvetica\" color=#DB1260><i>JAR ");
    out.print(escapeHtml(jarName));
    out.write(" loaded!</i></font></p>\r\n");

                  }
                else  // just updated class files
                  {

    out.write("\r\n");
    out.write("<p><font face=\"Helvetica\" color=#DB1260><i>JAR ");
    out.print(escapeHtml(jarName));
    out.write(" updated!</i></font></p>\r\n");

                  }
              }
          }
        else  // no handler for this context
          {
            // let the servlet handle the initialisation
	    RequestDispatcher rd =
		this.getServletContext().getRequestDispatcher("/JSPservlet");
            // The included /JSPservlet receives the same request parameters and writes into this
            // response. If the include throws, only a "not found" message is added.
            try
	      {
	        rd.include(request, response);
	      }
            catch (Exception e)
              {

    out.write("\r\n");
    out.write("<p><font face=\"Helvetica\" color=#DB1260><i>JAR ");
    out.print(escapeHtml(jarName));
    out.write(" not found</i></font></p>\r\n");

              }
          }
      }
  }

    out.write("\r\n");

	} 
    catch (Exception ex) 
	{
	    // Discards buffered output before delegating to handlePageException, so a half-written
	    // page is not sent ahead of the error handling.
	    if (out.getBufferSize() != 0)
		out.clearBuffer();
	    pageContext.handlePageException(ex);
	} 
    finally 
	{
	    // Flushes whatever remains, then returns the page context to the factory.
	    out.flush();
	    factory.releasePageContext(pageContext);
	}
    }  // end _jspService()
    }
