package com.renrevik.geneva.rbac.base;

/**
 * An exception thrown when a RoleContext can't be found.
 *
 */
public class NoSuchRoleContextException extends RuntimeException 
{
    /**
     * Creates a NoSuchRoleContextException with a message.
     * 
     * @param pMsg a message for this exception.
     */
    public NoSuchRoleContextException(String pMsg) 
    {
        // Unchecked, so lookups can raise it without a throws clause.
        super(pMsg);
    }
}
