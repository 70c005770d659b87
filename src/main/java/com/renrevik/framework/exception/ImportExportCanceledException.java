package com.renrevik.framework.exception;

/**
 * Carries only an error code. Unlike ImportExportException it has no job, severity or
 * message-argument constructors.
 */
public class ImportExportCanceledException extends OpenAPIException {
  /**
   * The default constructor for the class
   */
  public ImportExportCanceledException() {
    super();
  }

  /**
   * Constructor that supports specifying a server error code.
   *
   * @param pErrorCode  The server error code associated with this exception. Messages
   *                    are mapped to error codes via a resource bundle.
   */
  public ImportExportCanceledException(int pErrorCode) {
    super(pErrorCode);
  }
}
