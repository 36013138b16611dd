/*
 * Runs src/main/webapp in one embedded Tomcat under /MidaVia for all tests and offers GET helpers
 * that return the body or status of a path there. jar compiles a one-class servlet at test time
 * and packs it into target/pages, so tests can load, rewrite and reload page jars by URL.
 */
package MidaVia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.servlet.http.HttpServlet;
import javax.tools.ToolProvider;

import org.apache.catalina.startup.Tomcat;

// the web app of src/main/webapp in embedded Tomcat, and page jars made at test time
public class WebApp
    {

  private static String base = null;

  // http://localhost:port/MidaVia, started once for all tests
  public static synchronized String start() throws Exception
    {
      if (base == null)
        {
          Tomcat tomcat = new Tomcat();
          tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
          // Port 0 lets the system pick a free port; the real one is read back after start.
          tomcat.setPort(0);
          // Creates the default connector, which Tomcat does not add by itself.
          tomcat.getConnector();
          tomcat.addWebapp("/MidaVia", new File("src/main/webapp").getAbsolutePath());
          tomcat.start();
          base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/MidaVia";
        }
      return base;
    }

  public static int status(String path) throws Exception
    {
      return ((HttpURLConnection)new URL(start() + path).openConnection()).getResponseCode();
    }

  public static String get(String path) throws Exception
    {
      InputStream in = new URL(start() + path).openStream();
      // \A matches only at the start of input, so next() returns the whole stream; ISO-8859-1 maps
      // each byte to one char.
      String body = new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
      in.close();
      return body;
    }

  // the page JSPupdate shows for that jar and location
  public static String update(String jarName, String location) throws Exception
    {
      return get("/JSPupdate?jarName=" + URLEncoder.encode(jarName, "UTF-8") +
                 "&remoteLocation=" + URLEncoder.encode(location, "UTF-8"));
    }

  // (re)writes target/pages/<jarName>.jar holding page class className that prints text
  public static String jar(String jarName, String className, String text) throws IOException
    {
      File dir = Files.createTempDirectory(new File("target").toPath(), "page").toFile();
      // "site.Home" gives dot 4, package site and class Home; "UpdPage" gives dot -1, no package
      // and the whole name.
      int dot = className.lastIndexOf('.');
      File src = new File(dir, className.substring(dot + 1) + ".java");
      FileWriter w = new FileWriter(src);
      w.write((dot < 0 ? "" : "package " + className.substring(0, dot) + ";\n") +
              "public class " + className.substring(dot + 1) +
              " extends javax.servlet.http.HttpServlet {\n" +
              "  protected void service(javax.servlet.http.HttpServletRequest q," +
              " javax.servlet.http.HttpServletResponse r) throws java.io.IOException {\n" +
              "    r.getWriter().print(\"" + text + "\");\n  }\n}\n");
      w.close();
      // Path of the jar or directory holding the servlet API, used as the compiler's classpath.
      String api = HttpServlet.class.getProtectionDomain().getCodeSource().getLocation().getPath();
      if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", api,
              "-d", dir.getPath(), src.getPath()) != 0)
        throw new IOException("page does not compile");
      String entry = className.replace('.', '/') + ".class";
      // The same jar name always writes the same file, so a later call replaces the content that a
      // stored URL points to.
      File jar = new File("target/pages/" + jarName + ".jar");
      jar.getParentFile().mkdirs();
      JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
      out.putNextEntry(new ZipEntry(entry));
      out.write(Files.readAllBytes(new File(dir, entry).toPath()));
      out.close();
      // A file: URI, usable as a remote location for JSPhandler.
      return jar.toURI().toString();
    }
    }
