/*
 * Reads a configuration from an XML file on the classpath, turning the document's element tree
 * into configuration elements with the same names, attributes, text values and child order. Only
 * loading works; every save, delete and single-element operation throws
 * UnsupportedOperationException. setConfigurationName must be called first, and the optional
 * "file" parameter overrides where the file is found.
 */
package com.renrevik.enterprise.configuration.brokers;

import com.renrevik.enterprise.configuration.ConfigurationImpl;
import com.renrevik.enterprise.configuration.ElementImpl;
import com.renrevik.enterprise.configuration.IConfiguration;
import com.renrevik.enterprise.configuration.IElement;

import java.io.InputStream;
import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XMLConfigurationBroker extends AbstractConfigurationBroker {

	public void deleteConfiguration() {
		throw new UnsupportedOperationException("deletion not supported using the XMLConfigurationBroker.");
	}

	public IConfiguration loadConfiguration() {
		IConfiguration lRet = null;
		SAXBuilder lBuilder = new SAXBuilder();
		// do not resolve external entities while parsing
		lBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		lBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document lDoc = null;
		Element lRoot = null;
		InputStream lXmlData = null;
		String lFilePath = null;
		boolean lTriedConfigNameAsFileName = false;
		
	  if (mConfigurationName == null)
		 throw new RuntimeException("This broker has not been associated with a configuration.  No call to setConfigurationName() was made before invoking loadConfiguration().");

	  // a parameter named "file" specifies the location of the XML configuration file
	  // if the "file" parameter was not found, then we fallback to the configuration name
	  
	   lFilePath = (String) mParameters.get("file");
	   // Without a "file" parameter, a configuration named app is read from /app.xml at the
	   // classpath root.
	   if (lFilePath == null) {
		   lFilePath = "/" + mConfigurationName + ".xml";
	   }

	   // look up the XML file as a classpath resource
	   lXmlData = getClass().getResourceAsStream(lFilePath);
	   if (lXmlData == null) {
		   throw new RuntimeException("Unable to load configuration file!  Parameter file = [" + mParameters.get("file") + "]. Looked for file with path = [" + lFilePath + "].");
	   } else {
		   try {
			   lDoc = lBuilder.build(lXmlData);
		   } catch (Exception e) {
			   throw new RuntimeException("Unable to parse configuration file with path = [" + lFilePath + "].", e);
		   }
		   
		   lRoot = lDoc.getRootElement();
		   lRet = new ConfigurationImpl();

		   lRet.setRootElement(createIElementFromXml(lRoot));
		   // The name comes from the broker, not the XML, and no description is set; the result
		   // also becomes the broker's held configuration.
		   lRet.setName(mConfigurationName);
		   
		   this.mConfiguration = lRet;
	   }
	   
		return lRet;
	}

	/**
	 * Text becomes the value only when it has non-blank content, and is then kept untrimmed, so
	 * whitespace between child elements leaves the value unset; children are converted recursively
	 * in document order.
	 */
	private IElement createIElementFromXml(Element pElement) {
		IElement lRet = new ElementImpl(pElement.getName());
		Iterator lChildren = null;
		Element lChild = null;
		Iterator lAttributes = null;
		Attribute lAttr = null;
		
		if (pElement.getTextTrim().length() != 0) {
			lRet.setValue(pElement.getText());
		}
		
		lAttributes = pElement.getAttributes().iterator();
		while (lAttributes.hasNext())
		{
			lAttr = (Attribute) lAttributes.next();
			lRet.setAttribute(lAttr.getName(), lAttr.getValue());
		}
		
		lChildren = pElement.getChildren().iterator();
		while (lChildren.hasNext()) {
			lChild = (Element) lChildren.next();
			lRet.addElement(this.createIElementFromXml(lChild));
		}
		return lRet;
	}

	public void saveConfiguration() {
		throw new UnsupportedOperationException("saving not supported using the XMLConfigurationBroker.");
	}

	/**
	 * These single-element methods are not in IConfigurationBroker and all throw.
	 */
	public void saveElement(IElement pElement) {
		throw new UnsupportedOperationException("saving not supported using the XMLConfigurationBroker.");
	}

	public void deleteElement(String pElemName) {
		throw new UnsupportedOperationException("deletion not supported using the XMLConfigurationBroker.");
	}

	public IElement loadElement(String pElemName) {
		throw new UnsupportedOperationException("loadElement not supported using the XMLConfigurationBroker.");
	}

}
