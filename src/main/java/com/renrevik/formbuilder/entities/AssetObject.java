package com.renrevik.formbuilder.entities;

/**
 * An asset is a data group that also carries its own array of child groups.
 */
public class AssetObject extends DataGroup {

	private DataGroup[] groups;
	
	
	public AssetObject() {
		super();
	}

	/**
	 * @param d the groups making up this asset
	 */
	public AssetObject(DataGroup[] d) {
		super();
		setGroups( d );
	}

	public DataGroup[] getGroups() {
		return this.groups;
	}

	public void setGroups( DataGroup[] d ) {
		this.groups = d;
	}

}
