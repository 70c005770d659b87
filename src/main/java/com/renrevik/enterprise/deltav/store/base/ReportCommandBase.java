/*
 * Handles a REPORT request in two steps that share instance state: parseRequest logs the request,
 * stores the requested property names and depth on the store request, parses the body XML and sets
 * one of two report-type flags from the root element's name. createResponse then reads those flags
 * to choose the expand-property or version-tree writer from ReportHelper and sends the XML as a
 * 207 Multi-Status reply, so parseRequest must run first.
 */
package com.renrevik.enterprise.deltav.store.base;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.helpers.ReportHelper;
import com.renrevik.enterprise.deltav.helpers.RequestHelper;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreRequestImpl;
import com.renrevik.enterprise.deltav.util.XMLWriter;
import com.renrevik.log4j.Category;
import com.renrevik.util.XMLDoc;
import com.renrevik.util.XMLElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public abstract class ReportCommandBase extends AbstractStoreCommand {

	private static Category sLog = Category.getInstance(ReportCommandBase.class);

	protected XMLElement	mPropRoot;
	protected String			 mTarget;
	protected List				 mRequestedProps = new ArrayList();
	/**
	 * Starts at NO_PARSER_ERROR and becomes PARSER_ERROR_BAD_XML_FORMAT when the body cannot be
	 * read or parsed; parseRequest never resets it.
	 */
	protected int			 mRequestParseError;

	static final int NO_PARSER_ERROR = 0;
	static final int PARSER_ERROR_BAD_XML_FORMAT = 1;

	/**
	 * When the root element is recognised, parseRequest sets exactly one of these flags, and
	 * createResponse uses them to choose the report writer.
	 */
	private boolean mIsExpandProperty;
	private boolean mIsVersionTree;
	
	
	@Override
	public void createResponse(IStoreResponse pResponse) {
		XMLWriter lXmlWriter = null;

		// 207 is set up front; the unknown-type branch later overwrites it with 400.
		try {
			mResponse.setContentType( "text/xml; charset=UTF-8" );
			// 207 Multi-Status
			mResponse.setStatus( 207 );

			// begin response
			lXmlWriter = new XMLWriter( mResponse.getWriter() );

			// The flags are set only by a successful parseRequest. With neither set, the status
			// is changed to 400 Bad Request and the throw below is caught here.
			if( isExpandPropertyReport() ) {
				ReportHelper.createExpandPropertyResponse( pResponse, lXmlWriter );
			} else if( isVersionTreeReport() ) {
				ReportHelper.createVersionTreeResponse( pResponse, lXmlWriter );
			} else {
				mResponse.setStatus( 400 );
				throw new IllegalStateException( "Unknown report type" );
			}
		
			sLog.debug("--Response--------------------");
			sLog.debug( lXmlWriter.toString() );
			sLog.debug("------------------------------");
			// send response
			lXmlWriter.sendData();
		} catch ( Exception e) {
			// Every failure, the unknown report type included, is only printed, so the caller sees
			// no exception and the last status set stays.
			e.printStackTrace();
		}
	}

	@Override
	public void parseRequest() {
		String lReqXML = getRequestBody();
		XMLDoc lReqDoc = new XMLDoc();

		sLog.debug("--Request--------------------");
		sLog.debug("REPORT " + mRequest.getRequestURI());
		RequestHelper.printHeaders( mRequest );
		sLog.debug( lReqXML );
		sLog.debug("-----------------------------");

		// A store request is only created when none exists, so one set earlier is reused and
		// updated.
		if( mStoreRequest == null ) {
			setStoreRequest( new StoreRequestImpl() );
		}
		mStoreRequest.setRequestedPropertyNames( RequestHelper.parsePropertyNamesForReport( this, mRequest ) );
		mStoreRequest.setDepth( getDepth() );

		try {
			mTarget = mRequest.getRequestURI();
			lReqDoc.setXML( lReqXML );
			mPropRoot = lReqDoc.getRoot();
			// Both flags are cleared first so a repeated call cannot keep the previous report
			// type.
			mIsExpandProperty = false;
			mIsVersionTree = false;
			if (mPropRoot.getName().equals( "expand-property" )) {
				mIsExpandProperty = true;
			} else if (mPropRoot.getName().equals( "version-tree" )) {
				mIsVersionTree = true;
			} else {
				// Not caught by the handlers below, so it leaves parseRequest without setting
				// mRequestParseError.
				throw new IllegalArgumentException( "Request type for REPORT is unrecogized" );
			}
		} catch (IOException ie) {
			mRequestParseError = PARSER_ERROR_BAD_XML_FORMAT;
		} catch (org.xml.sax.SAXException se) {
			mRequestParseError = PARSER_ERROR_BAD_XML_FORMAT;
		}
	}

	public boolean isExpandPropertyReport() {
		return mIsExpandProperty;
	}

	public boolean isVersionTreeReport() {
		return mIsVersionTree;
	}

	// request type 3 is a version resource
	public boolean isVersionTarget() {
		if( PathHelper.determineResourceRequestType( mRequest ) == 3 ) {
			return true;
		} else {
			return false;
		}
	}

}
