package com.renrevik.geneva.rbac.base;

/**
 * An exception thrown when a PermissionType can't be found.
 *
 */
public class NoSuchPermissionTypeException extends RuntimeException 
{
	/**
	 * Creates a NoSuchPermissionTypeException with a message.
	 * @param pMsg	a message for this exception. 
	 */
	public NoSuchPermissionTypeException(String pMsg) 
	{
		// Thrown by Permission.setType when the sandbox has no type of that name.
		super(pMsg);
	}
}
