package com.renrevik.enterprise.deltav.store;

/**
 * Defines the interface for a configured type/meta
 * definition.  A single instance of a store type
 * object stores meta informaiton about a type
 * of store and how to create one of these items.
 */
public interface IStoreType extends Cloneable {

	/**
	 * String for the store factory name that is reserved...
	 */
	public static final String MOUNTPOINT_STORETYPE = "mountpoint";

	/**
	 * Set the class name of the IStoreFactory that will
	 * manage the creation and the persistence of
	 * the Store object for this store mounpoint/type.
	 * @param pName The class name of the IStoreFactory for this mount point
	 */
	public void setStoreClassFactoryName(String pName);

	/**
	 * Get the class name of the IStoreFactory that
	 * will manage the creation and persistence of the Store pbject.
	 * @return The name of the IStoreFactory class
	 */
	public String getStoreFactoryClassName();

	/**
	 * Set the class name of the IStore class that will be created.
	 * @param pClassName the name of the IStore class.
	 */
	public void setStoreClassName(String pClassName);

	/**
	 * Get the name of the IStore class that will be created.
	 * @return The name of the IStore class
	 */
	public String getStoreClassName();

	/**
	 * Set the name of the store type.  The name
	 * must be unique within a single deployment.
	 * @param pName The name of the store type
	 */
	public void setName(String pName);

	/**
	 * Get the name of the store type.  The store
	 * type name should be user friendly since it
	 * is used for display in general.
	 * @return The name of the store type
	 */
	public String getName();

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
	 * Creates and returns a copy of this object.
	 */
	public Object clone()
				   throws CloneNotSupportedException;



}
