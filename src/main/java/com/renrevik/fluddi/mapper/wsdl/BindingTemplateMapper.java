/*
 * Maps one WSDL port of an asset to the access point and tModel instance details of a UDDI binding
 * template. Both getters follow the same chain through the asset's custom-data XML. They pick the
 * port by its position (mInstanceNum + 1), follow its port-binding QName to the matching binding
 * element, then follow that binding's porttype QName to the matching porttype element. The access
 * point joins the binding's transport suffix with the port address. The instance details carry two
 * tModel keys, numbered by where the binding and the porttype sit among their siblings.
 */
package com.renrevik.fluddi.mapper.wsdl;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.mapper.AbstractBindingTemplateMapper;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.log4j.Category;
import com.renrevik.util.XmlUtil;

import javax.xml.namespace.QName;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Class deals with Binding Detail
 */
public class BindingTemplateMapper extends AbstractBindingTemplateMapper {

	private static Category sLog = Category.getInstance(BindingTemplateMapper.class);

	/**
	 * Constructor
	 * 
	 * @param pAsset
	 * @param pInstanceNum
	 * @param pVers
	 */
	public BindingTemplateMapper (Asset pAsset, int pInstanceNum, int pVers) {
		// The superclass takes the version before the instance number, the reverse of this
		// constructor's parameter order.
		super(pAsset, pVers, pInstanceNum);
	}

	/**
	 * This provides access to the accessPoint property.
	 * 
	 * @return Access point, or null if an xpath expression fails
	 */
	public Object getAccessPoint () {
		KeyGenerator.getKey(getVers(), (Asset) getEntity(), EntityUUID.TYPE_SERVICE);

		Document lCustDataDoc;
		
		Element lBindingElm = null;
		Element lPortTypeElm = null;
		Element lPortElm = null;
		XPath lFindPortTypeXPath = null;
		XPath lFindBindingXPath = null;
		XPath lFindPortsXPath = null;
		String lPortAddr = null;

		try { // select port
			lCustDataDoc = getCustomDataDoc();

			// XPath positions start at 1, so instance 0 selects port[1]. The predicate counts
			// within each ports element, and selectSingleNode keeps the first match in document
			// order.
			lFindPortsXPath = XPath
					.newInstance("/custom-data/wsdl-summary/services/service/ports/port["
							+ (mInstanceNum + 1) + "]");
			lPortElm = (Element) lFindPortsXPath.selectSingleNode(lCustDataDoc);

			// select binding
			QName lQN = QName.valueOf(lPortElm.getChildTextTrim("port-binding"));

			// The binding must match both local name and namespace; the two values are spliced
			// into double-quoted XPath literals.
			lFindBindingXPath = XPath
					.newInstance("/custom-data/wsdl-summary/bindings/binding[binding-localname=\""
							+ lQN.getLocalPart()
							+ "\" and binding-namespace=\""
							+ lQN.getNamespaceURI() + "\"]");
			lBindingElm = (Element) lFindBindingXPath.selectSingleNode(lCustDataDoc);

			// select porttype
			lQN = QName.valueOf(lBindingElm.getChildTextTrim("binding-porttype"));

			lFindPortTypeXPath = XPath
					.newInstance("/custom-data/wsdl-summary/porttypes/porttype[porttype-localname=\""
							+ lQN.getLocalPart()
							+ "\" and porttype-namespace=\""
							+ lQN.getNamespaceURI() + "\"]");
			lPortTypeElm = (Element) lFindPortTypeXPath.selectSingleNode(lCustDataDoc);
			
		} catch (JDOMException e) {
			sLog.error("error evaluating xpath expression", e);
			return null;
		}

		// The trailing-segment rule turns a transport of "x:y:http" into "http"; a null or
		// colon-free transport is passed on unchanged.
		String lPortTransport = lBindingElm.getChildTextTrim("binding-transport");
		lPortAddr = lPortElm.getChildTextTrim("port-address");
		// keep only the part after the last colon of the transport
		if (lPortTransport != null && lPortTransport.indexOf(":")!=-1)
			lPortTransport = lPortTransport.substring(lPortTransport.lastIndexOf(":")+1);

		// getChildTextTrim yields null for a missing child, so either argument may reach
		// constructAccessPoint as null.
		return constructAccessPoint(lPortTransport, lPortAddr);
	}

