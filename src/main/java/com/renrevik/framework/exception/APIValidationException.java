package com.renrevik.framework.exception;

import com.renrevik.util.Results;

/**
 * The API Validation Exception is a subtype of OpenAPIException.
 * <br>
 */
public class APIValidationException extends OpenAPIException {

  /**
   * Holds the Results text captured at construction, or the server message for the client-side
   * constructor. It stays empty for the no-argument constructor, so getServerMessage() returns ""
   * for it until setServerMessage runs.
   */
  protected String mResults = "";

  /**
   * The default constructor for the class
   */
  public APIValidationException() {
    super();
  }

	/**
	 * Constructor that supports specifying a server error code.
	 *
	 * @param pErrorCode  The server error code associated with this exception. Messages
	 *                    are mapped to error codes via a resource bundle.
	 * @param pResults  The Results object.
	 *
	 */
  public APIValidationException (int pErrorCode, Results pResults) {
    // The parent also places the Results text into the message arguments, so getMessage() carries
    // the formatted header and body.
    super (pErrorCode, pResults);
    mResults = pResults.toString();
  }

  /**
   * constructor for client side instantiation
   * @param serverErrorCode
   * @param serverMessage
   * @param serverStackTrace
   * @param severity e.g ERROR, SEVERE, WARNING, etc.
   */
  public APIValidationException(int serverErrorCode, String serverMessage,
      String serverStackTrace, String severity) {
    super(serverErrorCode, serverMessage, serverStackTrace, severity);
    if (serverMessage != null) {
      mResults = serverMessage;
    }
  }

  /**
   * Returns the server's message when a client received one, else the raw Results text rather than
   * a freshly formatted message from the error code, unlike the parent.
   */
  public String getServerMessage() {
    return mServerMessage != null ? mServerMessage : mResults;
  }
}
