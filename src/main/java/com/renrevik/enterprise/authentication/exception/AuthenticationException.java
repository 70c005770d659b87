package com.renrevik.enterprise.authentication.exception;

/**
 * An <code>AuthenticationException</code> will normally be throw by 
 * an <code>AuthenticationAPI</code> instance if a user is denied 
 * access to the demo application because of a security restriction.
 * It normally will contain a language- and server-dependent String 
 * description of the authentication error, as well as some more 
 * precise information in a language- and server-independent format:
 * an integer code.
 */
public class AuthenticationException extends Exception
{
  /**
   * Left at 0 by the first two constructors. No constant below uses 0, so a 0 code means none was
   * given.
   */
  private int exceptionCode;
  
  public static final int INVALID_USERNAME_PASSWORD = 1;
  public static final int MAX_LOGIN_ATTEMPTS = 2;
  public static final int PASSWORD_BLANK = 3;
  public static final int USERNAME_BLANK = 4;
  public static final int USERNAME_NOT_UNIQUE = 5;
  public static final int USER_IS_LOCKED_OUT = 6;
  public static final int USER_IS_INACTIVE = 7;
  public static final int UNAPPROVED_USER_LOGIN_NOT_ALLOWED = 8;
  public static final int MAX_CONCURRENT_LOGINS_EXCEEDED = 9;
  public static final int MAX_GRAGE_LOGINS_EXCEEDED = 10;
  public static final int GRACE_LOGIN_CONSUMED = 11;
  public static final int HTTP_REQUEST_NOT_AVAILABLE = 12;
  public static final int LOGIN_MODULE_FAILED = 13;
  public static final int INVALID_LDAP_PROPERTY = 14;
  public static final int GENERIC = 15;

  
  public AuthenticationException ()
  {
  }
  

  public AuthenticationException (String message)
  {
    super (message);
  }

  
  /**
   * This is the only constructor that sets a code. Pass one of the constants above so callers can
   * tell the cause apart from the message text.
   */
  public AuthenticationException (String message, int exceptionCode)
  {
    super (message);
    
    this.exceptionCode = exceptionCode;
  }
  

  /**
   * Returns integer representation of the exception code
   */
  public int getExceptionCode ()
  {
    return exceptionCode;
  }
}
