package com.renrevik.geneva.rbac.base;

/**
 * This interface is intended to handle all objects capable of 
 * modification and modification state retrival.  Objects can
 * indicate that the decision is delegated to the sandbox object.
 *
 */
public interface IModifiable extends Cloneable
{
	//these constants are returned to indicate a modifiable state at the object
	//level
	public static final int NOT_MODIFIABLE = 1;
	public static final int MODIFIABLE = 2;
	public static final int DELEGATE_TO_SANDBOX = 3;
	
	/**
	 * @return whether the object may be modified
	 */
	public boolean isModifiable();
	
	/**
	 * @return whether the object has been modified
	 */
	public boolean isModified();


	/**
	 * @param pModified
	 */
	public void setModified(boolean pModified);

	/**
	 * Method clone.
	 * 
	 * @return Object
	 * @throws CloneNotSupportedException 
	 */
	public Object clone() throws CloneNotSupportedException;
}
