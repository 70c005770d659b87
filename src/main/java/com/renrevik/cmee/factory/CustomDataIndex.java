package com.renrevik.cmee.factory;

/**
 * One leaf of an asset's custom data to index: its element path (e.g. "/custom-data/a/b") and its
 * text.
 */
public class CustomDataIndex
{
	public String key;
	public String value;
	/** The number the caller passed with the leaf (1 at every call). */
	public int index;

	public CustomDataIndex(String pKey, String pValue, int pIndex)
	{
		key = pKey;
		value = pValue;
		index = pIndex;
	}
}
