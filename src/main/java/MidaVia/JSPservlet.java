/*
 * Maps each request's path info to a class name and asks the handler of the servlet's context for
 * that page, answering 404 when no loaded jar holds it. Handlers live in a static table shared by
 * every JSPservlet instance loaded by the same class.
 */
package MidaVia;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// serves the site's pages out of the jars loaded for its context
public class JSPservlet extends HttpServlet
    {

  // context path in lower case -> JSPhandler
  public static Hashtable JSPhandlers = null;

  /**
   * Must run before getHandler, which synchronizes on the table and would fail on null.
   */
  public static synchronized void setApplication()
    {
      if (JSPhandlers == null)
        JSPhandlers = new Hashtable();
    }

  public void init() throws ServletException
    {
      setApplication();
      getHandler();
    }

  // the handler of this context, made on first use
  private JSPhandler getHandler()
    {
      // Lower-casing makes "/MidaVia" and "/midavia" share one handler.
      String contextPath = getServletContext().getContextPath().toLowerCase();
      synchronized (JSPhandlers)
        {
          JSPhandler handler = (JSPhandler)JSPhandlers.get(contextPath);
          if (handler == null)
            {
              handler = new JSPhandler(getServletContext());
              JSPhandlers.put(contextPath, handler);
            }
          return handler;
        }
    }

  public void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
      JSPhandler handler = getHandler();
      String page = request.getPathInfo();
      if (page == null)  // set the context up only
        return;
      // "/site/Home.jsp" becomes "site.Home.jsp", then "site.Home"; "/site/Home" gives the same
      // name.
      String className = page.substring(1).replace('/', '.');
      if (className.endsWith(".jsp"))
        className = className.substring(0, className.length() - 4);
      Servlet servlet = handler.getPage(className, getServletConfig());
      if (servlet == null)
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
      else
        servlet.service(request, response);
    }
    }
