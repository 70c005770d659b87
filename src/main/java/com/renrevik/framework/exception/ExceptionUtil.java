/*
 * Prints an exception's stack trace into a string, and appends the cause's trace when the printed
 * text lacks one.
 */
package com.renrevik.framework.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Utility methods for working with exceptions.
 * <br>
 */
public class ExceptionUtil {

  /**************************************************************************
   * generateStackTraceString
   *
   * creates a stack trace string representation of an exception
   *
   **************************************************************************/
  public static String generateStackTraceString(Throwable pExc, String pNoStackTraceAvail) {
    String stackTrace;
    try {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      pExc.printStackTrace(pw);
      sw.flush();
      stackTrace = sw.toString();
      // The test ignores case, so any "Caused by:" already in the text stops the append, and the
      // check against pExc keeps a cause that returns itself from recursing without end.
      if (stackTrace.toUpperCase().indexOf("CAUSED BY:") == -1
        && pExc.getCause() != null && pExc.getCause() != pExc) {
        stackTrace += "\n\nCaused by:\n"
          + generateStackTraceString(pExc.getCause(), pNoStackTraceAvail);
      }

    } catch (Exception e) {
      // Any failure while printing yields the caller's fallback text instead.
      stackTrace = pNoStackTraceAvail;
    }
    return stackTrace;
  }
}
