package com.renrevik.cmee.openapi.service.subsystem.impexp;

/**
 * The Class NameVersionConflictException.
 */
public class NameVersionConflictException
    extends Exception
{

  /** Constructs a new exception with no detail message. */
  public NameVersionConflictException()
  {
      // All four constructors only pass through to Exception. The class adds no state, so callers
      // tell it apart by its type alone.
      super();
  }

  /**
   * Constructs a new exception with the specified detail message.
   * 
   * @param message the detail message.
   */
  public NameVersionConflictException(String message)
  {
      super(message);
  }

  /**
   * Constructs a new exception with the specified cause.
   * 
   * @param cause the cause.
   */
  public NameVersionConflictException(Throwable cause)
  {
      super(cause);
  }

  /**
   * Constructs a new exception with the specified detail message and cause.
   * 
   * @param message the detail message.
   * @param cause the cause.
   */
  public NameVersionConflictException(String message, Throwable cause)
  {
      super(message, cause);
  }

}
