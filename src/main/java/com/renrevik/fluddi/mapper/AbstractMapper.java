/*
 * Builds UDDI version 2 or version 3 API objects for mapper subclasses. Every construct method
 * that is not static tests mVers == 2 and otherwise builds the v3 type, so any other value yields
 * v3 objects. Results come back as Object, and callers cast them to the version they configured.
 * It also loads, once, an XML document from an asset's metadata, and fills a category bag with
 * keyed references for registry canonical tModels, taking the values from asset properties.
 */
package com.renrevik.fluddi.mapper;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntityImpl;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.fluddi.util.EntityUtil;
import com.renrevik.fluddi.v2.entity.BusinessEntityAsset;
import com.renrevik.fluddi.v2.entity.BusinessServiceAsset;
import com.renrevik.fluddi.v2.entity.TModelXml;
import com.renrevik.fluddi.vx.entity.tmodel.CanonicalTModelFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.metadata.IMetadataEntity;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.log4j.Category;
import com.renrevik.util.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.apache.axis.types.URI;
import org.jdom.Document;
import org.sellevan.apiv2.types.AccessPoint;
import org.sellevan.apiv2.types.Address;
import org.sellevan.apiv2.types.AddressLine;
import org.sellevan.apiv2.types.BindingTemplate;
import org.sellevan.apiv2.types.BindingTemplates;
import org.sellevan.apiv2.types.BusinessServices;
import org.sellevan.apiv2.types.CategoryBag;
import org.sellevan.apiv2.types.Contact;
import org.sellevan.apiv2.types.Contacts;
import org.sellevan.apiv2.types.Description;
import org.sellevan.apiv2.types.DiscoveryURL;
import org.sellevan.apiv2.types.DiscoveryURLs;
import org.sellevan.apiv2.types.IdentifierBag;
import org.sellevan.apiv2.types.InstanceDetails;
import org.sellevan.apiv2.types.KeyedReference;
import org.sellevan.apiv2.types.Name;
import org.sellevan.apiv2.types.OverviewDoc;
import org.sellevan.apiv2.types.ServiceInfo;
import org.sellevan.apiv2.types.TModelInstanceDetails;
import org.sellevan.apiv2.types.TModelInstanceInfo;
import org.sellevan.apiv2.types.URLType;
import org.sellevan.apiv3.types.OverviewURL;
import org.sellevan.apiv3.types.PersonName;

/**
 * Maps between a CMEE Entity and a v2 or v3 UDDI type.
 */
public abstract class AbstractMapper
{
	/**
	 * Shared logger for conversion failures that are logged and swallowed instead of thrown.
	 */
	private static Category sLog = Category.getInstance(AbstractMapper.class);

	/**
	 * Held as Object because tModel mappers may pass entities that are not assets;
	 * getCustomDataDoc checks instanceof before treating it as an Asset.
	 */
	protected Object mEntity = null;
	/**
	 * Filled lazily by getCustomDataDoc; null means not loaded yet, or the entity is not an Asset.
	 */
	protected Document mCustomDataDoc = null;
	protected int mVers = 3;
	
	/**
	 * pVers is not checked, and any value other than 2 selects the v3 types in the construct
	 * methods.
	 */
	public AbstractMapper(Object pAsset, int pVers)
	{
		mEntity = pAsset;
		mVers = pVers;
	}

	protected Object constructAddress()
	{
		if (mVers == 2)
		{
			return new Address();
		}
		else
		{
			return new org.sellevan.apiv3.types.Address();
		}
	}

	protected Object constructAddressLine(String pAddrLine, String pKeyName, String pKeyValue)
	{
		if (mVers == 2)
		{
			AddressLine lRet = new AddressLine(pAddrLine);
			lRet.setKeyName(pKeyName);
			lRet.setKeyValue(pKeyValue);
			return lRet;
		}
		else
		{
			org.sellevan.apiv3.types.AddressLine lRet = new org.sellevan.apiv3.types.AddressLine(pAddrLine);
			lRet.setKeyName(pKeyName);
			lRet.setKeyValue(pKeyValue);
			return lRet;
		}
	}

	protected Object constructBindingTemplate()
	{
		if (mVers == 2)
		{
			return new BindingTemplate();
		}
		else
		{
			return new org.sellevan.apiv3.types.BindingTemplate();
		}
	}

