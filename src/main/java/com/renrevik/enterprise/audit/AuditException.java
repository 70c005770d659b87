/*
 * Defines the exception the audit code throws, built from an error code with optional arguments
 * and cause, each constructor passing them unchanged to MessagesBaseException.
 */
package com.renrevik.enterprise.audit;

import com.renrevik.enterprise.audit.messages.AuditMessages;
import com.renrevik.enterprise.messages.MessagesBaseException;

/**
 * Localized Exception class for the Audit package.  Implements methods based 
 * on MessagesBaseException.
 * 
 */

public class AuditException extends MessagesBaseException
{
    
    public AuditException()
    {
        super();
    }
    
    /**
     * Names AuditMessages as the class that holds the error codes, such as ERR_CREATING_AUDIT_BEAN
     * and ERR_SAVING_LOG_MSG, that Audit passes in.
     */
    public Class getMessagesBaseClass()
    {
        return AuditMessages.class;
    }
    
    public AuditException(Exception pException)
    {
        super( pException );
    }
    
    public AuditException(int pErrorCode)
    {
        super( pErrorCode );
    }
    
    public AuditException(int pErrorCode, Exception pException)
    {
        super( pErrorCode, pException );
    }
    
    public AuditException(int pErrorCode, Object pArg0)
    {
        super( pErrorCode, pArg0 );
    }
    
    public AuditException(int pErrorCode, Object pArg0, Object pArg1)
    {
        super( pErrorCode, pArg0, pArg1 );
    }
    
    public AuditException(int pErrorCode, Object pArg0, Object pArg1, Object pArg2)
    {
        super( pErrorCode, pArg0, pArg1, pArg2 );
    }
    
    /**
     * Audit uses this form to pass the audit id as the only argument together with the failing
     * SQLException.
     */
    public AuditException(int pErrorCode, Object[] pArgs, Exception pException)
    {
        super( pErrorCode, pArgs, pException );
    }
}