	/**
	 * This provides access to the tModelInstanceDetails property,
	 * built from the binding and portType of the port.
	 */
	public Object getTModelInstanceDetails() {

		Object lRet = null;

		KeyGenerator.getKey(mVers, (Asset) mEntity, EntityUUID.TYPE_SERVICE);

		Document lCustDataDoc;
		
		Element lBindingElm = null;
		Element lPortTypeElm = null;
		Element lPortElm = null;
		int lPortTypeNum = 0;
		int lBindingNum = 0;
		XPath lFindPortTypeXPath = null;
		XPath lFindBindingXPath = null;
		XPath lFindPortsXPath = null;

		// Same port, binding and porttype chain as getAccessPoint. Here an XPath error yields an
		// empty details object instead of null.
		try { // select port
			lCustDataDoc = getCustomDataDoc();

			lFindPortsXPath = XPath
					.newInstance("/custom-data/wsdl-summary/services/service/ports/port["
							+ (mInstanceNum + 1) + "]");
			lPortElm = (Element) lFindPortsXPath.selectSingleNode(lCustDataDoc);

			KeyGenerator.getKey(mVers, (Asset) mEntity,
					EntityUUID.TYPE_BINDING_TEMPLATE, mInstanceNum);

			// select binding
			QName lQN = QName.valueOf(lPortElm.getChildTextTrim("port-binding"));

			lFindBindingXPath = XPath
					.newInstance("/custom-data/wsdl-summary/bindings/binding[binding-localname=\""
							+ lQN.getLocalPart()
							+ "\" and binding-namespace=\""
							+ lQN.getNamespaceURI() + "\"]");
			lBindingElm = (Element) lFindBindingXPath.selectSingleNode(lCustDataDoc);

			// select porttype
			lQN = QName.valueOf(lBindingElm.getChildTextTrim("binding-porttype"));

			lFindPortTypeXPath = XPath
					.newInstance("/custom-data/wsdl-summary/porttypes/porttype[porttype-localname=\""
							+ lQN.getLocalPart()
							+ "\" and porttype-namespace=\""
							+ lQN.getNamespaceURI() + "\"]");
			lPortTypeElm = (Element) lFindPortTypeXPath.selectSingleNode(lCustDataDoc);
		} catch (JDOMException e) {
			sLog.error("error evaluating xpath expression", e);
			return super.constructTModelInstanceDetails(new Object[0]);
		}

		try {
			// get the instance numbers
			lBindingNum = XmlUtil.getElementInstance(lBindingElm.getParent().getContent() , lBindingElm);
			lPortTypeNum = XmlUtil.getElementInstance(lPortTypeElm.getParent().getContent() , lPortTypeElm);
		} catch (Exception e) {
			sLog.error("error determining instance number", e);
			return super.constructTModelInstanceDetails(new Object[0]);
		}
		
		Object lBindingTModelKey = KeyGenerator.getKey(mVers, (Asset) mEntity, EntityUUID.TYPE_TMODEL_BINDING, lBindingNum);
		Object lPortTypeTModelKey = KeyGenerator.getKey(mVers, (Asset) mEntity, EntityUUID.TYPE_TMODEL_PORTTYPE, lPortTypeNum);

		String lBindingInstanceParms = null;
		Object lWsdlBindingTModelInfo = super.constructTModelInfo(lBindingTModelKey, 
			"The wsdl:binding that this wsdl:port implements. The instanceParms specifies the port local name.", 
			lBindingInstanceParms);
			
		Object lWsdlPortTypeTModelInfo = super.constructTModelInfo(lPortTypeTModelKey, 
			"The wsdl:portType that this wsdl:port implements.", 
			null);

		// The binding tModel info always comes first, followed by the porttype info.
		lRet = super.constructTModelInstanceDetails(new Object[] {
				lWsdlBindingTModelInfo, lWsdlPortTypeTModelInfo
		});
		return lRet;
	}

}
