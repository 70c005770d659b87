/*
 * Plain data holder for an application record: a numeric ID plus short and display names, with
 * getters and setters and no validation or persistence of its own.
 */
package com.renrevik.enterprise.license;

public class Application implements IApplication
{
	private long	id;
	private String	shortname;
	private String	displayname;

	//Getters
	public long getID()
	{
		return id;
	}

	public String getShortname()
	{
		return shortname;
	}

	public String getDisplayname()
	{
		return displayname;
	}

	//Setters
	public void	setID(long pID)
	{
		id = pID;
	}

	public void setShortname(String pShortname)
	{
		shortname = pShortname;
	}

	public void setDisplayname(String pDisplayname)
	{
		displayname = pDisplayname;
	}
}
