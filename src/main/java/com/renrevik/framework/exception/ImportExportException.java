package com.renrevik.framework.exception;

import com.renrevik.framework.databeans.JobBean;

/**
 * The Import Export Exception is a subtype of OpenAPIException.
 * <br>
 */
public class ImportExportException extends OpenAPIException {

  /**
   * The job in progress when the failure happened. No constructor sets it; it stays null until
   * setJob is called.
   */
  protected JobBean mJob = null;

  /**
   * constructor for client side instantiation
   * @param serverErrorCode
   * @param serverMessage
   * @param serverStackTrace
   * @param severity e.g ERROR, SEVERE, WARNING, etc.
   */
  public ImportExportException(int serverErrorCode, String serverMessage,
      String serverStackTrace, String severity) {
    // Client-side form: the parent keeps the code, severity, server message and stack trace.
    super(serverErrorCode, serverMessage, serverStackTrace, severity);
  }

  /**
   * The default constructor for the class
   */
  public ImportExportException() {
    super();
  }

  /**
   * Constructor that takes a nested exception.
   *
   * @param pException  The exception thrown.
   */
  public ImportExportException(Exception pException) {
    // The message is built for code 100 with an ERROR header. The code field keeps its default.
    super(pException);
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode  The server error code associated with this exception. Messages
   *                    are mapped to error codes via a resource bundle.
   */
  public ImportExportException(int pErrorCode) {
    // The message header says ERROR, but getSeverity() keeps the parent default until setSeverity
    // is called.
    super(pErrorCode);
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode  The server error code associated with this exception. Messages
   *                    are mapped to error codes via a resource bundle.
   * @param pException  The exception thrown.
   */
  public ImportExportException(int pErrorCode, Exception pException) {
    super(pErrorCode, pException);
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode  The server error code associated with this exception. Messages
   *                    are mapped to error codes via a resource bundle.
   * @param pSeverity The severity level (e.g: ERROR, WARNING, SUCCESS, INFO, etc.)
   * @param pException  The exception thrown.
   */
  public ImportExportException(int pErrorCode, String pSeverity, Exception pException) {
    // No message arguments are passed, so the error text for this code is filled with an empty
    // argument list.
    super(pErrorCode, pSeverity, pException);
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode  The server error code associated with this exception. Messages
   *                    are mapped to error codes via a resource bundle.
   * @param pSeverity The severity level (e.g: ERROR, WARNING, SUCCESS, INFO, etc.)
   * @param pArg0 A message parameter to be substituted into the error message.
   *
   */
  public ImportExportException(int pErrorCode, String pSeverity, Object pArg0) {
    // The single argument becomes element 0 of the message arguments. For example, pArg0 "X" fills
    // the first placeholder of the code's text.
    super(pErrorCode, pSeverity, pArg0);
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode  The server error code associated with this exception. Messages
   *                    are mapped to error codes via a resource bundle.
   * @param pSeverity The severity level (e.g: ERROR, WARNING, SUCCESS, INFO, etc.)
   * @param pArg0 A message parameter to be substituted into the error message.
   * @param pArg1 A message parameter to be substituted into the error message.
   *
   */
  public ImportExportException(int pErrorCode, String pSeverity, Object pArg0, Object pArg1) {
    super(pErrorCode, pSeverity, pArg0, pArg1);
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode  The server error code associated with this exception. Messages
   *                    are mapped to error codes via a resource bundle.
   * @param pSeverity The severity level (e.g: ERROR, WARNING, SUCCESS, INFO, etc.)
   * @param pArg0 A message parameter to be substituted into the error message.
   * @param pArg1 A message parameter to be substituted into the error message.
   * @param pArg2 A message parameter to be substituted into the error message.
   *
   */
  public ImportExportException(int pErrorCode, String pSeverity, Object pArg0, Object pArg1,
      Object pArg2) {
    super(pErrorCode, pSeverity, pArg0, pArg1, pArg2);
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode  The server error code associated with this exception. Messages
   *                    are mapped to error codes via a resource bundle.
   * @param pSeverity The severity level (e.g: ERROR, WARNING, SUCCESS, INFO, etc.)
   * @param pArgs Message parameters to be substituted into the error message.
   * @param pException  The exception thrown.
   */
  public ImportExportException(int pErrorCode, String pSeverity, Object[] pArgs,
      Exception pException) {
    // This is the fullest form. The other argument constructors funnel into the same parent
    // constructor with a null nested exception.
    super(pErrorCode, pSeverity, pArgs, pException);
  }

  /**
   * Retrieve the job that was being processed
   * @return a JobBean
   */
  public JobBean getJob() {
    return mJob;
  }

  /**
   * set the job that was being processed
   * @param pJob the job to set
   */
  public void setJob(JobBean pJob) {
    mJob = pJob;
  }

}
