package com.renrevik.geneva.rbac.base;

/**
 * An exception thrown when a Role can't be found.
 *
 */
public class NoSuchRoleException extends RuntimeException 
{
    /**
     * Creates a NoSuchRoleException with a message.
     * 
     * @param pMsg a message for this exception.
     */
    public NoSuchRoleException(String pMsg) 
    {
        // Unchecked, so lookups can raise it without a throws clause.
        super(pMsg);
    }
}