	/**
	 * For v2 the keys are cast to String, and for v3 to axis URI, so the caller must pass keys of
	 * the matching type or a ClassCastException follows. In v2 pURLType goes through
	 * URLType.fromString with no catch here, unlike constructAccessPoint. In v3 it is stored as a
	 * plain use type. A description is added only when pDesc is not null.
	 */
	protected Object constructBindingTemplate(Object pBindingTemplateKey, Object pServiceKey, String pURLType,
											  String pAddrURL, String pDesc, Object pTModelInstanceDetails)
	{
		if (mVers == 2)
		{
			BindingTemplate lRet = new BindingTemplate();
			lRet.setBindingKey((String)pBindingTemplateKey);
			lRet.setServiceKey((String)pServiceKey);
			AccessPoint lAP = new AccessPoint();
			lAP.set_value(pAddrURL);
			URLType lURLType = URLType.fromString(pURLType);
			lAP.setURLType(lURLType);
			lRet.setAccessPoint(lAP);
			if (pDesc != null)
			{
				lRet.setDescription(new Description[] { new Description(pDesc) });
			}
			lRet.setTModelInstanceDetails((TModelInstanceDetails)pTModelInstanceDetails);
			return lRet;
		}
		else
		{
			org.sellevan.apiv3.types.BindingTemplate lRet = new org.sellevan.apiv3.types.BindingTemplate();
			lRet.setBindingKey((URI)pBindingTemplateKey);
			lRet.setServiceKey((URI)pServiceKey);
			org.sellevan.apiv3.types.AccessPoint lAP = new org.sellevan.apiv3.types.AccessPoint();
			lAP.set_value(pAddrURL);
			lAP.setUseType(pURLType);
			lRet.setAccessPoint(lAP);
			if (pDesc != null)
			{
				lRet.setDescription(new org.sellevan.apiv3.types.Description[] { new org.sellevan.apiv3.types.Description(pDesc) });
			}
			lRet.setTModelInstanceDetails((org.sellevan.apiv3.types.TModelInstanceDetails)pTModelInstanceDetails);
			return lRet;
		}
	}

	protected Object constructBindingTemplates()
	{
		if (mVers == 2)
		{
			return new BindingTemplates();
		}
		else
		{
			return new org.sellevan.apiv3.types.BindingTemplates();
		}
	}

	protected Object constructBusinessServices()
	{
		if (mVers == 2)
		{
			return new BusinessServices();
		}
		else
		{
			return new org.sellevan.apiv3.types.BusinessServices();
		}
	}

	protected Object constructCategoryBag()
	{
		if (mVers == 2)
		{
			return new CategoryBag();
		}
		else
		{
			return new org.sellevan.apiv3.types.CategoryBag();
		}
	}

	/**
	 * In v2 the name is set as a plain string. In v3 it is wrapped in a PersonName array with one
	 * element.
	 */
	protected Object constructContact(String pName, String pType)
	{
		if (mVers == 2)
		{
			Contact lRet = new Contact();
			lRet.setPersonName(pName);
			lRet.setUseType(pType);
			return lRet;
		}
		else
		{
			org.sellevan.apiv3.types.Contact lRet = new org.sellevan.apiv3.types.Contact();
			lRet.setPersonName(new PersonName[] { new PersonName(pName)  });
			lRet.setUseType(pType);
			return lRet;
		}
	}

	protected Object constructContacts()
	{
		if (mVers == 2)
		{
			return new Contacts();
		}
		else
		{
			return new org.sellevan.apiv3.types.Contacts();
		}
	}

	protected Object constructDescription(String pDescription)
	{
		if (mVers == 2)
		{
			return new Description(pDescription);
		}
		else
		{
			return new org.sellevan.apiv3.types.Description(pDescription);
		}
	}

	protected Object constructServiceInfo()
	{
		if (mVers == 2)
		{
			return new ServiceInfo();
		}
		else
		{
			return new org.sellevan.apiv3.types.ServiceInfo();
		}
	}

	protected Object constructDiscoveryURL(String pURL, String pUseType)
	{
		if (mVers == 2)
		{
			DiscoveryURL lRet = new DiscoveryURL(pURL);
			lRet.setUseType(pUseType);
			return lRet;
		}
		else
		{
			org.sellevan.apiv3.types.DiscoveryURL lRet = new org.sellevan.apiv3.types.DiscoveryURL(pURL);
			lRet.setUseType(pUseType);
			return lRet;
		}
	}

