package com.renrevik.cmee.entity.reports;

/**
 * One entry of the report catalogue in /reports.xml: its name, the URI that runs it and whether
 * that URI opens the report's form or its result. A URI type of 0 means neither was given.
 */
public class Report
{
	public static final int REPORT_FORM = 1;
	public static final int REPORT_RESULT = 2;

	String name;
	String uri;
	int uriType = 0;

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setURI(String uri) { this.uri = uri; }
	public String getURI() { return uri; }
	public void setURIType(int uriType) { this.uriType = uriType; }
	public int getURIType() { return uriType; }
}
