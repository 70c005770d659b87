package com.renrevik.report;

/**
 * Report description for a report reached through an external link.
 */
public class ExternalReportInfo extends ReportInfo implements Cloneable
{
	protected String externalLink;

	/**
	 * Get method for externalLink
	 * @return The externalLink
	 */
	public String getExternalLink ( )
	{
		return externalLink;
	}

	public void setExternalLink(String externalLink)
	{
		this.externalLink = externalLink;
	}

	public Object clone() throws CloneNotSupportedException
	{
		ExternalReportInfo newReportInfo = new ExternalReportInfo();

		newReportInfo.setName(name);
		newReportInfo.setDescription(description);
		newReportInfo.setDisplayName(displayName);
		newReportInfo.setExternalLink(externalLink);
		return newReportInfo;
	}
}
