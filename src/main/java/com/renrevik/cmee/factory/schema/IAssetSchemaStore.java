package com.renrevik.cmee.factory.schema;

/**
 * Persists one schema string per asset type id. Call cleanup when finished so the store can
 * release what it holds.
 */
public interface IAssetSchemaStore
{
	/**
	 * Store the Asset Schema
	 * @param assettypeid		AssetType ID
	 * @param schema			Schema to store
	 */
	public boolean writeAssetSchema(long assettypeid, String schema) throws Exception;
	
	/**
	 * Read the asset schema from the store
	 * @param assettypeid	Asset type id
	 * @return The schema
	 */
	public String readAssetSchema(long assettypeid) throws Exception;
	
	public void cleanup();
}
