package com.renrevik.geneva.rbac.base;

public class CloneSourceIsNullException extends RuntimeException
{
	/**
	 * Constructor for CloneSourceIsNullException
	 */
	public CloneSourceIsNullException()
	{
		super();
	}

	/**
	 * Constructor for CloneSourceIsNullException
	 * 
	 * @param pMsg
	 */
	public CloneSourceIsNullException(String pMsg)
	{
		super(pMsg);
	}
}
