/*
 * Presents a backing Asset as a read-only UDDI business service. Binding templates, business key,
 * category bag, service key, descriptions and names are all read from a mapper obtained from
 * MapperFactory and cast to the generated types. Only signatures come from the superclass. Every
 * setter, including the String and Vector overloads, throws a RuntimeException. The static
 * getServiceInfo reduces any BusinessService to the key and name summary that
 * BusinessEntityAsset.getBusinessInfo collects for each service.
 */
package com.renrevik.fluddi.v3.entity;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.mapper.AbstractBusinessServiceMapper;
import com.renrevik.fluddi.mapper.MapperFactory;
import com.renrevik.log4j.Category;

import java.util.Vector;

import org.apache.axis.types.URI;
import org.sellevan.apiv3.types.BindingTemplates;
import org.sellevan.apiv3.types.BusinessService;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Description;
import org.sellevan.apiv3.types.Name;
import org.sellevan.apiv3.types.ServiceInfo;
import org.w3.xmldsig.SignatureType;

public class BusinessServiceAsset extends BusinessService {
	/**
	 * Only the Asset constructor sets this; after the no-argument constructor it is null and each
	 * delegated getter throws NullPointerException.
	 */
	protected AbstractBusinessServiceMapper mDelegate = null;
	private static Category sLog = Category.getInstance(BusinessService.class);
	
	public BusinessServiceAsset() {}

	public BusinessServiceAsset(Asset pAsset) {
		mDelegate = MapperFactory.getInstance().getBusinessServiceMapper(pAsset, 3);
	}

	public BindingTemplates getBindingTemplates() {
		return (BindingTemplates)mDelegate.getBindingTemplates();
	}
	public URI getBusinessKey() {
		return (URI)mDelegate.getBusinessKey();
	}
	public CategoryBag getCategoryBag() {
		return (CategoryBag)mDelegate.getCategoryBag();
	}
	public URI getServiceKey() {
		return (URI)mDelegate.getServiceKey();
	}
	public void setBindingTemplates(BindingTemplates bindings) {
		throwNotImplementedException();
	}
	public void setBusinessKey(String key) {
		throwNotImplementedException();
	}
	public void setCategoryBag(CategoryBag bag) {
		throwNotImplementedException();
	}
	public void setDescriptionVector(Vector descs) {
		throwNotImplementedException();
	}
	public void setNameVector(Vector names) {
		throwNotImplementedException();
	}
	public void setServiceKey(String key) {
		throwNotImplementedException();
	}
	
	private void throwNotImplementedException() {
		throw new RuntimeException("This method is not supported.");
	}


	public Description[] getDescription() {
		return (Description[])mDelegate.getDescription();
	}
	public Description getDescription(int i) {
		// Calls getDescription on every call, so each indexed read goes back to the mapper; a null
		// array or an index past its end throws.
		return getDescription()[i];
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
	public void setDescription(Description[] description) {
		throwNotImplementedException();
	}
	public void setDescription(int i, Description _value) {
		throwNotImplementedException();
	}
	public void setName(int i, Name _value) {
		throwNotImplementedException();
	}
	public void setName(Name[] name) {
		throwNotImplementedException();
	}
	public void setServiceKey(URI serviceKey) {
		throwNotImplementedException();
	}
	public void setSignature(int i, SignatureType _value) {
		throwNotImplementedException();
	}
	public void setSignature(SignatureType[] signature) {
		throwNotImplementedException();
	}
	
	
	/**
	 * Copies the business key, service key and names through the service's own getters, so an
	 * instance of this class is read through its mapper. Descriptions, category bag and binding
	 * templates are not carried over.
	 */
	public static ServiceInfo getServiceInfo(BusinessService pService) {
		ServiceInfo lInfo = new ServiceInfo();
		lInfo.setBusinessKey(pService.getBusinessKey());
		lInfo.setServiceKey(pService.getServiceKey());
		lInfo.setName(pService.getName());
		return lInfo;
	}

	public ServiceInfo getServiceInfo() {
		return getServiceInfo(this);
	}
	
	
}
