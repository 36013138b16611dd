// Stand-in for the Apache SOAP class of the same name, which no served
// Apache SOAP still has: it hands on to the served XMLParserUtils.
package org.apache.soap.util.xml;

import org.w3c.dom.Document;

public class XercesParserLiaison implements XMLParserLiaison
    {
  public Document createDocument()
    {
      return XMLParserUtils.getXMLDocBuilder().newDocument();
    }
    }
