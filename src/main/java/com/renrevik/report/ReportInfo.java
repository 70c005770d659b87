package com.renrevik.report;

/**
 * A report definition: its key name, the name and description shown for it and the report
 * server it runs on. ActuateReportInfo and ExternalReportInfo add how the report is run.
 */
public class ReportInfo implements Cloneable
{
	protected String name;
	protected String displayName;
	protected String description;
	protected String mServerURL;

	public Object clone () throws CloneNotSupportedException
	{
		ReportInfo newReportInfo = new ReportInfo();

		newReportInfo.setName(name);
		newReportInfo.setDisplayName(displayName);
		newReportInfo.setDescription(description);
		newReportInfo.setServerURL(mServerURL);
		return newReportInfo;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setServerURL(String pServerURL)
	{
		mServerURL = pServerURL;
	}
}
