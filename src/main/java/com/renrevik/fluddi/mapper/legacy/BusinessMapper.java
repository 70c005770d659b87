/*
 * Maps one asset to the elements of a UDDI business entity for version mVers. Each getter builds
 * its element with the inherited construct methods and attaches children through
 * EntityUtil.addToIndexedProperty. The getters for services and the category bag each open their
 * own DBconnection and release it in a finally block, so no connection is kept between calls.
 * getBusinessServices and getContacts return null when there is nothing to list; the other getters
 * always return an element.
 */
package com.renrevik.fluddi.mapper.legacy;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.Contact;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.fluddi.mapper.AbstractBusinessMapper;
import com.renrevik.fluddi.mapper.AbstractMapper;
import com.renrevik.fluddi.util.EntityUtil;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.log4j.Category;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class BusinessMapper
	extends AbstractBusinessMapper
{
	private static Category sLog = Category.getInstance(BusinessMapper.class);

	public BusinessMapper(Asset pAsset, int pVers)
	{
		super(pAsset, pVers);
	}

	/**
	 * Related assets are looked up by the relationship name in the
	 * "cmee.uddi.business.service.relationship" setting, with an empty default, and the
	 * "SECONDARY" argument. Each related asset becomes one businessService entry built for mVers.
	 */
	public Object getBusinessServices()
	{
		Object lRet = null;
		DBconnection lConn = null;
		try
		{
			lConn = new DBconnection();
			// use the related assets to construct the businessServices element
			List lRelAssets = ((Asset) mEntity).getRelatedAssets(lConn,
					SettingsBroker.getInstance().getStringSetting(
							"cmee.uddi.business.service.relationship", ""), "SECONDARY");
			Iterator lit = lRelAssets.iterator();
			// The container is built before the iterator is checked and is dropped again when the
			// iterator is empty.
			lRet = constructBusinessServices();
			if (lit.hasNext())
			{
				while (lit.hasNext())
				{
					EntityUtil.addToIndexedProperty(lRet, "businessService",
							AbstractMapper.constructBusinessServiceAsset((Asset) lit
									.next(), mVers));
				}
			}
			else
			{
				// no related assets: no businessServices element
				lRet = null;
			}

		}
		catch (Exception e)
		{
			// Every exception, checked or not, is rethrown unchecked, and the finally block still
			// releases the connection.
			throw new RuntimeException(e);
		}
		finally
		{
			if (lConn != null)
				lConn.cleanup();
		}
		return lRet;
	}

	/**
	 * The canonical tModel assertion is added before any categorization, so it comes first in the
	 * bag. After it comes one keyedReference per categorization, in the order the asset returns
	 * them.
	 */
	public Object getCategoryBag()
	{
		// Create a constructed categoryBag. Ok to return an empty bag.
		Object lCategoryBag = constructCategoryBag();
		Object lKeyedRef = null;
		DBconnection lConn = null;
		try
		{
			lConn = new DBconnection();
			// add the canonical tmodel assertion if needed.
			addRegistryCanonicalTModels((Asset) mEntity, lCategoryBag);
			Categorization[] lCats = ((Asset) mEntity).getCategorizations();
			for (int i = 0; i < lCats.length; i++)
			{
				CategorizationType lCategory = CategorizationFactory
						.getInstance().getCategorizationType(lConn,
								lCats[i].getTypeID());
				
				// use the key if the categorization is part of v2 or v3 spec
				String lKey = "";
				// The first external ID with the prefix for this version wins, matched without
				// regard to case but kept as written. For example, with mVers 3 and IDs "uuid:a"
				// then "UDDI:x:y", the key is "UDDI:x:y".
				for(int j=0; j<lCategory.getExternalIDs().length; j++)
				{
					if( (mVers == 2 && lCategory.getExternalIDs()[j].toLowerCase().startsWith("uuid:")) ||
						(mVers == 3 && lCategory.getExternalIDs()[j].toLowerCase().startsWith("uddi:"))
					)
					{
						lKey = lCategory.getExternalIDs()[j];
						break;
					}
				}
				// A generated key is used when no external ID matches. That is also the only path
				// when mVers is neither 2 nor 3, because then no ID can match.
				if( lKey.length() == 0 )
				{
					lKey = KeyGenerator.getKey(mVers, lCategory, EntityUUID.TYPE_TMODEL_CAT_TYPE)
							.toString();
				}
				// The key name is the category type's name and the value is the categorization's
				// recursive name, which needs the open connection.
				lKeyedRef = constructKeyedReference(lKey,
						lCategory.getName(), lCats[i].getRecursiveName(lConn));
				EntityUtil.addToIndexedProperty(lCategoryBag, "keyedReference",
						lKeyedRef);
			}
		}
		catch (SQLException sqle)
		{
			// A SQL failure is rethrown unchecked, so a partial bag is never returned. The
			// finally block still releases the connection.
			throw new RuntimeException(sqle);
		}
		finally
		{
			if (lConn != null)
				lConn.cleanup();
		}
		return lCategoryBag;
	}

	/**
	 * Each contact gets one address whose lines are added in a fixed order: Company, Street1,
	 * Street2, city/state/zip, Country, Email, Phone, Fax. A field becomes a line only when it is
	 * non-null and non-empty.
	 */
	public Object getContacts()
	{
		// container for the type contact
		Object lContacts = constructContacts();

		// the contact we need to fill out
		Contact[] lContactInfo = ((Asset) mEntity).getContacts();
		if (lContactInfo.length > 0)
		{
			for (int i = 0; i < lContactInfo.length; i++)
			{
				Object lContact = constructContact(lContactInfo[i].getName(),
						lContactInfo[i].getType());

				// prepare an address container for this contact
				Object lContactAddress = constructAddress();
				// construct the addess lines for the address
				// stream. check each line before creating.

				if (lContactInfo[i].getCompany() != null
						&& lContactInfo[i].getCompany().length() > 0)
				{
					Object lAddrLine = constructAddressLine(lContactInfo[i]
							.getCompany(), "Company", "Company");
					EntityUtil.addToIndexedProperty(lContactAddress,
							"addressLine", lAddrLine);
				}
				if (lContactInfo[i].getStreet1() != null
						&& lContactInfo[i].getStreet1().length() > 0)
				{
					Object lAddrLine = constructAddressLine(lContactInfo[i]
							.getStreet1(), "Street1", "Street1");
					EntityUtil.addToIndexedProperty(lContactAddress,
							"addressLine", lAddrLine);
				}
				if (lContactInfo[i].getStreet2() != null
						&& lContactInfo[i].getStreet2().length() > 0)
				{
					Object lAddrLine = constructAddressLine(lContactInfo[i]
							.getStreet2(), "Street2", "Street2");
					EntityUtil.addToIndexedProperty(lContactAddress,
							"addressLine", lAddrLine);
				}
				// handle concatenation for City,State, Zip
				String lCityStateZip = "";
				if (lContactInfo[i].getCity() != null
						&& lContactInfo[i].getCity().length() > 0)
				{
					lCityStateZip = lCityStateZip + lContactInfo[i].getCity();
				}
				if (lContactInfo[i].getState() != null
						&& lContactInfo[i].getState().length() > 0)
				{
					if (lCityStateZip.length() > 0)
						lCityStateZip = lCityStateZip + ", ";
					lCityStateZip = lCityStateZip + lContactInfo[i].getState();
				}
				if (lContactInfo[i].getZip() != null
						&& lContactInfo[i].getZip().length() > 0)
				{
					if (lCityStateZip.length() > 0)
						lCityStateZip = lCityStateZip + "  ";
					lCityStateZip = lCityStateZip + lContactInfo[i].getZip();
				}
				if (lCityStateZip.length() > 0)
				{
					// The combined line is labelled "City" even when it also holds state and zip.
					Object lAddrLine = constructAddressLine(lCityStateZip,
							"City", "City");
					EntityUtil.addToIndexedProperty(lContactAddress,
							"addressLine", lAddrLine);
				}
				if (lContactInfo[i].getCountry() != null
						&& lContactInfo[i].getCountry().length() > 0)
				{
					Object lAddrLine = constructAddressLine(lContactInfo[i]
							.getCountry(), "Country", "Country");
					EntityUtil.addToIndexedProperty(lContactAddress,
							"addressLine", lAddrLine);
				}
				if (lContactInfo[i].getEmail() != null
						&& lContactInfo[i].getEmail().length() > 0)
				{
					Object lAddrLine = constructAddressLine(lContactInfo[i]
							.getEmail(), "Email", "Email");
					EntityUtil.addToIndexedProperty(lContactAddress,
							"addressLine", lAddrLine);
				}
				if (lContactInfo[i].getPhoneNumber() != null
						&& lContactInfo[i].getPhoneNumber().length() > 0)
				{
					Object lAddrLine = constructAddressLine(lContactInfo[i]
							.getPhoneNumber(), "Phone", "Phone");
					EntityUtil.addToIndexedProperty(lContactAddress,
							"addressLine", lAddrLine);
				}
				if (lContactInfo[i].getFaxNumber() != null
						&& lContactInfo[i].getFaxNumber().length() > 0)
				{
					Object lAddrLine = constructAddressLine(lContactInfo[i]
							.getFaxNumber(), "Fax", "Fax");
					EntityUtil.addToIndexedProperty(lContactAddress,
							"addressLine", lAddrLine);
				}
				// Add the indexed address container to the contact
				EntityUtil.addToIndexedProperty(lContact, "address",
						lContactAddress);
				// store the contact in the indexed container of contacts
				EntityUtil.addToIndexedProperty(lContacts, "contact", lContact);
			}
		}
		else
		{
			// An asset with no contacts yields null rather than an empty contacts element.
			lContacts = null;
		}
		return lContacts;
	}

	/**
	 * Exactly one discovery URL is added, built as the JSP path setting plus "?assetid=" plus the
	 * asset ID. For example, path "/app/view.jsp" and ID 42 give "/app/view.jsp?assetid=42", with
	 * use type "bea".
	 */
	public Object getDiscoveryURLs()
	{
		// Construct a DiscoveryURLs element
		Object lDiscoveryURLs = constructDiscoveryURLs();
		// Construct and add the first discovery URL
		Object lDiscoveryURL = constructDiscoveryURL(SettingsBroker
				.getInstance().getStringSetting("cmee.server.paths.jsp")
				+ "?assetid=" + ((Asset) mEntity).getID(), "bea");
		EntityUtil.addToIndexedProperty(lDiscoveryURLs, "discoveryURL",
				lDiscoveryURL);

		return lDiscoveryURLs;
	}

	/**
	 * Both keyedReferences are added with a null key, "name" with the asset's name and "longname"
	 * with its long name, whether or not those values are empty.
	 */
	public Object getIdentifierBag()
	{
		Object lIdentifierBag = constructIdentifierBag();
		EntityUtil.addToIndexedProperty(lIdentifierBag, "keyedReference",
				constructKeyedReference(null, "name", ((Asset) mEntity)
						.getName()));
		EntityUtil.addToIndexedProperty(lIdentifierBag, "keyedReference",
				constructKeyedReference(null, "longname", ((Asset) mEntity)
						.getLongName()));
		return lIdentifierBag;
	}

	public Object getDescription()
	{
		// HTML is stripped from the asset's description before the description element is built.
		Object lNewDescObj = constructDescription(EntityUtil
				.stripHtml(((Asset) mEntity).getDescription()));
		// wrap the description in a one-element array
		Object lDescContainer = Array.newInstance(lNewDescObj.getClass(), 1);
		Array.set(lDescContainer, 0, lNewDescObj);
		return lDescContainer;
	}

	public Object getName()
	{
		Object lNewName1 = constructName(((Asset) mEntity).getName());
		Object lNewName2 = constructName(((Asset) mEntity).getLongName());
		// make an array and add these names to the array.
		Object lNameContainer = Array.newInstance(lNewName1.getClass(), 2);
		Array.set(lNameContainer, 0, lNewName1);
		Array.set(lNameContainer, 1, lNewName2);
		return lNameContainer;
	}

}
