package com.renrevik.geneva.rbac.base;

/**
 * Thrown when an attempt at a non-cloned object is made to
 * commit.  Commits are only allowed for cloned objects.
 *
 */
public class NotCloneException extends RuntimeException
{
    /**
     * Creates a NotCloneException with no message.
     */
    public NotCloneException() 
    {
        // Carries no message; the exception type alone identifies the failure.
        super();
    }
}
