package com.renrevik.geneva.entity;

/**
 * One metadata value of an entity, with the name it is shown under and its XML mapping.
 */
public interface IMetadataElement
{
	void setValue(Object pValue);
	Object getValue();

	void setDisplayName(String pDisplayName);
	String getDisplayName();

	void setXmlMapping(String pMapping);
	String getXmlMapping();
}
