/*
 * Maps an asset's WSDL summary to UDDI business service properties for registry version 2 or 3.
 * Binding templates are created one per port element in the custom-data XML, each given its
 * running index. The category bag follows the business mapper's key rules but labels references
 * with the type's singular display name. Description and names come from asset fields, with the
 * long name listed first.
 */
package com.renrevik.fluddi.mapper.wsdl;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.fluddi.mapper.AbstractBusinessServiceMapper;
import com.renrevik.fluddi.util.EntityUtil;
import com.renrevik.fluddi.v2.entity.BindingTemplateAsset;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.log4j.Category;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * This is a mapper for WSDL business service
 */
public class BusinessServiceMapper extends AbstractBusinessServiceMapper {

    private static Category sLog = Category.getInstance(BusinessServiceMapper.class);

	/**
	 * Constructor
	 * 
	 * @param pAsset
	 * @param pVers
	 */
	public BusinessServiceMapper(Asset pAsset, int pVers) {
        super(pAsset, pVers);
    }

	/**
	 * The bindingTemplates property, one binding template per WSDL port.
	 */
	public Object getBindingTemplates() {

		Object lRet = constructBindingTemplates();

		Document lXmlDoc = getCustomDataDoc();

		List lPorts = new ArrayList();

		XPath lFindPortsXPath = null;
		try {
			lFindPortsXPath = XPath
					.newInstance("/custom-data/wsdl-summary/services/service/ports/port");

			// If the XPath fails, the error is only logged: lPorts stays empty and an empty
			// container is returned.
			lPorts = lFindPortsXPath.selectNodes(lXmlDoc);
		} catch (JDOMException e) {
			sLog.error("error evaluating xpath expression", e);
		}
		Iterator lIter = lPorts.iterator();
		int i = 0;
		// Only the number of ports matters here. The port nodes are not read; the index i,
		// starting at 0, is the only value passed to each template.
		while (lIter.hasNext()) {
			Object lBindingTemplate = null;

			// Version 2 uses the v2 template class; any other version uses the v3 class.
			if (mVers == 2) {
				lBindingTemplate = new BindingTemplateAsset((Asset) mEntity, i);
			} else {
				lBindingTemplate = new com.renrevik.fluddi.v3.entity.BindingTemplateAsset((Asset) mEntity, i);
			}
			EntityUtil.addToIndexedProperty(lRet, "bindingTemplate",
					lBindingTemplate);

			// The iterator must advance here, or the loop never ends.
			lIter.next();
			i++;
		}
		return lRet;
	}

	/**
	 * This provides access to the categoryBag property.
	 * 
	 * @return Category bag
	 */
	public Object getCategoryBag() {
		Object lCatBag = super.constructCategoryBag();

		DBconnection lConn = null;
		try {
			lConn = new DBconnection();
			addRegistryCanonicalTModels((Asset) mEntity, lCatBag);
			Categorization[] lCategorizations = ((Asset) mEntity)
					.getCategorizations();
			for (int i = 0; i < lCategorizations.length; i++) {
				CategorizationType lCatType = CategorizationFactory
						.getInstance().getCategorizationType(lConn,
								lCategorizations[i].getTypeID());

				// Same key choice as the business mapper: the first external ID with a "uuid:"
				// prefix for version 2 or "uddi:" for version 3, otherwise a generated key.
				String lKey = "";
				for (int j = 0; j < lCatType.getExternalIDs().length; j++) {
					if ((mVers == 2 && lCatType.getExternalIDs()[j]
							.toLowerCase().startsWith("uuid:"))
							|| (mVers == 3 && lCatType.getExternalIDs()[j]
									.toLowerCase().startsWith("uddi:"))) {
						lKey = lCatType.getExternalIDs()[j];
						break;
					}
				}
				if (lKey.length() == 0) {
					lKey = KeyGenerator.getKey(mVers, lCatType,
							EntityUUID.TYPE_TMODEL_CAT_TYPE).toString();
				}
				// Unlike the business mapper, the reference name is the type's singular display
				// name.
				Object lKeyedRef = super.constructKeyedReference(lKey, lCatType
						.getDisplaySingular(),
						lCategorizations[i].getRecursiveName(lConn));
				EntityUtil.addToIndexedProperty(lCatBag, "keyedReference",
						lKeyedRef);
			}
		} catch (SQLException sqle) {
			// A database error is printed and rethrown unchecked.
			sqle.printStackTrace();
			throw new RuntimeException(sqle);
		} finally {
			if (lConn != null)
				lConn.cleanup();
		}

		return lCatBag;
	}

	/**
	 * This provides access to the description property.
	 * 
	 * @return Description
	 */
	public Object getDescription() {
		Object lDesc = super.constructDescription(EntityUtil
				.stripHtml(((Asset) mEntity).getDescription()));
		Object lRet = Array.newInstance(lDesc.getClass(), 1);
		Array.set(lRet, 0, lDesc);

		return lRet;
	}

	/**
	 * This provides access to the name property.
	 * 
	 * @return Name
	 */
	public Object getName() {
		// Long name first, then short name; this is the reverse of the business mapper's order.
		Object lName1 = super.constructName(((Asset) mEntity).getLongName());
		Object lName2 = super.constructName(((Asset) mEntity).getName());
		Object lRet = Array.newInstance(lName1.getClass(), 2);
		Array.set(lRet, 0, lName1);
		Array.set(lRet, 1, lName2);

		return lRet;
	}

}
