package com.renrevik.geneva.rbac.base;

/**
 * NotAccessSettingException is thrown when an attempt is made to perform a
 * setter function on a a non-Access <code>Setting</code>.
 *
 */
public class NotAccessSettingException extends RuntimeException
{
    /**
     * Creates a NotAccessSettingException with a message.
     * @param pMsg a message for this exception. 
     */
    public NotAccessSettingException(String pMsg)
    {
	// Unchecked, so setters can raise it without declaring it.
	super(pMsg);
    }	
}
