package com.renrevik.enterprise.deltav.store.cc;

import com.renrevik.enterprise.deltav.command.Definitions;
import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.store.base.GetCommandBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Implements GetCommand for ClearCase Delta-V store
 */

public class GetCommand extends GetCommandBase implements Definitions {

    /**
     * @see com.renrevik.enterprise.deltav.command.ICommand#execute()
     */
    public IStoreResponse execute() throws IOException, ServletException {
        IStoreResponse lStoreResponse = null;
        BufferedInputStream lIs = null;
        BufferedOutputStream lOs = null;
        FileOutputStream lFo = null;
        File lFile = null;
        FileInputStream lFileInputStream = null;
        String lPath = null;
        String lFileName = null;
        
        // The store command must run first: it writes the requested version to a temporary file,
        // whose path is read back here.
        lPath = getTmpFilePath();
        lFileName = getFileName();
        

        lFile = new File(lPath);
        lFileInputStream = new FileInputStream(lFile);
        try {
        
        lIs = new BufferedInputStream(lFileInputStream);
        // The headers below are set after the stream is obtained but before any byte is written,
        // so they can still be sent.
        lOs = new BufferedOutputStream(mResponse.getOutputStream());
        
        // Set the content type
        mResponse.setContentType("application/octet-stream");
        // strip characters that could break out of the header value
        mResponse.setHeader("content-disposition", "filename=\""+lFileName.replaceAll("[\\r\\n\"]", "_")+"\"");

        // write the output as the content out the http response stream to
        // the client.
        for(int next = lIs.read(); next != -1; next = lIs.read()) {
            // The buffered streams keep this byte-at-a-time copy from costing a system call per
            // byte.
            lOs.write(next);
        }
        
        lIs.close();
        lOs.flush();
        lOs.close();

        } finally {
        try{
            lFileInputStream.close();
            // The temporary file is removed once the copy ends, whether or not it completed.
            // File.delete reports failure by returning false, so the catch only sees errors
            // such as a SecurityException or a failed close.
            lFile.delete();
        }catch(Exception e ){e.printStackTrace();}
        }
        // Always null, because the body has already been written to the response.
        return lStoreResponse;
    }


    private String getTmpFilePath() {
        String lPath = null;
        com.renrevik.enterprise.deltav.store.cc.exec.GetCommand lGetCommand = null;
        com.renrevik.enterprise.deltav.store.cc.exec.GetCommand.CommandResults lResults = null;
        
        
        lGetCommand = new com.renrevik.enterprise.deltav.store.cc.exec.GetCommand(mStore, mRequest.getRequestURI());
        lResults = (com.renrevik.enterprise.deltav.store.cc.exec.GetCommand.CommandResults) lGetCommand.execute();
        lPath = lGetCommand.getTmpFilePath();
        
        return lPath;
    }    

    
    private String getFileName() {
        String lTmp = null;

        // For "/dav/src/a.c@@/main/3" the text before the last "@@" is "dav/src/a.c", giving
        // "a.c". Without "@@" the result is the text after the last "/".
        lTmp = PathHelper.decode(mRequest.getRequestURI());
        if(lTmp.lastIndexOf("@@") != -1) {
            lTmp = lTmp.substring(1, lTmp.lastIndexOf("@@"));
            lTmp = lTmp.substring(lTmp.lastIndexOf("/")+1);
        } else {
            lTmp = lTmp.substring(lTmp.lastIndexOf("/")+1);
        }
        return lTmp;
    }

}
