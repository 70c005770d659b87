/*
 * Contract for an application record: ID, short name and display name, each readable and settable.
 */
package com.renrevik.enterprise.license;

public interface IApplication
{

	//Getters
	public long		getID();
	public String	getShortname();
	public String	getDisplayname();


	//Setters
	public void	setID(long pID);
	public void setShortname(String pShortname);
	public void setDisplayname(String pDisplayname);

}
