package com.renrevik.cmee.servlet.udatxml;

import com.quanevik.util.ServletGenerator;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.db.DBconnection;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the editor or viewer XML (parameter type=editor|viewer) of the asset type assettypeid as
 * stored: that XML is itself a <code>&lt;cmee result="true"&gt;</code> document. An unknown type or
 * id is answered with the exception envelope.
 */
public class AssetTypeLoadServlet extends HttpServlet
{
    @Override
    public void service(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException
    {
        ServletGenerator lGen = new ServletGenerator(getClass().getName(), "1.0");
        DBconnection lConn = null;
        String lOut;
        try
        {
            lConn = new DBconnection(getClass().getName());
            lOut = AssetTypeFactory.getInstance().getAssetTypeSpec(lConn,
                Long.parseLong(pRequest.getParameter("assettypeid")), pRequest.getParameter("type"));
            if (lOut == null)
                throw new Exception("No " + pRequest.getParameter("type") + " XML for asset type " + pRequest.getParameter("assettypeid"));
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
