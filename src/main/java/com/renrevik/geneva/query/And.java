package com.renrevik.geneva.query;

/**
 * An "and" grouping for {@link SearchTermGroup}s
 */
public class And extends SearchTermGroup
{
	/**
	 * Default constructor.
	 */
	public And()
	{
		// Calls the base setter directly, because this class's override never stores a value.
		super.setQualifier("and");
	}
	
	/**
	 * This method will always be "and".  This method will throw an exception if you try to set the operator on an And search term.
	 */
	public void setQualifier(String operator)
	{
		// Null, empty or "and" are accepted and leave the qualifier unchanged. Any other value
		// throws.
		if (operator != null && !operator.equals("") && !operator.equals("and"))
		{
			throw new RuntimeException("Can't change the operator on an And Criteria object.  It is always AND.");
		}
	}
}
