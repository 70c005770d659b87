package com.renrevik.enterprise.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * MessagesBase.java<br/>
 *<br/>
 * Abstract class that contains codes for system errors
 *<br/>
 */
public abstract class MessagesBase
{
	//-----------------------------------------------------
	// 1 Error codes
	//-----------------------------------------------------

	// Unknown
	public static final int ERR_UNKNOWN = 0;

	/**
	 * Subclasses supply the bundle name through getPropertyFileName. The bundle is loaded only on
	 * the first lookup, so a wrong name shows up then, as placeholder text rather than as an
	 * exception.
	 */
	protected MessagesBase() {
	}
	//-----------------------------------------------------
	// 2 data members
	//-----------------------------------------------------

	private ResourceBundle mResourceBundle = null;

	// Severity levels
	public static final String SEV_WARN = "WARNING";
	public static final String SEV_ERROR = "ERROR";
	public static final String SEV_SEVERE = "SEVERE";
	public static final String SEV_FATAL = "FATAL";

	/**
	 * Get the bundle representing localized strings
	 *<br/>
	 * @return          the resource  bundle
	 * 
	 */
	private ResourceBundle getResourceBundle() {
		// A failed load throws MissingResourceException and leaves the field null, so the next
		// lookup tries again.
		if (mResourceBundle == null)
			mResourceBundle = ResourceBundle.getBundle(getPropertyFileName());
		return mResourceBundle;
	}


	/**
	 * Base name given to ResourceBundle.getBundle, which resolves it against the default locale.
	 */
	public abstract String getPropertyFileName();

	//-----------------------------------------------------
	// 5 Public methods
	//-----------------------------------------------------
	/**
	 * Get the error message text for a given error code, without arguments
	 * The message text is obtained from a resource property file, keyed
	 * using the prefix "ERR_" together with the error code
	 *<br/>
	 * @param           pErrCode     the code,  annotated in the ERR_.. constants
	 *                                       in this class.
	 * @return          the message text
	 * 
	 */
	public String getErrorMessage(int pErrCode) {
		// With an empty argument array, placeholders such as {0} stay in the text exactly as
		// written.
		return getErrorMessage(pErrCode, new Object[]{});
	}

	/**
	 * Get the error message text for a given error code only
	 * The message text is obtained from a resource property file, keyed
	 * using the prefix "ERR_" together with the error code
	 *<br/>
	 * @param           pErrCode     the code,  annotated in the ERR_.. constants
	 *                                       in this class.
	 * @param           pArg0        the replacement first argument in the text
	 * @return          the message text
	 * 
	 */
	public String getErrorMessage(int pErrCode, Object pArg0) {
		// A null pArg0 fills {0} with the text "null".
		Object[] lArgs = new Object[] { pArg0 };
		return getErrorMessage(pErrCode, lArgs);
	}

	/**
	 * Get the error message text for a given error code only.
	 * The message text is obtained from a resource property file, keyed
	 * using the prefix "ERR_" together with the error code
	 *<br/>
	 * @param           pErrCode     the code,  annotated in the ERR_.. constants
	 *                                       in this class.
	 * @param           pArg0        the replacement first argument in the text
	 * @param           pArg1        the replacement second argument in the text
	 * @return          the message text
	 * 
	 */
	public String getErrorMessage(int pErrCode,
								  Object pArg0,
								  Object pArg1) {
		Object[] lArgs = new Object[] { pArg0, pArg1 };
		return getErrorMessage(pErrCode, lArgs);
	}

	/**
	 * Get the error message text for a given error code only.
	 * The message text is obtained from a resource property file, keyed
	 * using the prefix "ERR_" together with the error code
	 *<br/>
	 * @param           pErrCode     the code,  annotated in the ERR_.. constants
	 *                                       in this class.
	 * @param           pArg0        the replacement first argument in the text
	 * @param           pArg1        the replacement second argument in the text
	 * @param           pArg2        the replacement third argument in the text
	 * @return          the message text
	 * 
	 */
	public String getErrorMessage(int pErrCode,
								  Object pArg0,
								  Object pArg1,
								  Object pArg2) {
		Object[] lArgs = new Object[] { pArg0, pArg1, pArg2 };
		return getErrorMessage(pErrCode, lArgs);
	}

