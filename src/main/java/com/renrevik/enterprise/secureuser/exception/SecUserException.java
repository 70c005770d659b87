package com.renrevik.enterprise.secureuser.exception;

/**
 * Thrown when a user cannot be saved. The code tells the cause apart from the message text:
 * 1 the username is already in use, 2 the password is blank, 3 a field is too long.
 */
public class SecUserException extends Exception
{
  private int exceptionCode;

  public SecUserException (String message, int exceptionCode)
  {
    super (message);

    this.exceptionCode = exceptionCode;
  }

  public int getExceptionCode ()
  {
    return exceptionCode;
  }
}
