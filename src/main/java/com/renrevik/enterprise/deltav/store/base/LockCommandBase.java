/*
 * Handles a LOCK request in two steps: parseRequest records depth and requested property names on
 * the store request, copies the Timeout header, and reads lock scope and owner from a lockinfo XML
 * body into protected fields. createResponse then writes a lockdiscovery XML document with a fresh
 * random lock token to the servlet response. Owner and timeout appear in that document only if set
 * beforehand, by parseRequest or the setters. A missing or whitespace-only body leaves type, scope
 * and owner at their defaults.
 */
package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.helpers.RequestHelper;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreRequestImpl;
import com.renrevik.log4j.Category;
import com.renrevik.util.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * <p>
 * LockCommand 
 * </p>
 * <p>
 * Description:  Represents the LOCK DAV request
 * </p>
 */
public abstract class LockCommandBase extends AbstractStoreCommand {
    /**
     * Logging
     */
    private static Category sLog = Category.getInstance(LockCommandBase.class);

    /**
     * Lock type for the current request
     */
    protected String mLockType = "write";

    /**
     * Lock scope for the current request
     */
    protected String mLockScope = "exclusive";

    /**
     * ID of the owner creating the lock
     */
    protected String mLockOwner = null;

    /**
     * Timeout taken from the request's Timeout header
     */
    protected String mTimeout = null;


    public LockCommandBase() {
    }

    public String getTimeout () {
        return mTimeout;
    }

    public void setTimeout (String pTimeout) {
        mTimeout = pTimeout;
    }

    /**
     * The body is built as plain text; owner and timeout come from fields and are escaped because
     * they are taken from the request, while lock type, scope and depth are written as fixed
     * strings.
     */
    public void createResponse ( IStoreResponse pResponse ) {
        StringBuffer lResp = new StringBuffer();

        // returns a <D:prop> element
        lResp.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
        lResp.append("  <D:prop xmlns:D=\"DAV:\">\n");
        lResp.append("    <D:lockdiscovery>\n");
        lResp.append("      <D:activelock>\n");
        lResp.append("        <D:locktype><D:write/></D:locktype>\n");
        lResp.append("        <D:lockscope><D:exclusive/></D:lockscope>\n");
        lResp.append("        <D:depth>Infinity</D:depth>\n");
        // When no owner was set, escapeXml returns null and string concatenation writes the four
        // letters null inside the element.
        lResp.append("        <D:owner>" + escapeXml(mLockOwner) + "</D:owner>\n");
        // The timeout element is written only when a Timeout header was seen or setTimeout was
        // called.
        if ( mTimeout != null ) {
            lResp.append("        <D:timeout>" + escapeXml(mTimeout) + "</D:timeout>\n");
        }
        lResp.append("        <D:locktoken>\n");
        // A new random UUID is made on every call, so calling createResponse twice yields two
        // different tokens.
        lResp.append("          <D:href>opaquelocktoken:" + UUID.randomUUID() + "</D:href>\n");
        lResp.append("        </D:locktoken>\n");
        lResp.append("      </D:activelock>\n");
        lResp.append("    </D:lockdiscovery>\n");
        lResp.append("  </D:prop>\n");

        // Content type is set before getWriter is called, so the servlet container can apply the
        // UTF-8 charset to the writer.
        mResponse.setContentType("text/xml; charset=UTF-8");

        try {
            mResponse.getWriter().write(lResp.toString());
        }
        catch ( IOException e ) {
            // A write failure is only logged; the method still returns normally to its caller.
            sLog.error("Error returning LOCK response.", e);
        }

    }

    // escapes request-supplied text before it is written into the XML response
    private static String escapeXml(String pText) {
        if ( pText == null ) {
            return null;
        }
        // The ampersand is replaced first so that the entities added for < and > are not escaped a
        // second time; "<" ends as "&lt;", not "&amp;lt;".
        return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    public void parseRequest() {

        String lBody = getRequestBody();
        Document lDoc = null;
        Element lRoot = null;

        // A store request is created only when none was set, so one supplied earlier keeps its
        // other settings.
        if (mStoreRequest == null) {
          setStoreRequest(new StoreRequestImpl());
        }
        mStoreRequest.setRequestedPropertyNames(RequestHelper.parsePropertyNamesForPropfind(this, mRequest));
        mStoreRequest.setDepth(getDepth());

        sLog.debug("--Request--------------------");
        sLog.debug("LOCK " + mRequest.getRequestURI());
        RequestHelper.printHeaders(mRequest);
        sLog.debug(lBody);
        sLog.debug("-----------------------------");

        // Check for a timeout
        String lTimeout = mRequest.getHeader("Timeout");
        // The header is stored unparsed, so a value such as Second-600 is echoed unchanged in the
        // response.
        if ( lTimeout != null ) {
            setTimeout ( lTimeout );
        }

        // A refresh carries no body; only the timeout applies.
        if ( lBody == null || lBody.trim().length() == 0 ) {
            return;
        }

        lDoc = XmlUtil.createDocument(lBody);
        lRoot = lDoc.getRootElement();

        // Only the local name is compared, so a lockinfo root in any namespace passes and any
        // other root aborts with a RuntimeException.
        if ( !lRoot.getName().equals( "lockinfo" ) ) {
            throw new RuntimeException( "Invalid LOCK request format:  <lockinfo> not top-level element in request body." );
        }

        // default type for lock is write
        setLockType ( "write" );

        // The XPath expressions need a prefix bound to the DAV: namespace; this d prefix is
        // independent of whatever prefix the client used.
        List lNamespaces = new ArrayList();
        lNamespaces.add (Namespace.getNamespace( "d", "DAV:" ) );

        Element lLockScopeElm = XmlUtil.findXPathExpr (lDoc, "/d:lockinfo/d:lockscope/*", lNamespaces);
        if ( lLockScopeElm != null ) {
            // The child element's local name becomes the scope, so a shared child gives shared;
            // with no lockscope the default exclusive stays.
            setLockScope ( lLockScopeElm.getName() );
        }

        Element lLockOwnerElm = XmlUtil.findXPathExpr (lDoc, "/d:lockinfo/d:owner", lNamespaces);
        if ( lLockOwnerElm != null ) {
            // getTextTrim keeps only the owner's own trimmed text, so an owner given solely as a
            // nested href element yields an empty string.
            setLockOwner ( lLockOwnerElm.getTextTrim() );
        }

    }

    public String getLockOwner() {
        return mLockOwner;
    }

    public void setLockOwner(String pLockOwner) {
        mLockOwner = pLockOwner;
    }

    public String getLockScope() {
        return mLockScope;
    }

    public void setLockScope(String pLockScope) {
        mLockScope = pLockScope;
    }

    public String getLockType() {
        return mLockType;
    }

    public void setLockType(String pLockType) {
        mLockType = pLockType;
    }
}
