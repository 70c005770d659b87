package com.renrevik.cmee.factory;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Reads asset entries from QualityCenter.xml on the classpath and answers questions about the one
 * asset whose id attribute matches the given id.
 */
public class QualityCenterFactory { 

	private long assetid = 0;
	/**
	 * This map is static, so every instance fills the same map. Each construction parses the file
	 * again and replaces entries with the same id, and entries are never removed.
	 */
	private static Map assets = new HashMap();
	private Element assetelement=null;
	private boolean QCAccepted=false;
   
	/**
	 *  Loads the Quality Center assets and looks up the asset with the given id
	 */
	public QualityCenterFactory(long id) throws JDOMException, IOException {
	 	
	 	InputStream is = null;
	 	try {

       		is = this.getClass().getResourceAsStream("/QualityCenter.xml");
       		int avail = is.available();
       		byte [] bytes = new byte[avail];
       		SAXBuilder lBuilder = new SAXBuilder();
       		// Stops the parser from resolving external general and parameter entities in the file.
       		lBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
       		lBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       		Document doc = lBuilder.build(is);

		XPath xpath = XPath.newInstance("/quality-center/asset");
       			Iterator elems = xpath.selectNodes(doc).iterator();
       			while (elems.hasNext()) {
       				Element e = (Element) elems.next();
       				String id1 = e.getAttributeValue("id");
       				assets.put(id1,e);
       			}
       		}
       		
       		catch (Exception e ) {
				 // Any load failure, including a missing resource, is only printed. The lookup
				 // below then uses whatever the shared map already holds.
				 e.printStackTrace();
       		}
       		finally {
       			if (is != null) is.close();
       		}

		// Keys are compared as text, so id 42 matches id="42" but not id="042".
		String assetid = Long.toString(id);
		assetelement = (Element) assets.get(assetid);	

		if (assetelement!=null) {

			// The asset is accepted if it has a QCAccepted element
			XPath xpath = XPath.newInstance("QCAccepted");
       			Element qcaccepted = (Element) xpath.selectSingleNode(assetelement);
			
			if (qcaccepted!=null) {
				QCAccepted=true;
			}

		}
	}

	/**
	 *  Returns if asset is part of Quality Center
	 *
	 */
	public boolean isQCAsset() {
		if ( assetelement!=null)
			return true;
		return false;
	}

	/**
	 *  Returns if asset was accepted by Quality Center
	 *
	 */
	public boolean isQCAccetpted() {
		return QCAccepted;
	}
	/**
	 *  Gets Accepted date for Asset from XML Document.
	 *
	 */
	public Date getAcceptedDate() throws JDOMException, ParseException {

		// Call this only when isQCAsset() and isQCAccetpted() are true. The text is parsed in the
		// default locale's short date style, and other forms throw ParseException.
		XPath xpath = XPath.newInstance("QCAccepted");
		Element e = (Element) xpath.selectSingleNode(assetelement);
		return DateFormat.getDateInstance(DateFormat.SHORT).parse(e.getValue());
	}
		
	/**
	 *  Gets ShowstopperDefectCount from XML Document
	 *
	 */
	public String getShowstopperDefectCount() throws JDOMException {

		// Returned as the element's raw text for callers to parse. The element must exist for the
		// found asset.
		XPath xpath = XPath.newInstance("showstopper-defect-count");
		Element e = (Element) xpath.selectSingleNode(assetelement);
		return e.getValue();
	}
	
	/**
	 *  Gets high Defect count from XML Document
	 *
	 */
	public String getHighDefectCount() throws JDOMException {
		XPath xpath = XPath.newInstance("high-defect-count");
		Element e = (Element) xpath.selectSingleNode(assetelement);
		return e.getValue();
	}
	
	
	/**
	 *  Gets Low Defect count from XML Document
	 *
	 */
	public String getLowDefectCount() throws JDOMException {
		XPath xpath = XPath.newInstance("low-defect-count");
		Element e = (Element) xpath.selectSingleNode(assetelement);
		return e.getValue();
	}
	
	/**
	 *  Gets Defect Fix Rate for Asset from XML Document
	 *
	 */
	public String getDefectFixRate() throws JDOMException {
		 XPath xpath = XPath.newInstance("defect-fix-rate");
                Element e = (Element) xpath.selectSingleNode(assetelement);
                return e.getValue();
        }

	/**
	 *  Gets Defect Injection Rate for Asset from XML Document
	 *
	 */
	public String getDefectInjectionRate() throws JDOMException {
		 XPath xpath = XPath.newInstance("defect-injection-rate");
                Element e = (Element) xpath.selectSingleNode(assetelement);
                return e.getValue();
        }
	
	/**
	 *  Gets Test Case Succeeding for Asset from XML Document
	 *
	 */
	public String getTestsSucceeding() throws JDOMException {
		 XPath xpath = XPath.newInstance("tests-succeeding");
                Element e = (Element) xpath.selectSingleNode(assetelement);
                return e.getValue();
        }
	
	/**
	 *  Gets Test Case Failed for Asset from XML Document
	 *
	 */
	public String getTestsFailing() throws JDOMException {
		 XPath xpath = XPath.newInstance("tests-failing");
                Element e = (Element) xpath.selectSingleNode(assetelement);
                return e.getValue();
        }
	
}
