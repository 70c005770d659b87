package com.renrevik.report;

import java.util.Map;
import java.util.TreeMap;

/**
 * A named group of reports. They are held in a TreeMap by the caller's key, so they iterate in key
 * order unless setReports swaps in another map. A repeated key replaces the earlier report.
 */
public class ReportSection {
	protected String name;
	protected String summary;
	protected String description;
	protected Map reports = new TreeMap();

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the reports.
	 * 
	 * @return Map
	 */
	public Map getReports() {
		return reports;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the reports.
	 * 
	 * @param reports
	 *            The reports to set
	 */
	public void setReports(Map reports) {
		this.reports = reports;
	}
	
	public void addReport(String pKey, ReportInfo report) {
		reports.put(pKey, report);
	}

	public String getDescription() {
		return description;
	}

	public String getSummary() {
		return summary;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
