/*
 * Keeps, per web context, a table of jar names to remote locations, seeded from
 * /WEB-INF/remoteLoc.properties, and a table of jar names to loaded jars. update fetches a jar's
 * class files into a fresh ClassEntry and swaps it in. delete drops both table entries. getPage
 * searches the loaded jars for a class and makes its servlet once per jar load. update and delete
 * lock the handler, while getPage locks only the ClassEntry it serves from.
 */
package MidaVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

// the jars loaded for one web context
public class JSPhandler
    {

  // a loaded jar: its classes, and the pages made of them
  public static class ClassEntry extends ClassLoader
    {
      public String jarURL;
      Hashtable classFiles = new Hashtable();  // class name -> bytes
      Hashtable pages = new Hashtable();       // class name -> Servlet

      ClassEntry(String jarURL)
        {
          // The handler's own loader is the parent, so the servlet API resolves from it, and by
          // standard parent-first delegation any class the parent can load wins over the jar's
          // copy.
          super(JSPhandler.class.getClassLoader());
          this.jarURL = jarURL;
        }

      protected Class findClass(String name) throws ClassNotFoundException
        {
          byte[] b = (byte[])classFiles.get(name);
          if (b == null)
            throw new ClassNotFoundException(name);
          // Normally reached once per name, because ClassLoader.loadClass returns an already
          // defined class before it would call findClass again.
          return defineClass(name, b, 0, b.length);
        }
    }

  public Properties remoteLocProp = new Properties();  // jar name -> remote location
  public Hashtable classEntries = new Hashtable();     // jar name -> ClassEntry
  public JSPlog log;

  public JSPhandler(ServletContext context)
    {
      log = new JSPlog(context);
      // Without this file the location table starts empty, so each jar then needs a location
      // passed to update.
      InputStream in = context.getResourceAsStream("/WEB-INF/remoteLoc.properties");
      if (in != null)
        {
          try
            {
              remoteLocProp.load(in);
              in.close();
            }
          catch (IOException e)
            {
              context.log("JSPservlet cannot read remoteLoc.properties", e);
            }
        }
    }

  // (re)loads a jar; true when it was loaded before
  public synchronized boolean update(String jarName, String remoteLocation)
        throws JSPloaderException
    {
      // A null or empty location reuses the stored one, which is how a jar is reloaded by name
      // alone; a new location is stored before the read, so it stays defined even if the read
      // fails.
      if (remoteLocation != null && !remoteLocation.equals(""))
        remoteLocProp.setProperty(jarName, remoteLocation);
      String location = remoteLocProp.getProperty(jarName);
      if (location == null)
        throw new JSPloaderException(5, "JAR " + jarName +
                                     " not defined - set the remote location.");
      // Each call builds a new loader, so once it replaces the old entry, the classes and pages of
      // the previous load are no longer served.
      ClassEntry ce = new ClassEntry(location);
      try
        {
          URLConnection conn = new URL(location).openConnection();
          conn.setUseCaches(false);
          JarInputStream jis = new JarInputStream(conn.getInputStream());
          JarEntry je;
          while ((je = jis.getNextJarEntry()) != null)
            {
              String name = je.getName();
              if (!name.endsWith(".class"))
                continue;
              ByteArrayOutputStream bytes = new ByteArrayOutputStream();
              byte[] buf = new byte[4096];
              int n;
              // Reads only to the end of the current entry; the next getNextJarEntry moves on to
              // the following one.
              while ((n = jis.read(buf)) != -1)
                bytes.write(buf, 0, n);
              // Drops the six characters of ".class", so "site/Home.class" becomes "site.Home".
              name = name.substring(0, name.length() - 6).replace('/', '.');
              ce.classFiles.put(name, bytes.toByteArray());
            }
          jis.close();
        }
      catch (IOException e)
        {
          throw new JSPloaderException(1, "JAR " + jarName +
                                       " cannot be accessed at " + location +
                                       ": " + e);
        }
      // Hashtable.put returns the entry it replaced, so a non-null result means the jar had been
      // loaded before.
      boolean alreadyLoaded = (classEntries.put(jarName, ce) != null);
      log.trace((alreadyLoaded ? "updated " : "loaded ") + jarName + " from " + location);
      return alreadyLoaded;
    }

  public synchronized void delete(String jarName)
    {
      classEntries.remove(jarName);
      remoteLocProp.remove(jarName);
      log.trace("deleted " + jarName);
    }

  // the page of that class in the loaded jars, made on first use; null if none holds it
  public Servlet getPage(String className, ServletConfig config)
        throws ServletException
    {
      Enumeration e = classEntries.elements();
      while (e.hasMoreElements())
        {
          ClassEntry ce = (ClassEntry)e.nextElement();
          // If several jars hold the class, the one the enumeration reaches first serves it.
          if (!ce.classFiles.containsKey(className))
            continue;
          // Locking the entry keeps two requests from each making and initializing the same page.
          synchronized (ce)
            {
              Servlet page = (Servlet)ce.pages.get(className);
              if (page == null)
                {
                  try
                    {
                      page = (Servlet)ce.loadClass(className).newInstance();
                    }
                  catch (Exception ex)
                    {
                      throw new ServletException("JSPservlet cannot make page " + className, ex);
                    }
                  // If init throws, the page is not stored and the next request tries again.
                  page.init(config);
                  ce.pages.put(className, page);
                }
              log.trace("served " + className + " from " + ce.jarURL);
              return page;
            }
        }
      return null;
    }
    }
