/*
 * Presents a backing Asset as a UDDI business entity. Its key, services, category bag, contacts,
 * discovery URLs, identifier bag and names are read from a business mapper obtained from
 * MapperFactory. Descriptions are the one writable part: the description setters store into the
 * superclass, and getDescription prefers that stored array over the mapper's. Signatures come only
 * from the superclass, and every other setter throws a RuntimeException. The static
 * getBusinessInfo turns any BusinessEntity into a BusinessInfo summary, calling
 * BusinessServiceAsset.getServiceInfo for each of its services.
 */
package com.renrevik.fluddi.v3.entity;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.mapper.AbstractBusinessMapper;
import com.renrevik.fluddi.mapper.MapperFactory;
import com.renrevik.log4j.Category;

import org.apache.axis.types.URI;
import org.sellevan.apiv3.types.BusinessEntity;
import org.sellevan.apiv3.types.BusinessInfo;
import org.sellevan.apiv3.types.BusinessService;
import org.sellevan.apiv3.types.BusinessServices;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Contacts;
import org.sellevan.apiv3.types.Description;
import org.sellevan.apiv3.types.DiscoveryURLs;
import org.sellevan.apiv3.types.IdentifierBag;
import org.sellevan.apiv3.types.Name;
import org.sellevan.apiv3.types.ServiceInfo;
import org.sellevan.apiv3.types.ServiceInfos;
import org.w3.xmldsig.SignatureType;

public class BusinessEntityAsset extends BusinessEntity {

	private static Category sLog = Category.getInstance(BusinessEntityAsset.class);
	
	/**
	 * Only the Asset constructor sets this; after the no-argument constructor it stays null and
	 * the delegated getters throw NullPointerException.
	 */
	protected AbstractBusinessMapper mDelegate = null;

	public BusinessEntityAsset() { }

	public BusinessEntityAsset(Asset pBackingAsset) {
		mDelegate = MapperFactory.getInstance().getBusinessMapper(pBackingAsset, 3);
	}

	public URI getBusinessKey() {
		return (URI)mDelegate.getBusinessKey();
	}
	public BusinessServices getBusinessServices() {
		return (BusinessServices)mDelegate.getBusinessServices();
	}
	public CategoryBag getCategoryBag() {
		return (CategoryBag)mDelegate.getCategoryBag();
	}
	public Contacts getContacts() {
		return (Contacts)mDelegate.getContacts();
	}
	public Description[] getDescription() {
		// A non-null array stored through setDescription wins; the mapper's description array is
		// used only when nothing has been stored.
		Description[] lDescription = super.getDescription();
		if (lDescription != null) {
			return lDescription;
		}
		return (Description[])mDelegate.getDescription();
	}
	public Description getDescription(int i) {
		// Indexes the same array getDescription returns, so a stored array is used when present;
		// an index past its end throws ArrayIndexOutOfBoundsException.
		return getDescription()[i];
	}
	public DiscoveryURLs getDiscoveryURLs() {
		return (DiscoveryURLs)mDelegate.getDiscoveryURLs();
	}
	public IdentifierBag getIdentifierBag() {
		return (IdentifierBag)mDelegate.getIdentifierBag();
	}
	public Name[] getName() {
		return (Name[])mDelegate.getName();
	}
	public Name getName(int i) {
		return getName()[i];
	}
	public SignatureType[] getSignature() {
		return super.getSignature();
	}
	public SignatureType getSignature(int i) {
		return super.getSignature(i);
	}
	public void setBusinessKey(URI businessKey) {
		throwNotImplementedException();
	}
	public void setCategoryBag(CategoryBag bag) {
		throwNotImplementedException();
	}
	public void setContacts(Contacts contacts) {
		throwNotImplementedException();
	}
	public void setDescription(Description[] description) {
		// Stores into the superclass field that getDescription checks first, so the value set here
		// hides the mapper's descriptions; setting null makes getDescription fall back to the
		// mapper again.
		super.setDescription(description);
	}
	public void setDescription(int i, Description _value) {
		super.setDescription(i,_value);
	}
	public void setDiscoveryURLs(DiscoveryURLs urls) {
		throwNotImplementedException();
	}
	public void setIdentifierBag(IdentifierBag bag) {
		throwNotImplementedException();
	}
	public void setName(int i, Name _value) {
		throwNotImplementedException();
	}
	public void setName(Name[] name) {
		throwNotImplementedException();
	}
	public void setSignature(int i, SignatureType _value) {
		throwNotImplementedException();
	}
	public void setSignature(SignatureType[] signature) {
		throwNotImplementedException();
	}

	private void throwNotImplementedException() {
		throw new RuntimeException("This method is not supported.");
	}
	/**
	 * Works on any BusinessEntity through its getters, so for an instance of this class the key,
	 * names and services come from the mapper. ServiceInfos is always attached, but its array is
	 * set only when the entity has services; with null BusinessServices or a null service array it
	 * stays empty.
	 */
	public static BusinessInfo getBusinessInfo(BusinessEntity pBusinessEntity) {
		BusinessInfo lRet = new BusinessInfo();
		ServiceInfos lServInfos = new ServiceInfos();
		ServiceInfo[] lServInfoArr = null;
		lRet.setBusinessKey(pBusinessEntity.getBusinessKey());
		lRet.setDescription(pBusinessEntity.getDescription());
		lRet.setName(pBusinessEntity.getName());
		BusinessServices lServices = pBusinessEntity.getBusinessServices();
		BusinessService[] lServiceArr = null;
		if (lServices != null) {
			lServiceArr = lServices.getBusinessService();
		}
		if (lServiceArr != null) {
			// One ServiceInfo per service, in the same order: two services give an array of length
			// two.
			lServInfoArr = new ServiceInfo[lServiceArr.length]; 
			for (int i = 0; i < lServInfoArr.length; i++) {
				lServInfoArr[i] = BusinessServiceAsset.getServiceInfo(lServiceArr[i]);
			}
			lServInfos.setServiceInfo(lServInfoArr);
		}
		lRet.setServiceInfos(lServInfos);
		return lRet;
	}
	public BusinessInfo getBusinessInfo() {
		return getBusinessInfo(this);
	}
	

}
