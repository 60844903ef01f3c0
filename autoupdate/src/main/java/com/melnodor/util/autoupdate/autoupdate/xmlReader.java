package com.melnodor.util.autoupdate.autoupdate;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses an XML stream and hands the document to processDocument. seek follows a path whose
 * steps are split on '/': a name moves to the first child element of that name, '&name' reads that
 * attribute and '#text' reads the node's text; a missing step gives null.
 */
public abstract class xmlReader {

  public abstract void processDocument(Document d) throws Exception;

  /**
   * A parse or processDocument failure is printed and swallowed, so the caller gets no signal.
   */
  public void read(InputStream in) {
    try {
      Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      processDocument(d);
    }
    catch (Exception ex) {
      System.err.println("Can not read the XML document: " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * A '#text' or '&' step ends the walk, so any steps after it are ignored. A path ending on an
   * element name returns null. Example: "a/b/&id" reads id of the first <b> under the first <a>.
   */
  public String seek(Node n, String path) {
    String[] steps = path.split("/");
    for (int i = 0; i < steps.length && n != null; i++) {
      String step = steps[i];
      if (step.equals("#text"))
        return n.getTextContent();
      if (step.startsWith("&"))
        return n instanceof Element && ((Element) n).hasAttribute(step.substring(1)) ?
            ((Element) n).getAttribute(step.substring(1)) : null;
      Node child = n.getFirstChild();
      // Only element children match; text and comment nodes are skipped.
      while (child != null && !(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(step)))
        child = child.getNextSibling();
      n = child;
    }
    return null;
  }

  /**
   * A missing node, null text or a non-number gives def. Example: " 42 " gives 42.
   */
  public int seekInt(Node n, String path, int def) {
    try {
      return Integer.parseInt(seek(n, path).trim());
    }
    catch (Exception ex) {
      return def;
    }
  }
}