	/**
	 * Get the error message text for a given error code only.
	 * The message text is obtained from a resource property file, keyed
	 * using the prefix "ERR_" together with the error code
	 *<br/>
	 * @param           pErrCode     the code,  annotated in the ERR_.. constants
	 *                                       in this class.
	 * @param           pArg0        the replacement first argument in the text
	 * @param           pArg1        the replacement second argument in the text
	 * @param           pArg2        the replacement third argument in the text
	 * @param           pArg3        the replacement fourth argument in the text
	 * @return          the message text
	 * 
	 */
	public String getErrorMessage(int pErrCode,
								  Object pArg0,
								  Object pArg1,
								  Object pArg2,
								  Object pArg3) {
		Object[] lArgs = new Object[] { pArg0, pArg1, pArg2, pArg3 };
		return getErrorMessage(pErrCode, lArgs);
	}
	
	/**
	 * Override to put text in front of every error message. Null or empty adds nothing.
	 */
	public String getErrorMessagePrefix()
	{
		return "";
	}
	
	/**
	 * Override to put text after every error message. Null or empty adds nothing.
	 */
	public String getErrorMessageSuffix()
	{
		return "";
	}

	/**
	 * Get the error message text for a given error code only
	 * The message text is obtained from a resource property file, keyed
	 * using the prefix "ERR_" together with the error code
	 *<br/>
	 * @param           pErrCode     the code,  annotated in the ERR_.. constants
	 *                                       in this class.
	 * @param           pArgs        the replacement  arguments in the text
	 * @return          the message text
	 * 
	 */
	public String getErrorMessage(int pErrCode, Object[] pArgs) {
		try {
			StringBuffer lMessage = new StringBuffer();
			
			// The prefix and suffix getters are each called up to twice, so overrides should
			// return the same value on every call.
			if(getErrorMessagePrefix() != null && !getErrorMessagePrefix().equals("") )
				lMessage.append( getErrorMessagePrefix() );
			
			// The key is "ERR_" followed by the decimal code, so code 42 reads ERR_42.
			// MessageFormat then fills {0}, {1} and so on from pArgs. Single quotes in the bundle
			// text act as MessageFormat quote characters.
			lMessage.append( MessageFormat.format(getResourceBundle().
										getString("ERR_"+pErrCode), pArgs));
			if(getErrorMessageSuffix() != null && !getErrorMessageSuffix().equals("") )
				lMessage.append( getErrorMessageSuffix() );
										
			return lMessage.toString();										
		} catch (MissingResourceException e) {
			// A missing bundle or key produces this text instead of an exception.
			return "!No descriptive text associated with error code ["+pErrCode+
				   "]!";
		} catch (IllegalArgumentException iae) {
			// MessageFormat throws this for a malformed pattern, such as an unclosed brace.
			return "!Unable to format message text: ["+iae.getMessage()+"] !";
		}
	}

	/**
	 * Get the message text for a given message key, without arguments
	 * The message text is obtained from a resource property file
	 *<br/>
	 * @param           pKey         the message key  
	 * @return          the message text
	 * 
	 */
	public String getMessage(String pKey) {
		return getMessage(pKey, new Object[]{});
	}

	/**
	 * Get the message text for a given message key and 1 argument
	 * The message text is obtained from a resource property file
	 *<br/>
	 * @param           pKey         the message key
	 * @param           pArg0        the replacement first argument in the text
	 * @return          the message text
	 * 
	 */
	public String getMessage(String pKey, Object pArg0) {
		return getMessage(pKey, new Object[] { pArg0 });
	}

	public String getMessage(String pKey, Object pArg0, Object pArg1) {
		return getMessage(pKey, new Object[] { pArg0, pArg1 });
	}

	public String getMessage(String pKey,
							 Object pArg0, Object pArg1, Object pArg2) {
		return getMessage(pKey, new Object[] { pArg0, pArg1, pArg2 });
	}

	/**
	 * Get the message text for a given message key and arguments
	 * The message text is obtained from a resource property file
	 *<br/>
	 * @param           pKey         the message key
	 * @param           pArgs        the replacement arguments in the text
	 * @return          the message text
	 * 
	 */
	public String getMessage(String pKey, Object[] pArgs) {
		// Same lookup as getErrorMessage, except the key is used as given and no prefix or suffix
		// is added.
		try {
			return MessageFormat.format(getResourceBundle().
										getString(pKey), pArgs);
		} catch (MissingResourceException e) {
			// A missing bundle or key produces this text instead of an exception.
			return "!No descriptive text associated with message key ["+pKey+"]!";
		} catch (IllegalArgumentException iae) {
			return "!Unable to format message text: ["+iae.getMessage()+"] !";
		}
	}

} // end
