/*
 * Writes XML replies to an HTTP servlet response, setting a UTF-8 XML content type and wrapping
 * each payload in a response element, optionally after an XML declaration. sendList turns a list
 * or array into item elements and passes the result to setXML. setXML flushes and closes the
 * writer, so it must be the last write on that response.
 */
package com.renrevik.util.ajax;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 *
 * HTTP Response adapter for AJAX requests
 *
 */
public class AjaxResponse {

  private HttpServletResponse mResponse = null;
  
  public AjaxResponse(HttpServletResponse response)
    {
    mResponse = response;
    }

  public void setXML(String xml)
    throws IOException
    {
    setXML(xml,true);
    }
  
  /**
   * Sets the same content type and prints only the declaration, leaving the writer open; follow it
   * with setXML(xml, false) to avoid a second declaration.
   */
  public void writeHeader()
    throws IOException
  {
    mResponse.setContentType("text/xml; charset=UTF-8");
    mResponse.setHeader("Expires", null);
    mResponse.setHeader("Last-Modified", null);
    PrintWriter pw = mResponse.getWriter();
    pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
  }

  public void setXML(String xml,boolean showxmlHeader)
    throws IOException
    {
    mResponse.setContentType("text/xml; charset=UTF-8");
    mResponse.setHeader("Expires", null);
    mResponse.setHeader("Last-Modified", null);
    PrintWriter pw = mResponse.getWriter();

    
    if (showxmlHeader)
      pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");

    pw.println("<response>");
    pw.println(xml);
    pw.println("</response>");
    pw.println("\n\n");

    pw.flush();
    pw.close();
    }
  
  /**
   * utility function for sending a specific response.
   */
  public void sendList(Object[] pList, boolean showxmlHeader)
    throws IOException
    {
    // Arrays.asList wraps the array as a fixed-size list without copying it.
    sendList(Arrays.asList(pList),showxmlHeader);
    }
  
  public void sendList(List pList, boolean showxmlHeader)
    throws IOException
    {
    StringBuffer lBuffer = new StringBuffer("<list>\n");
    Iterator it = pList.iterator();
    while (it.hasNext())
      {
      Object lObj = it.next();
      // Each item's toString output is inserted verbatim, so it must already be valid XML text; a
      // null element throws NullPointerException.
      lBuffer.append("<item>" + lObj.toString() + "</item>\n");
      }
    lBuffer.append("</list>\n");
    
    setXML(lBuffer.toString(),showxmlHeader);
    }
  
  

}