	protected Object constructDiscoveryURLs()
	{
		if (mVers == 2)
		{
			return new DiscoveryURLs();
		}
		else
		{
			return new org.sellevan.apiv3.types.DiscoveryURLs();
		}
	}

	protected Object constructIdentifierBag()
	{
		if (mVers == 2)
		{
			return new IdentifierBag();
		}
		else
		{
			return new org.sellevan.apiv3.types.IdentifierBag();
		}
	}

	/**
	 * A null key leaves the tModel key unset in both versions. In v2 the key is converted with
	 * toString. In v3 a URI is used as it is, and any other object is parsed with new
	 * URI(toString()). A parse failure is logged and leaves the key unset, while the name and
	 * value are still set.
	 */
	protected Object constructKeyedReference(Object pTmodelKey, String pName, String pValue)
	{
		if (mVers == 2)
		{
			KeyedReference lRet = new KeyedReference();
			if (pTmodelKey != null)
			{
				lRet.setTModelKey(pTmodelKey.toString());
			}
			lRet.setKeyName(pName);
			lRet.setKeyValue(pValue);
			return lRet;
		}
		else
		{
			org.sellevan.apiv3.types.KeyedReference lRet = new org.sellevan.apiv3.types.KeyedReference();
			if (pTmodelKey != null)
			{
				if (pTmodelKey instanceof URI)
				{
					lRet.setTModelKey((URI)pTmodelKey);
				}
				else
				{
					try
					{
						lRet.setTModelKey(new URI(pTmodelKey.toString()));
					}
					catch (Exception e)
					{
						sLog.error("error setting tmodel key", e);
					}
				}
			}
			lRet.setKeyName(pName);
			lRet.setKeyValue(pValue);
			return lRet;
		}
	}

	protected Object constructName(String pName)
	{
		if (mVers == 2)
		{
			return new Name(pName);
		}
		else
		{
			return new org.sellevan.apiv3.types.Name(pName);
		}
	}

	/**
	 * The description is added only when it is not blank after trimming. In v2 the location is
	 * stored as a plain string.
	 */
	protected Object constructOverviewDoc(String pLocation, String pDesc, String pUse)
	{
		if (mVers == 2)
		{
			OverviewDoc lRet = new OverviewDoc();
			lRet = new OverviewDoc();
			if (pDesc != null && !pDesc.trim().equals(""))
			{
				Description lDesc = new Description(pDesc);
				lRet.setDescription(new Description[] { lDesc });
			}
			lRet.setOverviewURL(pLocation);
			return lRet;
		}
		else
		{
			org.sellevan.apiv3.types.OverviewDoc lRet = new org.sellevan.apiv3.types.OverviewDoc();
			lRet = new org.sellevan.apiv3.types.OverviewDoc();
			if (pDesc != null && !pDesc.trim().equals(""))
			{
				org.sellevan.apiv3.types.Description lDesc = new org.sellevan.apiv3.types.Description(pDesc);
				lRet.setDescription(new org.sellevan.apiv3.types.Description[] { lDesc });
			}
			// In v3 the location is wrapped in an OverviewURL, and the use type is set only when
			// it is not blank.
			OverviewURL lURL = new OverviewURL();
			if (pUse != null && !pUse.trim().equals(""))
			{
				lURL.setUseType(pUse);
			}
			try
			{
				// If the location does not parse as a URI, the error is logged and the doc comes
				// back with no overview URL at all.
				lURL.set_value(new URI(pLocation));
				lRet.setOverviewURL(lURL);
			}
			catch (Exception e)
			{
				sLog.error("error converting string to uri", e);
			}
			return lRet;
		}
	}

	/**
	 * The key is cast as in constructBindingTemplate. The description is always set, even when
	 * pDesc is null, while instance details are attached only when pInstanceParams is not null.
	 */
	protected Object constructTModelInfo(Object pTModelKey, String pDesc, String pInstanceParams)
	{
		if (mVers == 2)
		{
			TModelInstanceInfo lRet = new TModelInstanceInfo();
			lRet.setTModelKey((String)pTModelKey);
			lRet.setDescription(new Description[] { new Description(pDesc) });
			if (pInstanceParams != null)
			{
				InstanceDetails lDetails = new InstanceDetails();
				lDetails.setInstanceParms(pInstanceParams);
				lRet.setInstanceDetails(lDetails);
			}
			return lRet;
		}
		else
		{
			org.sellevan.apiv3.types.TModelInstanceInfo lRet = new org.sellevan.apiv3.types.TModelInstanceInfo();
			lRet.setTModelKey((URI)pTModelKey);
			lRet.setDescription(new org.sellevan.apiv3.types.Description[] { new org.sellevan.apiv3.types.Description(pDesc) });
			if (pInstanceParams != null)
			{
				org.sellevan.apiv3.types.InstanceDetails lDetails = new org.sellevan.apiv3.types.InstanceDetails();
				lDetails.setInstanceParms(pInstanceParams);
				lRet.setInstanceDetails(lDetails);
			}
			return lRet;
		}
	}

