package com.renrevik.cmee.entity.reports;

import java.util.List;

/**
 * A named list of SubGroup entries, the top level of the report catalogue.
 */
public class Group
{
	String name;
	List subGroups;

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setSubGroups(List subGroups) { this.subGroups = subGroups; }
	public List getSubGroups() { return subGroups; }
}
