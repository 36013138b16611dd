package MidaVia;

import javax.servlet.ServletContext;

// trace of a handler, written to the servlet context's log
public class JSPlog
    {

  private ServletContext context;
  /**
   * Off by default, so trace lines are dropped until setTrace(true).
   */
  private boolean trace = false;

  public JSPlog(ServletContext context)
    {
      this.context = context;
    }

  public void setTrace(boolean trace)
    {
      this.trace = trace;
    }

  public boolean getTrace()
    {
      return trace;
    }

  public void trace(String line)
    {
      if (trace)
        context.log("JSPservlet " + line);
    }
    }