	/**
	 * The array is copied element by element into a typed array, and each element must be the
	 * TModelInstanceInfo of the configured version. An empty array gives details with no infos,
	 * and a null array throws NullPointerException at length.
	 */
	protected Object constructTModelInstanceDetails(Object[] pTModelInstanceInfos)
	{
		if (mVers == 2)
		{
			TModelInstanceDetails lRet = new TModelInstanceDetails();
			TModelInstanceInfo[] lInfos = new TModelInstanceInfo[pTModelInstanceInfos.length];
			for (int i=0; i<pTModelInstanceInfos.length; i++)
			{
				lInfos[i] = (TModelInstanceInfo)pTModelInstanceInfos[i];
			}
			lRet.setTModelInstanceInfo(lInfos);
			return lRet;
		}
		else
		{
			org.sellevan.apiv3.types.TModelInstanceDetails lRet = new org.sellevan.apiv3.types.TModelInstanceDetails();
			org.sellevan.apiv3.types.TModelInstanceInfo[] lInfos = new org.sellevan.apiv3.types.TModelInstanceInfo[pTModelInstanceInfos.length];
			for (int i=0; i<pTModelInstanceInfos.length; i++)
			{
				lInfos[i] = (org.sellevan.apiv3.types.TModelInstanceInfo)pTModelInstanceInfos[i];
			}
			lRet.setTModelInstanceInfo(lInfos);
			return lRet;
		}
	}
	
	public Object getEntity()
	{
		return mEntity;
	}

