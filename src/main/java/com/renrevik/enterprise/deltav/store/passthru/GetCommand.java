package com.renrevik.enterprise.deltav.store.passthru;

import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreResponseImpl;
import com.renrevik.enterprise.deltav.store.base.GetCommandBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;

/**
 * Rewritting a GetCommand extension of GetCommandBase to specifically handle
 * GetCommand requests for the store.
 * 
 * @see com.renrevik.enterprise.deltav.store.AbstractStoreCommand Class
 *  AbstractStoreCommand
 */
public class GetCommand extends GetCommandBase {

    /**
     * Copies the content of the remote resource into the response.
     */
    @Override
    public IStoreResponse execute() 
        throws IOException, ServletException
    {
        WebdavResource lRemoteResource = null;
        IDAVResource lRes = null;
        IStoreResponse lResp = new StoreResponseImpl();
        PassthruPath lPath = null;
        HttpURL lUrl = null;
        BufferedInputStream lBis = null;
        
        lResp.setStore(mStore);
        // The remote URL combines the store's remote address with the path relative to the store
        // root.
        lPath = new PassthruPath(mStore, mRequest);
        lUrl = new HttpURL(lPath.getRemoteUrl());
        // Every remote call carries the configured user and password as URL user info.
        lUrl.setUserinfo(
            ((PassthruStore)mStore).getRemoteUser(), 
            ((PassthruStore)mStore).getRemotePassword()); 
        
        try {
            lRemoteResource = new WebdavResource(lUrl);
            
            lBis = 
                new BufferedInputStream(lRemoteResource.getMethodData());
            // A collection's GET body is the remote listing, which its properties do not describe.
            if (!lRemoteResource.isCollection()) {
                mResponse.setHeader("Content-Length", Long.toString(lRemoteResource.getGetContentLength()));
                mResponse.setContentType(lRemoteResource.getGetContentType());
            }
            mResponse.setStatus(HttpServletResponse.SC_OK);
            BufferedOutputStream lBos = 
                new BufferedOutputStream(mResponse.getOutputStream());
            // Copies in 4096-byte chunks until the remote stream reports end of data.
            byte[] lBuf = new byte[4096];
            int lRead = 0;
            
            while((lRead = lBis.read(lBuf, 0, lBuf.length)) != -1) {
                lBos.write(lBuf, 0, lRead);
            }
            // The flush pushes out the last partial buffer; the output stream is left open.
            lBos.flush();
        } catch (HttpException e) {
            // The HTTP reason code becomes both the store response status and the servlet status.
            lResp.setStatus(e.getReasonCode());
            e.printStackTrace();
            mResponse.setStatus(e.getReasonCode());
            return lResp;
        } finally {
            if (lBis != null) {
                lBis.close();
            }
            if (lRemoteResource != null) {
                lRemoteResource.close();
            }
        }

        return (lResp);
    }
}
