package com.renrevik.geneva.query;

/**
 * An "or" grouping for {@link SearchTermGroup}s
 */
public class Or extends SearchTermGroup
{
	/**
	 * Default constructor.
	 */
	public Or()
	{
		// Calls the base setter directly, because this class's override never stores a value.
		super.setQualifier("or");
	}
	
	/**
	 * This method will always be "or".  This method will throw an exception if you try to set the operator on an Or search term.
	 */
	public void setQualifier(String operator)
	{
		// Null, empty or "or" are accepted and leave the qualifier unchanged. Any other value
		// throws.
		if (operator != null && !operator.equals("") && !operator.equals("or"))
		{
			throw new RuntimeException("Can't change the operator on an Or Criteria object.  It is always OR.");
		}
	}
}
