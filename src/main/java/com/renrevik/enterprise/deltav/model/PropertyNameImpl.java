package com.renrevik.enterprise.deltav.model;

/**
 * A name together with its nested names. The children live in the inherited map, keyed by name.
 */
public class PropertyNameImpl extends PropertyNameMapImpl implements IPropertyName
{
	protected String mName = null;

	/**
	 * Constructor for the PropertyNameImpl object
	 */
	public PropertyNameImpl(String pName)
	{
		// No children are added; the nested map starts empty.
		mName = pName;
	}

	/**
	 * Constructor for the PropertyNameImpl object
	 */
	public PropertyNameImpl()
	{
	}

	/**
	 * Gets the name attribute of the PropertyNameImpl object
	 *
	 * @return The name value
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * Sets the name attribute of the PropertyNameImpl object
	 *
	 * @param pName
	 *            The new name value
	 */
	public void setName(String pName)
	{
		mName = pName;
	}
}
