/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

public class EmptyValueException extends Exception
{
    public EmptyValueException(String pMessage)
    {
        super(pMessage);
    }

    public EmptyValueException(String pMessage, Exception pRootCause)
    {
        super(pMessage, pRootCause);
    }
}
