/*
 * Builds an XML Schema document as text. Callers append markup to a main buffer and register named
 * global simple types. toString wraps the main text in an XML declaration and an xs:schema root,
 * then adds every registered simple type before the closing tag. Simple types sit in a HashMap
 * keyed by name, so they come out in no set order. A name can be registered only once, so check
 * GlobalSimpleTypeExists or getGlobalSimpleType before calling newGlobalSimpleType.
 */
package com.renrevik.cmee.factory.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AssetSchema
{
	public static final String ASSETNODE_RELATIONALDATA = "mandatory-data";
	public static final String ASSETNODE_CUSTOMDATA = "custom-data";
	
	public void append(String str)
	{
		MainText.append(str);
	}
	public void append(StringBuffer str)
	{
		MainText.append(str);
	}
	
	/**
	 * The document is rebuilt on each call, so later appends show up in the next result.
	 */
	public String toString()
	{
		StringBuffer schema = new StringBuffer();
		
		schema.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		schema.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n");
		schema.append(MainText.toString());
		 
		// We might have some global simple type elements that need to 
		// be added in (for TEXT elements for example).  Loop through
		// to pick them all
		Iterator SimpleTypeItr = simpletypes.values().iterator();
		while (SimpleTypeItr.hasNext())
		{
			GlobalSimpleType gst = (GlobalSimpleType)SimpleTypeItr.next();
			schema.append(gst.toString());
		}		
		
		schema.append("</xs:schema>\n");
		return schema.toString();
	}

	/**
	 * Returns null when no simple type has been registered under the name.
	 */
	public GlobalSimpleType getGlobalSimpleType(String name)
	{
		GlobalSimpleType gd = null;
		gd = (GlobalSimpleType)simpletypes.get (name);
		
		return gd;
	}
	
	/**
	 * The returned object is the one held in the map, so text appended to it later still reaches
	 * toString.
	 */
	public GlobalSimpleType newGlobalSimpleType(String name)
	{
		if (simpletypes.containsKey(name))
		{
			throw new IllegalStateException("Attempt to create new GlobalSimpleType that already exists");
		}
		
		GlobalSimpleType gd = new GlobalSimpleType();
		gd.setName(name);
		simpletypes.put (name, gd);
		
		return gd;
	}
	public boolean GlobalSimpleTypeExists(String name)
	{
		return simpletypes.containsKey(name);
	}

	private StringBuffer MainText = new StringBuffer();	
	Map simpletypes = new HashMap();
	private int mAssettype;
	private String mSchema;
}