	/**
	 * The metadata is queried only when nothing is cached and the entity is an Asset, so for any
	 * other entity this returns null every time. It opens a connection, wraps the entity as
	 * metadata, and looks up entries of type internal.wsdl.summary. Any exception is rethrown as a
	 * RuntimeException.
	 */
	public Document getCustomDataDoc()
	{
		if (mCustomDataDoc == null && mEntity != null && mEntity instanceof Asset)
		{
			IMetadataEntity lEntity = null;
            DBconnection lConn = null;
			try
			{
                lConn = new DBconnection();
                lEntity = new MetadataEntityImpl(lConn, (IEntity)mEntity);
                IMetadataEntryType lType = MetadataFactory.getInstance().
                    getMetadataEntryType(lConn, "internal.wsdl.summary");
				IMetadataEntry[] lEntries = lEntity.getEntries(lType);
				String lDocStr = "";
				// Only exactly one entry is used. With none, or more than one, an error is logged
				// and the document is built from an empty string instead.
				if (lEntries.length == 0)
				{
					sLog.error("Invalid metadata entry.  No entry of type internal.wsdl.summary found.");
				}
				else if (lEntries.length > 1)
				{
					sLog.error("Invalid metadata entries.  Multiple entries of type internal.wsdl.summary found.");
				}
				else
				{
					// new String(byte[]) decodes with the platform default charset.
					lDocStr = new String(lEntries[0].getBlob());
				}
				// The result is stored, so later calls skip the database as long as it is not
				// null.
				mCustomDataDoc = XmlUtil.createDocument(lDocStr);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
            finally {
                // Cleanup sits in finally, so the connection is released both on success and when
                // the RuntimeException is rethrown.
                if (lConn != null) lConn.cleanup();
            }
		}
		return mCustomDataDoc;
	}

	public int getVers()
	{
		return mVers;
	}
	
	/**
	 * In v2 a null transport leaves the URL type unset. A value that URLType.fromString rejects is
	 * logged, and the access point is returned without a URL type. In v3 the transport is stored
	 * verbatim as the use type.
	 */
	protected Object constructAccessPoint(String pPortTransport, String pPortAddr) throws IllegalArgumentException
	{
		if (mVers == 2)
		{
			AccessPoint lAP = new AccessPoint();
			lAP.set_value(pPortAddr);
			if (pPortTransport != null)
			{
				try
				{
					URLType lURLType = URLType.fromString(pPortTransport);
					lAP.setURLType(lURLType);
				}
				catch (Exception e)
				{
					sLog.error("error dereferencing URLType:", e);
				}
			}
			return lAP;
		}
		else
		{
			org.sellevan.apiv3.types.AccessPoint lAP = new org.sellevan.apiv3.types.AccessPoint();
			lAP.set_value(pPortAddr);
			lAP.setUseType(pPortTransport);
			return lAP;
		}
	}
	
	/**
	 * Static, so the version comes from pAPIVers, not from mVers. The value 2 gives the v2 entity
	 * wrapper, and anything else gives the v3 one.
	 */
	public static Object constructBusinessAsset(Asset pAsset, int pAPIVers)
	{
        if (pAPIVers == 2) {
            return new BusinessEntityAsset(pAsset);
        }
        else {
            return new com.renrevik.fluddi.v3.entity.BusinessEntityAsset(pAsset);
        }
	}

	/**
	 * Same version choice as constructBusinessAsset, for the service entity wrapper.
	 */
	public static Object constructBusinessServiceAsset(Asset pAsset, int pAPIVers)
	{
        if (pAPIVers == 2) {
            return new BusinessServiceAsset(pAsset);
        }
        else {
            return new com.renrevik.fluddi.v3.entity.BusinessServiceAsset(pAsset);
        }
	}

	/**
	 * Walks the canonical keys that the factory lists for mVers and skips those it does not flag
	 * as registry canonical. For each remaining key it builds a keyed reference: the key is the
	 * tModel key, the canonical tModel's name is the key name, and the value is read from pAsset.
	 * It then appends the reference to the keyedReference indexed property of pCatBag.
	 */
	protected void addRegistryCanonicalTModels(Asset pAsset, Object pCatBag)
	{
        List lList = CanonicalTModelFactory.getInstance().getCanonicalKeys(mVers);
		Iterator lIt = lList.iterator();

        String lDisplayMethodName = "";
		String lXMLName = "";
		String lXMLMethodDisplayName = "";
        while (lIt.hasNext())
        {
        	String lField = (String)lIt.next();
			if (CanonicalTModelFactory.getInstance().isRegistryCanonicalTModel(lField))
			{
				// The canonical tModel is fetched as the v2 or the v3 TModelXml class to read its
				// name and the asset property that supplies the display value.
				if (mVers == 2) {
					lXMLName = ((TModelXml)CanonicalTModelFactory.getInstance().getCanonicalTModel(lField, mVers)).getName().toString();
					lXMLMethodDisplayName = ((TModelXml)CanonicalTModelFactory.getInstance().getCanonicalTModel(lField, mVers)).getMethodDisplayName();
				}
				else if (mVers == 3) {
					lXMLName = ((com.renrevik.fluddi.v3.entity.TModelXml)CanonicalTModelFactory.getInstance().getCanonicalTModel(lField, mVers)).getName().toString();
					lXMLMethodDisplayName = ((com.renrevik.fluddi.v3.entity.TModelXml)CanonicalTModelFactory.getInstance().getCanonicalTModel(lField, mVers)).getMethodDisplayName();
				}

				// For a custom key, the text after the last colon loses its first six characters,
				// the length of "/asset". For example, "x:custom:/asset/abc" gives "/asset/abc"
				// and then "/abc". This term is set on the asset first, and customDataString is
				// then read; a null or empty value becomes "-".
				if (lField.indexOf("custom") >= 0)
				{
					String lTemp = lField.substring(lField.lastIndexOf(":") + 1);
					lTemp = lTemp.substring("/asset".length());
					pAsset._setCustomSearchTerm(lTemp);
					
					lDisplayMethodName = (String)EntityUtil.get(pAsset, "customDataString");
					if (lDisplayMethodName == null || lDisplayMethodName.length() == 0)
					{
						lDisplayMethodName = "-";
					}
				}
				else
				{
					// Other keys use the tModel's method display name as a property name on the
					// asset. Unlike the custom branch, a null value is passed through unchanged.
					lDisplayMethodName = (String)EntityUtil.get(pAsset, lXMLMethodDisplayName);
				}
		        // lField is a String, so in v3 constructKeyedReference parses it as a URI and only
		        // logs if parsing fails.
		        Object lKeyedRef = constructKeyedReference(lField, lXMLName, lDisplayMethodName);
		        EntityUtil.addToIndexedProperty(pCatBag, "keyedReference", lKeyedRef);
			}
        }
	}
	
}
