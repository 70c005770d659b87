/*
 * Answers every asset type that AssetTypeFactory.getAll returns as XML inside the ServletGenerator
 * success envelope. Any exception, from the connection or from the loop, is answered with the
 * exception envelope instead. The connection is released in finally, and the response is text/xml
 * either way.
 */
package com.renrevik.cmee.servlet.udatxml;

import com.quanevik.util.ServletGenerator;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the asset types that are not deleted, in a success envelope:
 * <code>&lt;asset-types&gt;&lt;asset-type id=".." icon=".."&gt;name&lt;/asset-type&gt;..&lt;/asset-types&gt;</code>.
 * Failures are answered with the envelope's exception.
 */
public class AssetTypeListServlet extends HttpServlet
{
    @Override
    public void service(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException
    {
        ServletGenerator lGen = new ServletGenerator(getClass().getName(), "1.0");
        // Stays null when the constructor throws, so finally skips cleanup.
        DBconnection lConn = null;
        String lOut;
        try
        {
            lConn = new DBconnection(getClass().getName());
            StringBuffer lXml = new StringBuffer("<asset-types>");
            for (Iterator i = AssetTypeFactory.getInstance().getAll(lConn).iterator(); i.hasNext();)
            {
                AssetType lType = (AssetType) i.next();
                // The numeric id needs no escaping; icon and name are escaped for the attribute
                // and the text.
                lXml.append("<asset-type id=\"").append(lType.getID()).append("\" icon=\"")
                    .append(Formatter.formatForXML(lType.getIcon())).append("\">")
                    .append(Formatter.formatForXML(lType.getName())).append("</asset-type>");
            }
            // The envelope is built only after the loop finishes, so a failure part way through
            // never answers a partial list.
            lOut = lGen.printSuccess(lXml.append("</asset-types>").toString());
        }
        catch (Exception e)
        {
            lOut = lGen.printException(e);
        }
        finally
        {
            if (lConn != null)
                lConn.cleanup();
        }
        pResponse.setContentType("text/xml; charset=UTF-8");
        pResponse.getWriter().print(lOut);
    }
}
