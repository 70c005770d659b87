package com.renrevik.geneva.rbac.base;

/**
 * Exception issues when an attempt is made to add an invalid type of 
 * child relationship.  This could be atempting to add a child to a 
 * PermissionType which cannot have a child.
 *
 */
public class InvalidChildException extends RuntimeException 
{
	/**
	 * Creates a InvalidChildException with no message.
	 */
	public InvalidChildException() 
	{
		super();
	}

	/**
	 * Creates a InvalidChildException with a message.
	 * @param pMsg	a message for this exception. 
	 */
	public InvalidChildException(String pMsg) 
	{
		// Unchecked like the other RBAC exceptions here, so code adding children can raise it
		// without a throws clause.
		super(pMsg);
	}


}
