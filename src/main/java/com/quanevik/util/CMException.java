package com.quanevik.util;

public class CMException extends Exception
{
	/**
	 * Shared instance; its id is the time of class loading.
	 */
	public final static CMException REGISTRY_NOT_LOGGED_IN = new CMException("User is not logged in", CMException.MEDIUM_PRIORITY, 1000);

	/**
	*  This priority is for messages that should be brought to the user's
	*  attention (something is wrong) even if they don't want to be.
	*  Critical and medium priority messages will pop-up a modal dialog
	*  upon receipt.
	*/
	public static final int CRITICAL_PRIORITY = 10;
	/**
	*  This priority is for messages that should be brought to the user's
	*  attention.  Medium priority messages will pop-up a modal dialog
	*  upon receipt.
	*/
	public static final int MEDIUM_PRIORITY = 5;
	/**
	*  This priority is for messages that are only logged and
	*  will not pop-up a modal dialog.
	*/
	public static final int WARNING_PRIORITY = 0;

	public static final String TOKEN_DELIMITER = "##";
	String simplemessage = "None";
	int priority = CMException.MEDIUM_PRIORITY;
	int errorcode = 0;
	long id=0L;

	public CMException(String simplemessage, int priority, int errorcode)
	{
		this(simplemessage, priority, errorcode, System.currentTimeMillis());
	}

	public CMException(String simplemessage, int priority, int errorcode, long id)
	{
		// Fields are packed as message##priority##errorcode##id for parseMessage to split, e.g.
		// ("Bad", 5, 7, 42) gives "Bad##5##7##42".
		super(simplemessage+TOKEN_DELIMITER+priority+TOKEN_DELIMITER+errorcode+TOKEN_DELIMITER+id);
		this.simplemessage=simplemessage;
		this.priority=priority;
		this.errorcode=errorcode;
		this.id=id;
	}

	/**
	 * Calls no super constructor with a message, so getMessage() is null and the fields come only
	 * from parsing.
	 */
	public CMException(String complexmessage)
	{
		parseMessage(complexmessage);
	}

	public String getSimpleMessage()
	{
		return simplemessage;
	}

	public int getPriority()
	{
		return priority;
	}

	public int getErrorCode()
	{
		return errorcode;
	}

	public long getID()
	{
		return id;
	}

	public void parseMessage(String message)
	{
		if(message == null)
			return;

		int i=0;
		int leftIndex = 0;
		int rightIndex = 0;
		int delemLen = TOKEN_DELIMITER.length();
		int numTokens = 4;
		String[] stringToken = new String[numTokens];

		// At most four tokens are read; text after a fourth delimiter is ignored.
		while (rightIndex != -1
		    && leftIndex < message.length()
		    && i < numTokens)
		{
			rightIndex = message.indexOf(TOKEN_DELIMITER, leftIndex);
			// A delimiter at the very start keeps the whole string as the message, e.g. "##5"
			// gives message "##5" with default priority.
			if ((i == 0 && rightIndex == 0)
			    || rightIndex == -1)
				rightIndex = message.length();
			stringToken[i] = message.substring(leftIndex, rightIndex);
			leftIndex = rightIndex + delemLen;
			i++;
		}
		if(stringToken[0] != null && stringToken[0].length() > 0) //Message
		{
			simplemessage = stringToken[0];
		}

		// Empty or absent tokens keep the field defaults; non-numeric tokens throw
		// NumberFormatException out of the constructor.
		if(stringToken[1] != null && stringToken[1].length() > 0) //Priority
		{
			priority = Integer.parseInt(stringToken[1]);
		}

		if(stringToken[2] != null && stringToken[2].length() > 0) //Error Code
		{
			errorcode = Integer.parseInt(stringToken[2]);
		}

		if(stringToken[3] != null && stringToken[3].length() > 0) //Unique ID
		{
			id = Long.parseLong(stringToken[3]);
		}
	}
}
