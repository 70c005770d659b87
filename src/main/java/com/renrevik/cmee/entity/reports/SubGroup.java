/*
 * Holds one sub-group of the report catalogue: a name, a description and its list of reports, each
 * stored as set and handed back unchanged by plain accessors.
 */
package com.renrevik.cmee.entity.reports;

import java.util.List;

/**
 * A described list of Report entries inside a Group.
 */
public class SubGroup
{
	String name;
	String description;
	/**
	 * Untyped list, so nothing checks its elements; null until setReports runs.
	 */
	List reports;

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setDescription(String description) { this.description = description; }
	public String getDescription() { return description; }
	public void setReports(List reports) { this.reports = reports; }
	public List getReports() { return reports; }
}
