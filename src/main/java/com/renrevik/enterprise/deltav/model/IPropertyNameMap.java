package com.renrevik.enterprise.deltav.model;

import java.util.List;
import java.util.Map;

/**
 * Names keyed by their own name, so adding a name that is already present replaces it. hasNested
 * follows a path of names from this map downwards. Unless pOverrideAllPropsCheck is true, an
 * all-properties entry at this level answers true for any path.
 */
public interface IPropertyNameMap extends Map
{
	/**
	 * Gets the nested attribute of the PropertyNameMapImpl object
	 *
	 * @param pName
	 *            The name of the nested property
	 * @return The nested value
	 */
	IPropertyName getNested(String pName);

	/**
	 * Adds a feature to the Nested attribute of the PropertyNameMapImpl object
	 *
	 * @param pName
	 *            The property name to add
	 * @return The added property name
	 */
	IPropertyName addNested(IPropertyName pName);

	/**
	 * Adds a feature to the Nested attribute of the PropertyNameMapImpl object
	 *
	 * @param pName
	 *            The name of the property to add
	 * @return The added property name
	 */
	IPropertyName addNested(String pName);

	/**
	 * Adds a feature to the Nested attribute of the PropertyNameMapImpl object
	 *
	 * @param pNames
	 *            The property names to add
	 */
	void addNested(IPropertyName[] pNames);

	/**
	 * Adds a feature to the Nested attribute of the PropertyNameMapImpl object
	 *
	 * @param pName
	 *            The map whose property names are added
	 */
	void addNested(IPropertyNameMap pName);

	/**
	 * Gets the nested attribute of the PropertyNameImpl object
	 *
	 * @return The nested value
	 */
	List getNested();

	/**
	 * Sets the nested attribute of the PropertyNameImpl object
	 *
	 * @param pNested
	 *            The new nested value
	 */
	void setNested(IPropertyNameMap pNested);

	/**
	 * Sets the nested attribute of the PropertyNameImpl object
	 *
	 * @param pNestedList
	 *            The new nested value
	 */
	void setNested(List pNestedList);

	/**
	 * Gets the hasNested attribute of the PropertyNameImpl object
	 *
	 * @param pName
	 *            The path of property names to look up
	 * @return The hasNested value
	 */
	boolean hasNested(String[] pName);

	/**
	 * Gets the hasNested attribute of the PropertyNameMapImpl object
	 *
	 * @param pName
	 *            The path of property names to look up
	 * @return The hasNested value
	 */
	boolean hasNested(String[] pName, boolean pOverrideAllPropsCheck);

	/**
	 * Gets the hasAllProps attribute of the PropertyNameMapImpl object
	 *
	 * @return The allProps value
	 */
	boolean hasAllProps();
}
