/*
 * Parses an import document from a stream into its configuration and query parts. The stream
 * constructor builds a JDOM document and passes it to fromXml. fromXml selects
 * /fl:wsaaImport/fl:configuration and /fl:wsaaImport/fl:query, then builds a Configuration using
 * the database connection and a Query from them.
 */
package com.renrevik.ext.wsaa.impexp.config;

import com.renrevik.db.DBconnection;
import com.renrevik.framework.exception.ImportExportException;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class WsaaImport {
	
	protected Configuration mConfiguration = null; 
	protected Query mQuery = null;
	
	public WsaaImport() {
	}

	public WsaaImport(DBconnection pConn, InputStream pInput) throws ImportExportException {
		SAXBuilder lBuilder = new SAXBuilder();
		Document lDoc = null;
		// Parsing does not validate the document, and whitespace-only element content is dropped.
		lBuilder.setValidation(false);
		lBuilder.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities or DTDs from the import document
		lBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		lBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		lBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			// I/O and parse failures both become error 10501, so callers cannot tell them apart by
			// code alone.
			lDoc = lBuilder.build(pInput);
		} catch (IOException ioe) {
			throw new ImportExportException(10501,ioe);
		} catch (JDOMException jde) {
			throw new ImportExportException(10501,jde);
		}
		fromXml(pConn, lDoc);
	}
	
	/**
	 * Public so an already parsed document can be loaded. The configuration is built first, so a
	 * failure there (10502) stops parsing before the query (10503) is read.
	 */
	public void fromXml(DBconnection pConn, Document pDoc) throws ImportExportException {
		Element lConfigElem = null;
		Element lQueryElem = null;
		XPath lXPath = null;
		try {
			lConfigElem = (Element)ParserHelper.getXPath("/fl:wsaaImport/fl:configuration").selectSingleNode(pDoc);
			mConfiguration = new Configuration(pConn, lConfigElem);
		 } catch (JDOMException jde) {
			throw new ImportExportException(10502, "ERROR", jde);
	    }

		 try {
			 lQueryElem = (Element)ParserHelper.getXPath("/fl:wsaaImport/fl:query").selectSingleNode(pDoc);
			 mQuery = new Query(lQueryElem);
		 } catch (JDOMException jde) {
			throw new ImportExportException(10503, "ERROR", jde);
		 }
		
	}
	/**
	 * Not implemented; always returns null.
	 *
	 */
	public InputStream toXml() {
		
		return (null);
	}

	/**
	 * Null until fromXml has run, as with getQuery.
	 */
	public Configuration getConfiguration() {
		return mConfiguration;
	}

	public Query getQuery() {
		return mQuery;
	}

}
