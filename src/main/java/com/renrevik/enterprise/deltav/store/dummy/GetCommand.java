/*
 * Answers a GET by parsing the store's "config" XML document, finding the requested file or
 * collection in it through Helper, and writing the text of one stored version's content element
 * straight into the servlet response. A version path selects that version, and any other path
 * selects the last version element in document order. A target missing from the document, or a
 * version without content, gets a 404.
 */
package com.renrevik.enterprise.deltav.store.dummy;

import com.renrevik.enterprise.deltav.command.Definitions;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.store.base.DeltaVPath;
import com.renrevik.enterprise.deltav.store.base.GetCommandBase;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * This implementation of GetCommand will return the last version
 * of the content for the target, or the version content if the 
 * request was for a version resource.
 * 
 */

public class GetCommand extends GetCommandBase implements Definitions {

    public IStoreResponse execute() throws IOException, ServletException {
        //  load the config file
        SAXBuilder lBuilder = new SAXBuilder();
        Document lBackingDoc = null;
        XPath lXpath = null;
        Element lElem = null;
        Element lContent = null;
        Writer lWriter = null;
        DeltaVPath lPath = new DeltaVPath(mStore, mRequest);
        
        try {
            lBackingDoc =
                lBuilder.build(getStore().getParameter("config"));
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException("Unable to load the backing document", e);
        } 
        lElem = Helper.findTargetElement(lBackingDoc, lPath.getStoreRelativePath());
        
        // createResource repeats the same path lookup, so it returns null whenever lElem is null,
        // and the 404 check below covers both.
        IDAVResource lRes = Helper.createResource(
            mStore, lBackingDoc, mRequest, getRequiredPropertyList());
        
        //  get the content by either version number or last()
        try {
            String lXPathSpec = null;
            
            if (lPath.isVersionPath()) {
                // The identifier is compared as a string, so the version info must match its text
                // exactly; a request for 2 does not select an identifier written 2.0.
                lXPathSpec = "versionHistory/version[identifier=" +
                    xpathLiteral(lPath.getVersionInfo()) + "]/content";
            } else {
                lXPathSpec = "versionHistory/version[last()]/content";
            }
                    
            lXpath = XPath.newInstance(lXPathSpec);
            // Any failure here is only printed and leaves lContent null, which ends in the 404
            // below.
            lContent = (Element) lXpath.selectSingleNode(lElem);
        } catch (Exception e) {
            e.printStackTrace();
                    
        } 
        
        if (lRes == null || lContent == null) {
            mResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        
        initProperties(lRes);
        
        mResponse.setContentType(lRes.getGetContentType());
    	lWriter = mResponse.getWriter();
    	// Only the element's own text is written; text inside child elements of content is not.
    	lWriter.write(lContent.getText());
    	
        //  the content has been written directly to the response
        return null;
    }

    /**
     * Quotes a value as an XPath string literal, which cannot escape quotes: single quotes if
     * there is no apostrophe, double quotes if there is no double quote, otherwise concat() with
     * each apostrophe spliced in. Example: a'b"c becomes concat('a', "'", 'b"c').
     */
    private static String xpathLiteral(String pValue) {
        String lValue = String.valueOf(pValue);
        if (lValue.indexOf('\'') < 0) {
            return "'" + lValue + "'";
        }
        if (lValue.indexOf('"') < 0) {
            return "\"" + lValue + "\"";
        }
        StringBuffer lBuf = new StringBuffer("concat(");
        int lStart = 0;
        int lIdx;
        while ((lIdx = lValue.indexOf('\'', lStart)) >= 0) {
            lBuf.append('\'').append(lValue.substring(lStart, lIdx)).append("', \"'\", ");
            lStart = lIdx + 1;
        }
        lBuf.append('\'').append(lValue.substring(lStart)).append("')");
        return lBuf.toString();
    }

}
