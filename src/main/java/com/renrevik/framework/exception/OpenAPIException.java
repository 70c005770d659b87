package com.renrevik.framework.exception;

import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.log4j.Category;
import com.renrevik.util.Results;

import java.io.Serializable;

/**
 * The OpenAPI Exception is generic superclass expereienced by the client. <br>
 */
public class OpenAPIException extends Exception implements Serializable {

  // Data Members ///////////////////////////////////////////////////////////

  private static Category sLog = Category.getInstance(OpenAPIException.class);
  /**
   * Nested cause. While it and the server's trace are null, getServerStackTrace() returns "".
   */
  protected Exception mExc = null;
  protected int mServerErrorCode = OAPIMessages.ERR_UNKNOWN;
  /**
   * Constructors that take only a code and optional exception leave this at SEVERE even though
   * their message header is built with ERROR.
   */
  protected String mSeverity = "SEVERE";
  /**
   * Never null by default, so getMessageArguments() on a default instance returns an empty array.
   */
  protected Object[] mArgs = new Object[0];
  /**
   * Shared by every instance and by the static createMessage, which must run before the superclass
   * constructor finishes.
   */
  protected static OAPIMessages sMessages = new OAPIMessages();
  /**
   * The server's message and stack trace as a client received them; null on the server.
   */
  protected String mServerMessage = null;
  protected String mServerStackTrace = null;

  // Constructors ///////////////////////////////////////////////////////////

  /**
   * The default constructor for the class
   */
  public OpenAPIException() {
    super();
  }
  
  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode
   *            The server error code associated with this exception. Messages
   *            are mapped to error codes via a resource bundle.
   */
  public OpenAPIException(int pErrorCode) {
    // getMessage() is fixed here at construction. Later calls to setServerErrorCode or setSeverity
    // change only getServerMessage().
    super(createMessage(sMessages, pErrorCode, "ERROR", new Object[0]));
    mServerErrorCode = pErrorCode;
  }

