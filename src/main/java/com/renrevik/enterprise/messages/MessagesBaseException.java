/*
 * Base for unchecked exceptions whose text comes from a subclass-chosen MessagesBase resource
 * bundle instead of a fixed string. Each instance carries an error code, format arguments and an
 * optional wrapped exception; getMessage builds a header plus the ERR_ text for the code, and
 * toString appends the wrapped exception's stack trace.
 */
package com.renrevik.enterprise.messages;

import com.renrevik.log4j.Category;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class MessagesBaseException extends RuntimeException {
	private static Category     sLog = Category.getInstance(MessagesBaseException.class);
    protected Exception mExc = null;
    protected int			mErrorCode = 0;
    protected Object[]		mArgs = new Object[]{};
    /**
     * Initialized during construction, before a subclass's own fields are set, so
     * getMessagesBaseClass must return its class without relying on subclass instance state.
     */
    protected MessagesBase	mMessages = createMessagesBase();

    //--------------------------------------------------------------------------------------------

    public MessagesBaseException() {
    }
    
    //--------------------------------------------------------------------------------------------

	private MessagesBase createMessagesBase() {
		Class lMBC = getMessagesBaseClass();
		MessagesBase lRet = null;
		try {
			// Needs a public no-argument constructor; on any failure the error is logged and null
			// is returned, leaving mMessages null.
			lRet = (MessagesBase) lMBC.newInstance();
		} catch (Exception e) {
			sLog.error("Can't create messages base class.", e);
		}
		return lRet;
	}

    //--------------------------------------------------------------------------------------------

    public MessagesBaseException(int pErrorCode) {
		// The arguments stay empty, so the ERR_ text for this code is formatted with no
		// substitutions.
		mErrorCode = pErrorCode;
    }
    
    //--------------------------------------------------------------------------------------------

    public MessagesBaseException(Exception pException) {
		mExc = pException;
    }
    
    //--------------------------------------------------------------------------------------------

    public MessagesBaseException(int pErrorCode, Exception pException) {
		mErrorCode = pErrorCode;
		mExc = pException;
    }

    //--------------------------------------------------------------------------------------------

	/**
	 * Creates an exception with messages base. Param sets as first message parameter.
	 */
	public MessagesBaseException(int pErrorCode, Object pArg0) {
		// Passes no wrapped exception, so getServerStackTrace returns an empty string for this
		// instance.
		this(pErrorCode, new Object[] {pArg0} , null);
    }

    //--------------------------------------------------------------------------------------------

	/**
	 * Creates an exception with messages base. Params set as first and second message parameters.
	 */
	public MessagesBaseException(int pErrorCode, Object pArg0, Object pArg1) {
		this(pErrorCode, new Object[] {pArg0, pArg1}, null);
    }

    //--------------------------------------------------------------------------------------------

	/**
	 * Creates an exception with messages base. Params set as first, second and third message parameters.
	 */
	public MessagesBaseException(int pErrorCode, Object pArg0, Object pArg1, Object pArg2) {
		this(pErrorCode, new Object[] {pArg0, pArg1, pArg2}, null);
    }

    //--------------------------------------------------------------------------------------------

	public MessagesBaseException(int pErrorCode, Object[] pArgs, Exception pException) {
		// Stores the given array as it is; a null pArgs replaces the empty default.
		mErrorCode = pErrorCode;
		mArgs = pArgs;
		mExc = pException;
    }

    public String getServerStackTrace() {
		if (mExc == null)
			return "";
		
        String stackTrace = null;

		try {
			StringWriter    sw = new StringWriter();
			PrintWriter    pw = new PrintWriter(sw);

			mExc.printStackTrace(pw);
			stackTrace = sw.toString() ;
		} catch( Exception e ) {
			// Falls back to the NO_STACK_TRACE text from the resource bundle if printing the trace
			// fails.
			stackTrace = mMessages.getMessage("NO_STACK_TRACE");
		}
		
		return stackTrace;
    }
    
    //--------------------------------------------------------------------------------------------

    public void setServerStackTrace() {
	}
    //--------------------------------------------------------------------------------------------

	public String getMessage() {
		StringBuffer lRet = new StringBuffer();
		// Example: code 42 with argument "disk" gives ERROR_HEADER formatted with 42, followed
		// directly by ERR_42 formatted with {"disk"}; missing keys yield MessagesBase's
		// placeholder text instead of an exception.
		lRet.append(mMessages.getMessage("ERROR_HEADER", new Object[] {new Integer(getErrorCode())}));
		lRet.append(mMessages.getErrorMessage(getErrorCode(), mArgs));
		return lRet.toString();
	}
    
    //--------------------------------------------------------------------------------------------

	public void setErrorCode(int pCode) {
		mErrorCode = pCode;
	}

    //--------------------------------------------------------------------------------------------

	public int getErrorCode() {
		return mErrorCode;
	}

    //--------------------------------------------------------------------------------------------

	public abstract Class getMessagesBaseClass();

	//--------------------------------------------------------------------------------------------

    public String toString() {
 		// Separates the message from the trace with a blank line; with no wrapped exception the
 		// result ends in those two newlines.
 		return getMessage() + "\n\n" + getServerStackTrace();
    }

    //--------------------------------------------------------------------------------------------

	public void log() {
	}

    //--------------------------------------------------------------------------------------------

}
