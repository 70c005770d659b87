package com.renrevik.enterprise.deltav.store;

/**
 * Defines the interface for a security type.
 * Instances of security type contain meta information
 * for a security/schema combonation.
 */
public interface ISecurityType extends Cloneable {

	/**
	 * Set the canonical list of parameters associated with the mount type.
	 * @param pParamTypes an array of IParameterType objects that define
	 * the parameters that this mount type takes
	 */
	public void setParameterTypes(IParameterType[] pParamTypes);

	/**
	 * Adds a single parameter to the parameter list.
	 * @param pParamType The parameter type object
	 */
	public void addParameterType(IParameterType pParamType);

	/**
	 * get the configured list of parameters
	 * @return an array of IParameterType objects that define the list
	 * of parameters
	 */
	public IParameterType[] getParameterTypes();

	/**
	 * Set the name of the security class the implements this schema security.
	 * @param pClassName The security implementing class.
	 */
	public void setSecurityClassName(String pClassName);

	/**
	 * Get the name of the security class the implements this schema security.
	 * @return The security implementing class name
	 */
	public String getSecurityClassName();

	/**
	 * Set the name of the security configuration.
	 * @param pName The configured name.
	 */
	public void setName(String pName);

	/**
	 * Get the name of the security configuration.
	 * @return The name given to the scheme.
	 */
	public String getName();

	/**
	 * Clones the current object
	 * and returns the copy.
	 */
	public Object clone()
				   throws CloneNotSupportedException;
}
