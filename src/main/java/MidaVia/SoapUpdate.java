/*
 * SOAP-facing wrapper around one JSPhandler, chosen by init(contextPath) from
 * JSPservlet.JSPhandlers using the lower-cased path. init must run first: until a handler is set,
 * the string methods return a "no handler" message, and the list methods return an Archives
 * element containing "Null handler". The trace, update, load and delete methods delegate to the
 * handler and turn outcomes and JSPloaderException messages into reply strings. getLoaded lists
 * handler.classEntries, and getDefined lists handler.remoteLocProp entries not yet in
 * classEntries, each as Archive/Name/Location elements.
 */
package MidaVia;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.soap.util.xml.XMLParserLiaison;
import org.apache.soap.util.xml.XercesParserLiaison;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SoapUpdate
    {

  /**
   * Null until init finds a handler for the context path.
   */
  private JSPhandler handler = null;
  /**
   * Used only to name the context in "no handler" replies.
   */
  private String path;

  public SoapUpdate()
    {}
 
  public void init(String contextPath)
    {
      // Recorded even when null, so replies show the path that was asked for. The early returns
      // below leave any handler from an earlier init call in place.
      path = contextPath;
      if (contextPath == null)
        {
          return;
        }
      if (JSPservlet.JSPhandlers == null)
        {
          return;
        }
      handler = (JSPhandler)
      JSPservlet.JSPhandlers.get(contextPath.toLowerCase());
    }

  public String setTrace(String OnOff)
    {
      if (handler == null)
        return (this.toString() + ".setTrace() no handler for " +
                this.path + ".");
      // Comparison ignores case, so "on" and "On" both work; any other value leaves the trace
      // setting unchanged.
      if (OnOff.equalsIgnoreCase("ON"))
        {
          handler.log.setTrace(true);
          return ("trace set on.");
        }
      else if (OnOff.equalsIgnoreCase("OFF"))
        {
          handler.log.setTrace(false);
          return ("trace set off.");
        }
      return ("Invalid parameter " + OnOff + ". Please enter ON or OFF.");
    }

  public String getTrace()
    {
      if (handler == null)
        return (this.toString() + ".getTrace() no handler for " +
                this.path + ".");
      return ((handler.log.getTrace())?"ON":"OFF");
    }

  public String update(String jarName, String remoteLocation)
    {
      if (handler == null)
        return (this.toString() + ".update() no handler for " +
                this.path + ".");
      try 
        {
          // A true result means the JAR already existed, giving "<name> updated."; false gives
          // "<name> added.".
          return ((handler.update(jarName, remoteLocation))?
                  (jarName + " updated."):(jarName + " added."));
        }
      catch (JSPloaderException jle)
        {
          return jle.getMessage();
        }
    }

  public String load(String jarName)
    {
      if (handler == null)
        return (this.toString() + ".load() no handler for " +
                this.path + ".");
      try
        {
          // Passes null as the remote location and ignores the returned flag, so the reply is the
          // same whether the JAR was new or already defined.
          handler.update(jarName, null);
        }
      catch (JSPloaderException jle)
        {
          return jle.getMessage();
        }
      return (jarName + " loaded.");
    }

  public String delete(String jarName)
    {
      if (handler == null)
        return (this.toString() + ".delete() no handler for " +
                this.path + ".");
      // No outcome is checked, so the reply reads "deleted" for any name passed in.
      handler.delete(jarName);
      return (jarName + " deleted.");
    }

  public Element getLoaded()
    {
      // A fresh document is built on every call. The Archives element is returned without being
      // attached to that document.
      XMLParserLiaison xpl = new XercesParserLiaison();
      Document doc = xpl.createDocument();
      Element archivesEl = doc.createElement("Archives");
      if (handler == null)
      {
        archivesEl.appendChild(doc.createTextNode("Null handler"));
        return archivesEl;
      }
      // Whitespace text nodes indent the output. One entry prints as Archives, a newline, two
      // spaces, then Archive with Name and Location each on a line indented four spaces.
      archivesEl.appendChild(doc.createTextNode("\n"));
      Set ces = handler.classEntries.entrySet();
      Iterator ceit = ces.iterator();
      while (ceit.hasNext())
        {
          Map.Entry me = (Map.Entry) ceit.next();
          String jarName = (String)(me.getKey());
          JSPhandler.ClassEntry ce = (JSPhandler.ClassEntry)(me.getValue());
          // The entry's jarURL field supplies the Location text.
          String remoteLocation = ce.jarURL;
          Element archiveEl = doc.createElement("Archive");
          Element nameEl = doc.createElement("Name");
          nameEl.appendChild(doc.createTextNode(jarName));
          Element rlEl = doc.createElement("Location");
          rlEl.appendChild(doc.createTextNode(remoteLocation));
          archiveEl.appendChild(doc.createTextNode("\n    "));
          archiveEl.appendChild(nameEl);
          archiveEl.appendChild(doc.createTextNode("\n    "));
          archiveEl.appendChild(rlEl);
          archiveEl.appendChild(doc.createTextNode("\n    "));
          archivesEl.appendChild(doc.createTextNode("  "));
          archivesEl.appendChild(archiveEl);
          archivesEl.appendChild(doc.createTextNode("\n"));
        }
      return archivesEl;
    }


  public Element getDefined()
    {
      XMLParserLiaison xpl = new XercesParserLiaison();
      Document doc = xpl.createDocument();
      Element archivesEl = doc.createElement("Archives");
      if (handler == null)
      {
        archivesEl.appendChild(doc.createTextNode("Null handler"));
        return archivesEl;
      }
      archivesEl.appendChild(doc.createTextNode("\n"));
      Set ces = handler.remoteLocProp.entrySet();
      Iterator ceit = ces.iterator();
      while (ceit.hasNext())
        {
          Map.Entry me = (Map.Entry) ceit.next();
          String jarName = (String)(me.getKey());
          String remoteLocation = (String)(me.getValue());
          // Names already present in classEntries are skipped, so an archive appears in either
          // getLoaded or getDefined, never both.
          if (handler.classEntries.containsKey(jarName))
            continue;  // only jar that have never been loaded
          Element archiveEl = doc.createElement("Archive");
          Element nameEl = doc.createElement("Name");
          nameEl.appendChild(doc.createTextNode(jarName));
          Element rlEl = doc.createElement("Location");
          rlEl.appendChild(doc.createTextNode(remoteLocation));
          archiveEl.appendChild(doc.createTextNode("\n    "));
          archiveEl.appendChild(nameEl);
          archiveEl.appendChild(doc.createTextNode("\n    "));
          archiveEl.appendChild(rlEl);
          archiveEl.appendChild(doc.createTextNode("\n    "));
          archivesEl.appendChild(doc.createTextNode("  "));
          archivesEl.appendChild(archiveEl);
          archivesEl.appendChild(doc.createTextNode("\n"));
        }
      return archivesEl;
    }


}
