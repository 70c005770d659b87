/*
 * Presents a backing Asset as a read-only UDDI binding template. The Asset constructor gets a
 * mapper from MapperFactory for one instance number. The access point, binding key, service key
 * and tModel instance details are read through that mapper and cast to the generated types.
 * Category bag, descriptions, hosting redirector and signatures come from the inherited fields,
 * and every setter throws a RuntimeException, so those fields keep whatever the superclass holds.
 * The delegated getters need the Asset constructor to have run, because after the no-argument
 * constructor mDelegate stays null.
 */
package com.renrevik.fluddi.v3.entity;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.mapper.AbstractBindingTemplateMapper;
import com.renrevik.fluddi.mapper.MapperFactory;

import org.apache.axis.types.URI;
import org.sellevan.apiv3.types.AccessPoint;
import org.sellevan.apiv3.types.BindingTemplate;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Description;
import org.sellevan.apiv3.types.HostingRedirector;
import org.sellevan.apiv3.types.TModelInstanceDetails;
import org.w3.xmldsig.SignatureType;

public class BindingTemplateAsset extends BindingTemplate {

	/**
	 * Mapper that supplies the delegated values; only the Asset constructor sets it, and nothing
	 * reassigns it.
	 */
	protected AbstractBindingTemplateMapper mDelegate = null;

	public BindingTemplateAsset() { }

	public BindingTemplateAsset(Asset pAsset, int pInstanceNum) {
		// pInstanceNum goes unchanged to the factory together with the Asset and the constant 3.
		mDelegate = MapperFactory.getInstance().getBindingTemplateMapper(pAsset, pInstanceNum, 3);
	}

	public AccessPoint getAccessPoint() {
		// Each delegated getter casts the mapper's result, so a mapper that returns another type
		// fails here with ClassCastException.
		return (AccessPoint)mDelegate.getAccessPoint();
	}
	public URI getBindingKey() {
		return (URI)mDelegate.getBindingKey();
	}
	public CategoryBag getCategoryBag() {
		return super.getCategoryBag();
	}
	public Description[] getDescription() {
		return super.getDescription();
	}
	public Description getDescription(int i) {
		return super.getDescription(i);
	}
	public HostingRedirector getHostingRedirector() {
		return super.getHostingRedirector();
	}
	public URI getServiceKey() {
		return (URI)mDelegate.getServiceKey();
	}
	public SignatureType[] getSignature() {
		return super.getSignature();
	}
	public SignatureType getSignature(int i) {
		return super.getSignature(i);
	}
	public TModelInstanceDetails getTModelInstanceDetails() {
		return (TModelInstanceDetails)mDelegate.getTModelInstanceDetails();
	}
	public void setAccessPoint(AccessPoint accessPoint) {
		throwNotImplementedException();
	}
	public void setBindingKey(URI bindingKey) {
		throwNotImplementedException();
	}
	public void setCategoryBag(CategoryBag categoryBag) {
		throwNotImplementedException();
	}
	public void setDescription(Description[] description) {
		throwNotImplementedException();
	}
	public void setDescription(int i, Description _value) {
		throwNotImplementedException();
	}
	public void setHostingRedirector(HostingRedirector hostingRedirector) {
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
	public void setTModelInstanceDetails(TModelInstanceDetails tModelInstanceDetails) {
		throwNotImplementedException();
	}

	private void throwNotImplementedException() {
		throw new RuntimeException("This method is not supported.");
	}

}
