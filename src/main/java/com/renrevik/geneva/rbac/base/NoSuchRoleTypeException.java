package com.renrevik.geneva.rbac.base;

/**
 * An exception thrown when a RoleType can't be found.
 *
 */
public class NoSuchRoleTypeException extends RuntimeException 
{
    /**
     * Creates a NoSuchRoleTypeException with a message.
     * 
     * @param pMsg a message for this exception.
     */
    public NoSuchRoleTypeException(String pMsg) 
    {
        // Unchecked, so lookups can raise it without a throws clause.
        super(pMsg);
    }
}
