/*
 * Builds the UDDI business properties of an asset for registry version 2 or 3, held in mVers. Each
 * getter starts from an empty structure from a superclass construct method and fills it with
 * EntityUtil.addToIndexedProperty. The getters that touch the database open their own DBconnection
 * and release it in a finally block. Services come from related assets, categories from the
 * asset's categorizations, and address lines from its contacts. Names, identifiers, description
 * and the discovery URL come straight from asset fields.
 */
package com.renrevik.fluddi.mapper.wsdl;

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

/**
 * Bean for BusinessMapper
 */
public class BusinessMapper extends AbstractBusinessMapper {

	private static Category sLog = Category.getInstance(BusinessMapper.class);

	/**
	 * Constructor.
	 * 
	 * @param pAsset
	 * @param pVers
	 */
	public BusinessMapper(Asset pAsset, int pVers) {
		super(pAsset, pVers);
	}

	/**
	 * This provides access to the businessServices property.
	 * 
	 * @return Business services, or null if there are no related assets
	 */
	public Object getBusinessServices() {
		Object lRet = null;
		DBconnection lConn = null;
		try {
			// One connection per call, released in the finally block whether or not the lookup
			// succeeds.
			lConn = new DBconnection();
			// The relationship name comes from the setting
			// "cmee.uddi.business.service.relationship", which defaults to an empty string.
			List lRelatedAssets = ((Asset) mEntity).getRelatedAssets(lConn,
					SettingsBroker.getInstance().getStringSetting(
							"cmee.uddi.business.service.relationship", ""),
					"SECONDARY");
			Iterator lIter = lRelatedAssets.iterator();
			lRet = this.constructBusinessServices();
			// With no related assets the freshly built container is dropped and null is returned.
			if (lIter.hasNext()) {
				Asset lAsset;
				while (lIter.hasNext()) {
					lAsset = (Asset) lIter.next();
					EntityUtil.addToIndexedProperty(lRet, "businessService",
							AbstractMapper.constructBusinessServiceAsset(
									lAsset, mVers));
				}
			} else {
				lRet = null;
			}
		} catch (Exception e) {
			// Any failure, including opening the connection, surfaces as an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		} finally {
			if (lConn != null)
				lConn.cleanup();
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
			// Canonical tModels are added first, so they precede the categorization references in
			// the bag.
			addRegistryCanonicalTModels((Asset) mEntity, lCatBag);
			Categorization[] lCategorizations = ((Asset) mEntity)
					.getCategorizations();
			for (int i = 0; i < lCategorizations.length; i++) {
				CategorizationType lCatType = CategorizationFactory
						.getInstance().getCategorizationType(lConn,
								lCategorizations[i].getTypeID());
				// The key is the first external ID whose lowercased prefix fits the version:
				// "uuid:" for 2, "uddi:" for 3. For IDs ["uddi:a", "UUID:b"], version 2 picks
				// "UUID:b" with its case kept and version 3 picks "uddi:a". Any other version
				// never matches and falls through to a generated key.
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
				// The reference name is the type's getName, and the value is the categorization's
				// recursive name.
				Object lKeyedRef = super.constructKeyedReference(lKey, lCatType
						.getName(), lCategorizations[i].getRecursiveName(lConn));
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
	 * This provides access to the contacts property.
	 * 
	 * @return contacts
	 */
	public Object getContacts() {
		Object lRet = super.constructContacts();

		Contact[] lFLContacts = ((Asset) mEntity).getContacts();
		// An asset without contacts returns null rather than an empty contacts structure.
		if (lFLContacts.length > 0) {
			for (int i = 0; i < lFLContacts.length; i++) {
				// Each contact gets one address. Its lines are added in a fixed order: company,
				// street 1, street 2, city/state/zip, country, email, phone, fax. Null or empty
				// fields are skipped.
				Object lContact = super.constructContact(lFLContacts[i]
						.getName(), lFLContacts[i].getType());
				Object lAddr = super.constructAddress();

				if (lFLContacts[i].getCompany() != null
						&& lFLContacts[i].getCompany().length() > 0) {
					Object lAddrLine = super.constructAddressLine(
							lFLContacts[i].getCompany(), "Company", "Company");
					EntityUtil.addToIndexedProperty(lAddr, "addressLine",
							lAddrLine);
				}

				if (lFLContacts[i].getStreet1() != null
						&& lFLContacts[i].getStreet1().length() > 0) {
					Object lAddrLine = super.constructAddressLine(
							lFLContacts[i].getStreet1(), "Street1", "Street1");
					EntityUtil.addToIndexedProperty(lAddr, "addressLine",
							lAddrLine);
				}

				if (lFLContacts[i].getStreet2() != null
						&& lFLContacts[i].getStreet2().length() > 0) {
					Object lAddrLine = super.constructAddressLine(
							lFLContacts[i].getStreet2(), "Street2", "Street2");
					EntityUtil.addToIndexedProperty(lAddr, "addressLine",
							lAddrLine);
				}

				// City, state and zip share one line: a comma and space go before the state, two
				// spaces before the zip, and a separator only when text precedes it. For example,
				// "Springfield", "IL", "62701" gives "Springfield, IL  62701", and only "IL" gives
				// "IL".
				String lCityStateZip = "";
				if (lFLContacts[i].getCity() != null
						&& lFLContacts[i].getCity().length() > 0) {
					lCityStateZip = lCityStateZip + lFLContacts[i].getCity();
				}

				if (lFLContacts[i].getState() != null
						&& lFLContacts[i].getState().length() > 0) {
					if (lCityStateZip.length() > 0)
						lCityStateZip += ", ";
					lCityStateZip = lCityStateZip + lFLContacts[i].getState();
				}

				if (lFLContacts[i].getZip() != null
						&& lFLContacts[i].getZip().length() > 0) {
					if (lCityStateZip.length() > 0)
						lCityStateZip += "  ";
					lCityStateZip = lCityStateZip + lFLContacts[i].getZip();
				}

				// The line is omitted when city, state and zip are all empty.
				if (lCityStateZip.length() > 0) {
					Object lAddrLine = super.constructAddressLine(lCityStateZip,
							"City", "City");
					EntityUtil.addToIndexedProperty(lAddr, "addressLine",
							lAddrLine);
				}

				if (lFLContacts[i].getCountry() != null
						&& lFLContacts[i].getCountry().length() > 0) {
					Object lAddrLine = super.constructAddressLine(
							lFLContacts[i].getCountry(), "Country", "Country");
					EntityUtil.addToIndexedProperty(lAddr, "addressLine",
							lAddrLine);
				}

				if (lFLContacts[i].getEmail() != null
						&& lFLContacts[i].getEmail().length() > 0) {
					Object lAddrLine = super.constructAddressLine(
							lFLContacts[i].getEmail(), "Email", "Email");
					EntityUtil.addToIndexedProperty(lAddr, "addressLine",
							lAddrLine);
				}

				if (lFLContacts[i].getPhoneNumber() != null
						&& lFLContacts[i].getPhoneNumber().length() > 0) {
					Object lAddrLine = super.constructAddressLine(
							lFLContacts[i].getPhoneNumber(), "Phone", "Phone");
					EntityUtil.addToIndexedProperty(lAddr, "addressLine",
							lAddrLine);
				}

				if (lFLContacts[i].getFaxNumber() != null
						&& lFLContacts[i].getFaxNumber().length() > 0) {
					Object lAddrLine = super.constructAddressLine(
							lFLContacts[i].getFaxNumber(), "Fax", "Fax");
					EntityUtil.addToIndexedProperty(lAddr, "addressLine",
							lAddrLine);
				}
				// The address is attached even when every field was empty and it holds no lines.
				EntityUtil.addToIndexedProperty(lContact, "address", lAddr);
				EntityUtil.addToIndexedProperty(lRet, "contact", lContact);
			}
		} else
			return null;
		return lRet;
	}

	/**
	 * This provides access to the discoveryURLs property.
	 * 
	 * @return Discovery URL
	 */
	public Object getDiscoveryURLs() {

		Object lRet = super.constructDiscoveryURLs();
		// The URL is the jsp path setting followed by "?assetid=" and the asset ID, so
		// "/app/view.jsp" and ID 42 give "/app/view.jsp?assetid=42".
		Object lURL = super.constructDiscoveryURL(SettingsBroker.getInstance()
				.getStringSetting("cmee.server.paths.jsp")
				+ "?assetid=" + ((Asset) mEntity).getID(), "bea");
		EntityUtil.addToIndexedProperty(lRet, "discoveryURL", lURL);

		return lRet;
	}

	/**
	 * This provides access to the identifierBag property.
	 * 
	 * @return Identifier bag
	 */
	public Object getIdentifierBag() {
		Object lRet = super.constructIdentifierBag();

		// Two keyed references with null keys, named "name" and "longname", carry the asset's
		// short and long names.
		EntityUtil.addToIndexedProperty(lRet, "keyedReference", super
				.constructKeyedReference(null, "name", ((Asset) mEntity)
						.getName()));
		EntityUtil.addToIndexedProperty(lRet, "keyedReference", super
				.constructKeyedReference(null, "longname", ((Asset) mEntity)
						.getLongName()));

		return lRet;
	}

	/**
	 * This provides access to the description property.
	 * 
	 * @return Description
	 */
	public Object getDescription() {
		// HTML is stripped first. The result is a one-element array typed by the description
		// object's runtime class.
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
		// Short name first, then long name; the business service mapper uses the reverse order.
		Object lName1 = super.constructName(((Asset) mEntity).getName());
		Object lName2 = super.constructName(((Asset) mEntity).getLongName());
		Object lRet = Array.newInstance(lName1.getClass(), 2);
		Array.set(lRet, 0, lName1);
		Array.set(lRet, 1, lName2);

		return lRet;
	}

}
