package com.renrevik.enterprise.deltav.store;

/**
 * Define the type of an object.
 */
public interface IParameterType {
	/**
	 * Get the object name or type.
	 * @return The name or type of the object
	 */
	public String getName();

	/**
	 * Set the object name or type.
	 * @param pName The name or type of the object
	 */
	public void setName(String pName);

	/**
	 * Get the object type.  This should be used for
	 * displaying the data in most cases.
	 * @return The display name of the object type.
	 */
	public String getType();

	/**
	 * Configure the type name.  This should be the display
	 * type of the object for the most part.
	 * @param pType The object type
	 */
	public void setType(String pType);

	/**
	 * Get the description of the object.
	 * @return The object description
	 */
	public String getDescription();

	/**
	 * Set the description of the object.
	 * @param pDesc The object description
	 */
	public void setDescription(String pDesc);
}
