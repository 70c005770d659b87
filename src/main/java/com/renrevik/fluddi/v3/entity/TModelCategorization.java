/*
 * Values come from a tModel mapper that MapperFactory builds for a CategorizationType, cast to the
 * generated tModel types. The tModel key is the one writable value: setTModelKey stores an
 * override that both getTModelKey and getTModelInfo prefer over the mapper's key. Every other
 * setter throws a RuntimeException. Unlike the Asset-backed tModel, the mapper here yields a
 * single Description, which is wrapped into a one-element array, and an overview document array,
 * which is returned as given.
 */
package com.renrevik.fluddi.v3.entity;

import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.fluddi.mapper.AbstractTModelMapper;
import com.renrevik.fluddi.mapper.MapperFactory;

import org.apache.axis.types.URI;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Description;
import org.sellevan.apiv3.types.IdentifierBag;
import org.sellevan.apiv3.types.Name;
import org.sellevan.apiv3.types.OverviewDoc;
import org.sellevan.apiv3.types.TModel;
import org.w3.xmldsig.SignatureType;

/**
 * Represents a <link>com.renrevik.cmee.entity.categorization.CategorizationType</link>
 * as a UDDI tModel.
 */
public class TModelCategorization extends TModel {

	AbstractTModelMapper mDelegate = null;
	/**
	 * Key override; while it is null the mapper's key is used, and setting it back to null
	 * restores that.
	 */
	URI mTModelKey = null;

	public TModelCategorization(CategorizationType pCatType) {
		mDelegate = MapperFactory.getInstance().getTModelMapper(pCatType, 3);
	}

	public CategoryBag getCategoryBag() {
		return (CategoryBag)mDelegate.getCategoryBag();
	}
	public IdentifierBag getIdentifierBag() {
		return (IdentifierBag)mDelegate.getIdentifierBag();
	}
	public Name getName() {
		return (Name)mDelegate.getName();
	}
	public OverviewDoc[] getOverviewDoc() {
		// The result is cast to an array here, whereas the description is wrapped, so a mapper
		// that returns a single OverviewDoc raises ClassCastException.
		return (OverviewDoc[])mDelegate.getOverviewDoc();
	}
	public URI getTModelKey() {
		if (mTModelKey != null) {
			return mTModelKey;
		} else {
			return (URI)mDelegate.getTModelKey();
		}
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
		// Wraps the mapper's single Description, so the array always has length one and
		// getDescription(i) accepts only index 0.
		return new Description[] {(Description)mDelegate.getDescription()};
	}
	public Description getDescription(int i) {
		return getDescription()[i];
	}
	public OverviewDoc getOverviewDoc(int i) {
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
	/**
	 * Overrides the tModel key that would otherwise come from the delegate.
	 */
	public void setTModelKey(URI tModelKey) {
		mTModelKey = tModelKey;
	}

	/**
	 * Convenience method - creates TModelInfo from delegate information.
	 */
	public TModelInfoComparable getTModelInfo() {
		TModelInfoComparable lInfo = new TModelInfoComparable();
		lInfo.setDescription(new Description[] {(Description)mDelegate.getDescription()});
		lInfo.setName((Name)mDelegate.getName());
		
		// Uses the same precedence as getTModelKey, so the info's key matches what this object
		// reports; with an override set, the mapper's key is not read.
		if (mTModelKey != null) {
			lInfo.setTModelKey(mTModelKey);
		} else {
			lInfo.setTModelKey((URI)mDelegate.getTModelKey());
		}
		return lInfo;
	}

}
