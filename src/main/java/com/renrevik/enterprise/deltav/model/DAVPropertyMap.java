package com.renrevik.enterprise.deltav.model;

import java.util.HashMap;

/**
 * Properties keyed by getName(), so a second property with the same name replaces the first.
 */
public class DAVPropertyMap extends HashMap
	implements IDAVPropertyMap
{
	/**
	 * Adds a feature to the Property attribute of the DAVPropertyMap object
	 *
	 * @param pProp The feature to be added to the Property attribute
	 */
	public void put(IDAVProperty pProp)
	{
		put(pProp.getName(), pProp);
	}
}
