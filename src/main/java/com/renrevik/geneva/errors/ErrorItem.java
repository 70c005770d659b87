/*
 * Holds one error record: an id, an identifier naming what failed, a message, the rejected value
 * and an optional exception. Every constructor funnels into the five-argument one, filling gaps
 * with UNSPECIFIED_ERROR_ID (-1), UNSPECIFIED_IDENTIFIER ("") or null. ErrorsMap stores these
 * records as values and turns them into display strings through the IErrorItem accessors.
 */
package com.renrevik.geneva.errors;

public class ErrorItem implements IErrorItem
{
	public static final long UNSPECIFIED_ERROR_ID = -1;
	public static final String UNSPECIFIED_IDENTIFIER = "";
	private long mErrorId;
	private String mMessage;
	private String mIdentifier;
	private Object mRejectedData;
	private Exception mException;
	
	/**
	 * Selectors for getMessage(int); only MESSAGE_TYPE_EXCEPTION is actually tested there.
	 */
	public final static int MESSAGE_TYPE_EXCEPTION=0;
	public final static int MESSAGE_TYPE_MESSAGE=1;


	
	/**
	 * Copies the exception's message into the stored message, so pException must not be null.
	 */
	public ErrorItem(Exception pException)
	{
		this(UNSPECIFIED_ERROR_ID,UNSPECIFIED_IDENTIFIER,pException.getMessage(),null,pException);
	}

	public ErrorItem(String pMessage)
	{
		this(UNSPECIFIED_IDENTIFIER, pMessage);
	}
	/**
	 * The null literal binds to the (String, String, Exception) overload because it is the more
	 * specific one. Either way, rejected data and exception both end up null.
	 */
	public ErrorItem(String pIdentifier, String pMessage)
	{
		this(pIdentifier, pMessage, null);
	}
	/**
	 * Leaves the stored message null. getMessage() therefore returns "", even though
	 * getMessage(MESSAGE_TYPE_EXCEPTION) can return the exception's text.
	 */
	public ErrorItem(String pIdentifier, Exception pException)
	{
		this(UNSPECIFIED_ERROR_ID, pIdentifier, null, null, pException);
	}
	public ErrorItem(String pIdentifier, String pMessage, Exception pException)
	{
		this(UNSPECIFIED_ERROR_ID, pIdentifier, pMessage, null, pException);
	}
	public ErrorItem(String pIdentifier, String pMessage, Object pRejectedData)
	{
		this(UNSPECIFIED_ERROR_ID, pIdentifier, pMessage, pRejectedData, null);
	}
	public ErrorItem(String pIdentifier, String pMessage, Object pRejectedData, Exception pException)
	{
		this(UNSPECIFIED_ERROR_ID, pIdentifier, pMessage, pRejectedData, pException);
	}
	
	public ErrorItem(long pErrorId, String pIdentifier, String pMessage, Object pRejectedData, Exception pException)
	{
		mErrorId = pErrorId;
		mIdentifier = pIdentifier;
		mMessage = pMessage;
		mRejectedData = pRejectedData;
		mException = pException;
	}

	public long getErrorId()
	{
		return mErrorId;
	}
	public String getIdentifier()
	{
		return mIdentifier;
	}
	/**
	 * Never returns null: a null or empty stored message yields "".
	 */
	public String getMessage()
	{
		String lMessage = "";
		if (mMessage != null && mMessage.length() > 0)
			lMessage = mMessage;
		else if( mException != null)
		{
			
		}
		return lMessage;
	}
	/**
	 * The MESSAGE type returns the stored message. The EXCEPTION type returns the exception's
	 * message, and gives null when no exception is set.
	 */
	public String getMessage(int pType)
	{
	    // Any pType other than MESSAGE_TYPE_EXCEPTION, not only MESSAGE_TYPE_MESSAGE, returns the
	    // stored message, which may be null.
	    String lMessage = null;
	    if (pType == ErrorItem.MESSAGE_TYPE_EXCEPTION )
	    {
	        if (mException != null)
	            lMessage = mException.getMessage();
	    }
	    else
	    {
	        lMessage = mMessage;
	    }
	    return lMessage;
	}
	public void setErrorId(long errorId)
	{
		mErrorId = errorId;
	}
	public void setIdentifier(String identifier)
	{
		mIdentifier = identifier;
	}
	public void setMessage(String message)
	{
		mMessage = message;
	}
	public Exception getException()
	{
		return mException;
	}
	public void setException(Exception exception)
	{
		mException = exception;
	}
	public Object getRejectedData()
	{
		return mRejectedData;
	}
	public void setRejectedData(Object rejectedData)
	{
		mRejectedData = rejectedData;
	}
	/**
	 * Returns "" rather than null when there is no rejected data, so ErrorsMap always prints a
	 * RejectedValue part for these items.
	 */
	public String getRejectedDataString()
	{
		if( mRejectedData != null )
			return mRejectedData.toString();
		else
			return "";
	}
}