  /**
   * Constructor that takes a nested exception.
   *
   * @param pException
   *            The exception thrown.
   */
  public OpenAPIException(Exception pException) {
    // The code stays at the default 100, which matches the code used for this message.
    super(createMessage(sMessages, OAPIMessages.ERR_UNKNOWN, "ERROR", new Object[0]));
    mExc = pException;
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode
   *            The server error code associated with this exception. Messages
   *            are mapped to error codes via a resource bundle.
   * @param pException
   *            The exception thrown.
   */
  public OpenAPIException(int pErrorCode, Exception pException) {
    super(createMessage(sMessages, pErrorCode, "ERROR", new Object[0]));
    mServerErrorCode = pErrorCode;
    mExc = pException;
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode
   *            The server error code associated with this exception. Messages
   *            are mapped to error codes via a resource bundle.
   * @param pSeverity
   *            The severity level (e.g: ERROR, WARNING, SUCCESS, INFO, etc.)
   * @param pException
   *            The exception thrown.
   */
  public OpenAPIException(int pErrorCode, String pSeverity, Exception pException) {
    // Delegates with an empty argument array, so mArgs is never null on this path.
    this(pErrorCode, pSeverity, new Object[0], pException);
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode
   *            The server error code associated with this exception. Messages
   *            are mapped to error codes via a resource bundle.
   * @param pSeverity
   *            The severity level (e.g: ERROR, WARNING, SUCCESS, INFO, etc.)
   * @param pArg0
   *            A message parameter to be substituted into the error message.
   */
  public OpenAPIException(int pErrorCode, String pSeverity, Object pArg0) {
    this(pErrorCode, pSeverity, new Object[] { pArg0 }, null);
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode
   *            The server error code associated with this exception. Messages
   *            are mapped to error codes via a resource bundle.
   * @param pSeverity
   *            The severity level (e.g: ERROR, WARNING, SUCCESS, INFO, etc.)
   * @param pArg0
   *            A message parameter to be substituted into the error message.
   * @param pArg1
   *            A message parameter to be substituted into the error message.
   */
  public OpenAPIException(int pErrorCode, String pSeverity, Object pArg0, Object pArg1) {
    this(pErrorCode, pSeverity, new Object[] { pArg0, pArg1 }, null);
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode
   *            The server error code associated with this exception. Messages
   *            are mapped to error codes via a resource bundle.
   * @param pSeverity
   *            The severity level (e.g: ERROR, WARNING, SUCCESS, INFO, etc.)
   * @param pArg0
   *            A message parameter to be substituted into the error message.
   * @param pArg1
   *            A message parameter to be substituted into the error message.
   * @param pArg2
   *            A message parameter to be substituted into the error message.
   */
  public OpenAPIException(int pErrorCode, String pSeverity, Object pArg0, Object pArg1, Object pArg2) {
    this(pErrorCode, pSeverity, new Object[] { pArg0, pArg1, pArg2 }, null);
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode
   *            The server error code associated with this exception. Messages
   *            are mapped to error codes via a resource bundle.
   * @param pSeverity
   *            The severity level (e.g: ERROR, WARNING, SUCCESS, INFO, etc.)
   * @param pArgs
   *            Message parameters to be substituted into the error message.
   * @param pException
   *            The exception thrown.
   */
  public OpenAPIException(int pErrorCode, String pSeverity, Object[] pArgs, Exception pException) {
    // createMessage is static because no instance method can be called before super(...) returns.
    super(createMessage(sMessages, pErrorCode, pSeverity, pArgs));
    mServerErrorCode = pErrorCode;
    mSeverity = pSeverity;
    // The array is stored as given, so later changes to the caller's array show up in
    // getServerMessage().
    mArgs = pArgs;
    mExc = pException;
  }


  /**
   * Constructor that takes a Results object.
   *
   * @param pErrorCode
   *            The server error code associated with this exception. Messages
   *            are mapped to error codes via a resource bundle.
   * @param pResults
   *            The Results object
   */
  public OpenAPIException(int pErrorCode, Results pResults) {
    // The Results text is the only message argument. The header always says ERROR here, whatever
    // the outcome of the Results.
    super(createMessage(sMessages, pErrorCode, "ERROR", new Object[] { pResults.toString() }));
    mServerErrorCode = pErrorCode;
    
    // A successful Results leaves severity at the default SEVERE. Only a failed one sets it to
    // ERROR.
    if (!pResults.isSuccess()) {
      mSeverity = "ERROR";
    }
        
    mArgs = new Object[] { pResults.toString() };
    
  }

  // Internals /////////////////////////////////////////////////////////////////
  

  public void log() {
  }

  /**
   * Returns the server's trace when a client received one. Otherwise "" when there is no nested
   * exception, or that exception's trace, not this one's.
   */
  public String getServerStackTrace() {
    if (mServerStackTrace != null) {
      return mServerStackTrace;
    }
    if (mExc == null) {
      return "";
    }


    return ExceptionUtil.generateStackTraceString(mExc, sMessages.getMessage("NO_STACK_TRACE"));
  }

  /**
   * The server's message when a client received one. Otherwise rebuilt on each call from the
   * current code, severity and arguments, so it can differ from getMessage() after the setters run.
   */
  public String getServerMessage() {
    if (mServerMessage != null) {
      return mServerMessage;
    }
    return createMessage(sMessages, mServerErrorCode, mSeverity, mArgs);
  }

  public String[] getMessageArguments() {
    String[] args = new String[mArgs.length];
    for (int i = 0; i < mArgs.length; i++) {
      args[i] = String.valueOf(mArgs[i]);
    }
    return args;
  }

  public void setServerMessage(String pMsg) {
    mServerMessage = pMsg;
  }

  public void setServerStackTrace() {}

  public void setSeverity(String pSev) {
    mSeverity = pSev;
  }

  public String getSeverity() {
    return mSeverity;
  }

  /**
   * The output is the ERROR_HEADER text filled with {code, severity}, followed directly by the
   * error text for the code filled with pArgs.
   */
  private static String createMessage(OAPIMessages pMsgs, int pServerErrorCode, String pSeverity,
      Object[] pArgs) {

    StringBuffer lRet = new StringBuffer();
    lRet.append(pMsgs.getMessage("ERROR_HEADER", new Object[] { new Integer(pServerErrorCode),
        pSeverity }));
    lRet.append(pMsgs.getErrorMessage(pServerErrorCode, pArgs));

    return lRet.toString();
  }

  public void setServerErrorCode(int pCode) {
    mServerErrorCode = pCode;
  }

  public int getServerErrorCode() {
    return mServerErrorCode;
  }

  
  
  /**
   * constructor for client side instantiation
   * @param serverErrorCode
   * @param serverMessage
   * @param serverStackTrace
   * @param severity e.g ERROR, SEVERE, WARNING, etc.
   */
  public OpenAPIException(int serverErrorCode, String serverMessage, String serverStackTrace,
      String severity) {
    this(serverErrorCode, severity, new Object[0], null);
    mServerMessage = serverMessage;
    mServerStackTrace = serverStackTrace;
  }
  
  
  /**
   * Replaces Throwable's default form, so the class name is not included. The server's or the nested
   * trace follows after a blank line, or nothing follows when there is neither.
   */
  public String toString() {
    return this.getMessage() + "\n\n" + this.getServerStackTrace();
  }
}
