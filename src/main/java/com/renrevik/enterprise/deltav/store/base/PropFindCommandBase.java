package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.helpers.PropFindHelper;
import com.renrevik.enterprise.deltav.helpers.RequestHelper;
import com.renrevik.enterprise.deltav.model.DAVProperty;
import com.renrevik.enterprise.deltav.model.DAVPropertyMap;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreRequestImpl;
import com.renrevik.enterprise.deltav.util.XMLWriter;
import com.renrevik.log4j.Category;
import com.renrevik.util.XMLDoc;
import com.renrevik.util.XMLElement;

import java.io.IOException;
import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * <p>
 * PropFindCommand 
 * </p>
 * <p>
 * Description:  Represents the PROPFIND DAV request.
 * </p><p>
 * Three types of requests can be submitted in the body of the PROPFIND.  Each type
 * is represented by a constant.
 * <ul>
 *  <li>{@link #PROPFIND_REQ_TYPE_NAMEDPROP} - list of properties desired</li>
 *  <li>{@link #PROPFIND_REQ_TYPE_ALLPROP} - all properties desired (e.g., empty request body)</li>
 *  <li>{@link #PROPFIND_REQ_TYPE_PROPNAME} - list of property names only</li>
 * </ul>
 * This request object calls the mutator {@link #setPropFindReqType} to record the
 * type of request.
 * </p>
 */
public abstract class PropFindCommandBase extends AbstractStoreCommand {
    /**
     * Logging
     */
    private static Category sLog = Category.getInstance(PropFindCommandBase.class);

    /**
     * Type of the request, one of the constants<br>
     * Default is {@link #PROPFIND_REQ_TYPE_ALLPROP}
     */
    private int mReqType = PROPFIND_REQ_TYPE_ALLPROP;

    /** Request for a list of named properties */
    public static final int PROPFIND_REQ_TYPE_NAMEDPROP = 1;
    /** Request for all properties */
    public static final int PROPFIND_REQ_TYPE_ALLPROP = 2;
    /** Request for all property names */
    public static final int PROPFIND_REQ_TYPE_PROPNAME = 3;


    public PropFindCommandBase() {
        
    }

    /**
     * This reads the depth from mStoreRequest, which parseRequest creates when absent, so parsing
     * has to run before this method.
     */
    public void createResponse(IStoreResponse pResponse) {
      IDAVResource lModel = (IDAVResource) pResponse.getModel();
      String lXML = null;
      XMLWriter lXmlWriter = null;

      // set the status, etc.
      try {
        // The content type with its charset is set before getWriter is called, so the writer
        // encodes as UTF-8.
        mResponse.setContentType("text/xml; charset=UTF-8");

        mResponse.setStatus(pResponse.getStatus());

        // Set up the XML stream
        lXmlWriter = new XMLWriter(mResponse.getWriter());
      }
      catch (Exception e) {
          e.printStackTrace();
          throw new RuntimeException(e);
      }

      // create the response for retrieving properties
      PropFindHelper.createRetrievePropertiesResponse(pResponse, lXmlWriter, mStoreRequest.getDepth());

        sLog.debug("--Response--------------------");
        sLog.debug(lXmlWriter.toString());
        sLog.debug("------------------------------");

      try {
        // A failure while sending is printed and not rethrown, so the caller cannot tell it
        // happened.
        lXmlWriter.sendData();
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      lXML = null;
    }

    public void parseRequest() {
        String lBody = getRequestBody();

        XMLDoc lDoc = new XMLDoc();
        XMLElement lRoot = null;
        XMLElement lElem = null;

  	// The store request is created if none was set, so createResponse later has a depth to read.
  	if (mStoreRequest == null) {
          setStoreRequest(new StoreRequestImpl());
        }
        mStoreRequest.setRequestedPropertyNames(RequestHelper.parsePropertyNamesForPropfind(this, mRequest));
        mStoreRequest.setDepth(getDepth());

        sLog.debug("--Request--------------------");
        sLog.debug("PROPFIND " + mRequest.getRequestURI());
        RequestHelper.printHeaders(mRequest);
        sLog.debug(lBody);
        sLog.debug("-----------------------------");

        // SAX errors are rethrown. IO errors are printed, not rethrown; the request type then keeps
        // its current value, ALLPROP unless it was set earlier.
        try {
            // body may be empty, meaning all properties are returned
            if ( lBody == null || lBody.length() <= 0 ) {
                setPropFindReqType(PROPFIND_REQ_TYPE_ALLPROP);
                return;
            }

            lDoc.setXML(lBody);
            lRoot = lDoc.getRoot();

            // must be <propfind>
            if ( !lRoot.getName().equals( "propfind" ) ) {
                throw new RuntimeException( "Invalid PROPFIND request format:  <propfind> not top-level element in request body." );
            }

            // should contain only one child - required for a valid request!
            // can be one of the three elements <prop>, <allprop>, or <propname>
            lElem = lRoot.getChild(0);
            // Only the first child is examined. An unrecognised element name leaves the request
            // type as it was.
            if ( lElem.getName().equals("prop") ) {
                setPropFindReqType(PROPFIND_REQ_TYPE_NAMEDPROP);
                parseNamedPropertiesRequest( lElem );
            }
            else if ( lElem.getName().equals("allprop")) {
                setPropFindReqType(PROPFIND_REQ_TYPE_ALLPROP);
            }
            else if ( lElem.getName().equals("propname")) {
                setPropFindReqType(PROPFIND_REQ_TYPE_PROPNAME);
            }
        }
        catch (SAXException se) {
            se.printStackTrace();
            throw new RuntimeException( "Invalid PROPFIND request format:  request body is not well-formed XML." );
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Each child of prop becomes one required property, so an empty prop element yields an empty
     * required list.
     */
    private void parseNamedPropertiesRequest ( XMLElement pElem ) {

        DAVPropertyMap lMap = new DAVPropertyMap();

        Iterator lIter = pElem.getChildren().iterator();
        XMLElement lChild = null;

        while ( lIter.hasNext() ) {
            lChild = (XMLElement) lIter.next();
            // Only the name is kept and the value is null, since a PROPFIND body names properties
            // to fetch rather than sending their values.
            lMap.put( new DAVProperty( lChild.getName(), null )  );
        }

        setRequiredPropertyList( lMap );
    }

    /**
     * The setter is private so that only request parsing decides the request type.
     */
    private void setPropFindReqType ( int pType ) { mReqType = pType; }
    public int getPropFindReqType () { return mReqType; }
    public boolean isNamedPropReq () { return mReqType == PROPFIND_REQ_TYPE_NAMEDPROP; }
    public boolean isAllPropReq () { return mReqType == PROPFIND_REQ_TYPE_ALLPROP; }
    public boolean isPropNameReq () { return mReqType == PROPFIND_REQ_TYPE_PROPNAME; }
}
