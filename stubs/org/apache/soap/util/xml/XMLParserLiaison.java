// Stand-in for the Apache SOAP class of the same name, which no served
// Apache SOAP still has: only the member that MidaVia calls.
package org.apache.soap.util.xml;

import org.w3c.dom.Document;

public interface XMLParserLiaison
    {
  public Document createDocument();
    }
