package com.renrevik.cmee.servlet.udatxml;

import com.quanevik.util.ServletGenerator;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.db.DBconnection;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves the name, icon, editor XML and viewer XML posted for the asset type assettypeid, keeping
 * its status, archetypes and UUIDs; an id that names no asset type makes a new one. Answers the
 * success envelope, or the exception envelope with nothing saved.
 */
public class AssetTypeSaveServlet extends HttpServlet
{
    @Override
    public void service(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException
    {
        ServletGenerator lGen = new ServletGenerator(getClass().getName(), "1.0");
        DBconnection lConn = null;
        String lOut;
        try
        {
            pRequest.setCharacterEncoding("UTF-8");
            lConn = new DBconnection(getClass().getName());
            lConn.getNativeConnection().beginTransaction();
            AssetType lType = AssetTypeFactory.getInstance().get(lConn, Long.parseLong(pRequest.getParameter("assettypeid")));
            if (lType == null)
                lType = new AssetType();
            lType.setName(pRequest.getParameter("name"));
            lType.setIcon(pRequest.getParameter("icon"));
            lType.setEditorXML(pRequest.getParameter("editorxml"));
            lType.setViewerXML(pRequest.getParameter("viewerxml"));
            AssetTypeFactory.getInstance().save(lConn, lType);
            lConn.getNativeConnection().commit();
            lOut = lGen.printSuccess();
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
