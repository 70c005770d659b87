package com.renrevik.cmee.entity.asset;

/**
 * A light copy of an asset (id, name and version) that queries return in place of the full
 * bean; the ID is what a later read of the full asset needs.
 */
public class AssetSummary {

	long   mID;
	String mName;
	String mVersion;

	/** For the SOAP bean serializer. */
	public AssetSummary() {
	}

	/** Copies the id, name and version of the asset. */
	public AssetSummary(Asset pAsset) {
		mID = pAsset.getID();
		mName = pAsset.getName();
		mVersion = pAsset.getVersion();
	}

	public long getID() {
		return mID;
	}

	public void setID(long pID) {
		mID = pID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		mName = pName;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String pVersion) {
		mVersion = pVersion;
	}
}
