package com.renrevik.geneva.rbac.base;

/**
 * This exception is thrown when an attempt is made to modify 
 * an object which is not in a modifiable state.
 *
 */
public class NotModifiableException extends RuntimeException 
{
	/**
	 * Creates a NotModifiableException with a message.
	 * @param pMsg	a message for this exception. 
	 */
	public NotModifiableException(String pMsg) 
	{
		// Thrown by the public setters of Permission and PermissionType when isModifiable is
		// false.
		super(pMsg);
	}

	
}
