/*
 * Presents a backing Asset as a read-only UDDI tModel. Its category bag, name, descriptions,
 * overview document and key are read from a tModel mapper chosen by entity type and instance
 * number. Identifier bag, deleted flag and signatures come from the superclass, and every setter
 * throws a RuntimeException, so those stay as the superclass holds them. getTModelInfo packs the
 * mapper's description, name and key into a TModelInfoComparable that sorts by name.
 */
package com.renrevik.fluddi.v3.entity;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.mapper.AbstractTModelMapper;
import com.renrevik.fluddi.mapper.MapperFactory;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.log4j.Category;

import org.apache.axis.types.URI;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Description;
import org.sellevan.apiv3.types.IdentifierBag;
import org.sellevan.apiv3.types.Name;
import org.sellevan.apiv3.types.OverviewDoc;
import org.sellevan.apiv3.types.TModel;
import org.w3.xmldsig.SignatureType;

public class TModelAsset extends TModel {

	/**
	 * Only the Asset constructors set this; after the no-argument constructor every delegated
	 * getter throws NullPointerException.
	 */
	protected AbstractTModelMapper mDelegate = null;
    private static Category sLog = Category.getInstance(TModelAsset.class);

	public TModelAsset() { }

	public TModelAsset(Asset pAsset) {
		this(pAsset, EntityUUID.TYPE_TMODEL_BINDING, 1); // defaults to the binding template tModel
	}
	public TModelAsset(Asset pAsset, int pType, int pInstanceNum) {
		// pType and pInstanceNum go unchanged to the factory together with the constant 3.
		mDelegate = MapperFactory.getInstance().getTModelMapper(pAsset, pType, pInstanceNum, 3);
	}

	/**
	 * Convenience method - creates TModelInfo from delegate information.
	 */
	public TModelInfoComparable getTModelInfo() {
		TModelInfoComparable lInfo = new TModelInfoComparable();
		// Reads the mapper directly rather than through the overridden getters; the info still
		// matches this object's getters field for field.
		lInfo.setDescription((Description[])mDelegate.getDescription());
		lInfo.setName((Name)mDelegate.getName());
		lInfo.setTModelKey((URI)mDelegate.getTModelKey());
		return lInfo;
	}
	public CategoryBag getCategoryBag() {
		return (CategoryBag)mDelegate.getCategoryBag();
	}
	public IdentifierBag getIdentifierBag() {
		return super.getIdentifierBag();
	}
	public Name getName() {
		return (Name)mDelegate.getName();
	}
	public OverviewDoc[] getOverviewDoc() {
		// The mapper yields one overview document, so the array always has length one, holding
		// null if the mapper returns null.
		return new OverviewDoc[] {(OverviewDoc)mDelegate.getOverviewDoc()};
	}
	public URI getTModelKey() {
		return (URI)mDelegate.getTModelKey();
	}
	public void setCategoryBag(CategoryBag bag) {
		throwNotImplementedException();
	}
	public void setIdentifierBag(IdentifierBag bag) {
		throwNotImplementedException();
	}
	public void setName(Name name) {
		throwNotImplementedException();
	}
	
	private void throwNotImplementedException() {
		throw new RuntimeException("This method is not supported.");
	}


	public Boolean getDeleted() {
		return super.getDeleted();
	}
	public Description[] getDescription() {
		return (Description[])mDelegate.getDescription();
	}
	public Description getDescription(int i) {
		return getDescription()[i];
	}
	public OverviewDoc getOverviewDoc(int i) {
		// The array built by getOverviewDoc has only index 0; any other index throws
		// ArrayIndexOutOfBoundsException.
		return getOverviewDoc()[i];
	}
	public SignatureType[] getSignature() {
		return super.getSignature();
	}
	public SignatureType getSignature(int i) {
		return super.getSignature(i);
	}
	public void setDeleted(Boolean deleted) {
		throwNotImplementedException();
	}
	public void setDescription(Description[] description) {
		throwNotImplementedException();
	}
	public void setDescription(int i, Description _value) {
		throwNotImplementedException();
	}
	public void setOverviewDoc(int i, OverviewDoc _value) {
		throwNotImplementedException();
	}
	public void setOverviewDoc(OverviewDoc[] overviewDoc) {
		throwNotImplementedException();
	}
	public void setSignature(int i, SignatureType _value) {
		throwNotImplementedException();
	}
	public void setSignature(SignatureType[] signature) {
		throwNotImplementedException();
	}
	public void setTModelKey(URI tModelKey) {
		throwNotImplementedException();
	}

}
