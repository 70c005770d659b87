package com.oracle.artifact.retrieve;

import java.util.Collection;
import java.util.Iterator;

/**
 * Class for hash codes
 * 
 */
public final class ObjectUtil
{
    //===========================================================================
    // CONSTANTS
    //===========================================================================
    
    // In order to minimize collisions when hashing over a set of items that
    // have equal hash codes in the same bucket, it is generally a good idea
    // to always use a prime value when creating a hash code.  This array
    // contains twenty prime values, all greater than or equal to 11, which
    // the method hashCodeWithNull depends upon.
    static final int[] PRIMES = new int[] { 11, 13, 17, 19, 23,
                                            29, 37, 41, 43, 47,
                                            53, 59, 61, 67, 71,
                                            73, 79, 83, 89, 97 };

    //===========================================================================
    // CONSTRUCTORS
    //===========================================================================
    
    //==========================================
    // Disallowed Constructor Declarations
    //==========================================
    private ObjectUtil()
    {
    }
    
    //===========================================================================
    // PUBLIC METHODS
    //===========================================================================

    /**
     * Compares two objects for equality, where either one or both of the 
     * objects may be null.
     * 
     * @param obj1 - A reference, which may or may not be null.
     * @param obj2 - A reference, which may or may not be null.
     * @return boolean - True if either both refs are null, or if they both
     *         compare using the equals method. Otherwise, false.
     */
    public static boolean equalsWithNull( Object obj1, Object obj2 )
    {
        // obj1.equals decides when both are non-null, so the result follows obj1's equals.
        if( obj1 == null )
        {
            if( obj2 == null )
            {
                return true;
            }
            return false;
        }
        if( obj2 == null )
        {
            return false;
        }
        return obj1.equals( obj2 );
    }

    /**
     * Compute a hash code out of the given arguments.  This method is
     * useful when generating hash codes out of a series of elements, some of 
     * which might be null.
     * 
     * @param args one or more argument values to be used to compute the 
     *        returned hash code.  This argument must not be null.
     * 
     * @return a hash code computed from the given values, or 1 if none.
     * 
     * @throws IllegalArgumentException if the args parameter is null.
     *         Note that if args is an array of size zero, a bona fide hash
     *         code is returned (i.e. 1, the initializer value).  For a null
     *         element, a specific value is used which is computed based upon
     *         the index of the element and the {@link #PRIMES} array.
     */
    public static int hashCodeWithNull(Object... args)
    {
    	if (args == null)
    	{
    		// A literal null argument is taken by Java as the array itself and lands here. A null
    		// variable of type Object becomes a one-element array and is hashed normally.
    		throw new IllegalArgumentException("Cannot compute hashcode from null args array.");
    	}
    	
    	// hashCodeWithNull("a", null): 1*31 + 97 = 128, then 128*31 + PRIMES[1] = 3968 + 13 =
    	// 3981. The int arithmetic wraps silently on overflow.
    	int hash = 1;
    	int delta = 31;
    	
    	for (int i = 0; i < args.length; i++)
    	{
    		if (args[i] == null)
    		{
    			// A null's contribution depends on its position modulo 20, so nulls at index 0 and
    			// 20 add the same prime.
    			hash = hash*delta + PRIMES[i%PRIMES.length];
    		}
    		else if (args[i] instanceof Collection<?>)
    		{
    			Collection<?> c = (Collection<?>)args[i];
    			// Collection elements are folded in in iteration order, and an empty collection
    			// adds nothing, so it hashes the same as leaving the argument out.
    			for (Iterator<?> iter = c.iterator(); iter.hasNext(); )
    			{
    				Object o = iter.next();
    				hash = hash*delta + (o == null ? PRIMES[i%PRIMES.length] : o.hashCode());
    			}
    		}
    		else
    		{
    			hash = hash*delta + args[i].hashCode();
    		}
    	}
    	
    	return hash;
    }


    /**
     * Cast an Object to any type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T unsafeCast(Object x)
    {
    	// The cast is not checked here; a wrong type shows up as a ClassCastException where the
    	// caller uses the result.
    	return (T)x;
    }
}
