/*
 * Defines a sort order for assets: by name ignoring case, then by version ignoring case, then by
 * numeric id, with a null field sorting before a non-null one.
 */
package com.quanevik.reports;

public class AssetKey implements Comparable
{
	// the methods in this class need to be modified to reflect any possible changes
	// to the structure of the asset key
	private Integer assetId;
	private String assetName;
	private String assetVersion;
	
	public AssetKey(Integer assetId, String assetName, String assetVersion)
	{
		this.assetId = assetId;
		this.assetName = assetName;
		this.assetVersion = assetVersion;
	}
	
	public int compareTo(Object o)
	{
		AssetKey otherKey = (AssetKey) o;
		int res = 0;
		
		if ( assetName == null )
		{
			if ( otherKey != null && otherKey.assetName != null ) res = -1;
		}
		else
		{
			// A non-null name sorts after a null one; "alpha" against "ALPHA" gives 0, so the
			// version decides.
			res = otherKey.assetName == null ? 1 : assetName.compareToIgnoreCase(otherKey.assetName);
		}
		
		if ( res == 0 )
		{
			if ( assetVersion == null )
			{
				if ( otherKey != null && otherKey.assetVersion != null ) res = -1;
			}
			else
			{
				res = otherKey.assetVersion == null ? 1 : assetVersion.compareToIgnoreCase(otherKey.assetVersion);
			}
		}
		
		if ( res == 0 )
		{
			if ( assetId == null )
			{
				if ( otherKey != null && otherKey.assetId != null ) res = -1;
			}
			else
			{
				// Ids are compared last, so assets whose names and versions match ignoring case
				// are still told apart.
				res = assetId.compareTo(otherKey.assetId);
			}
		}
		
		return res;
	}
}
