/*
 * Plain data holder for one log entry's submitter ID, submitted date, numeric type, type label and
 * comment text, with getters and setters that do no checks.
 */
package com.renrevik.cmee.entity.asset;

import java.util.Date;

/**
 * Holds data for both notes and reviews, told apart by type.
 */
public class LogEntry
{
	/**
	 * These are the codes for the type field. The labels below are stored separately in
	 * typeString, and no setter keeps the two in step.
	 */
	public static final int NOTES = 1;
	public static final int REVIEWS = 2;
	
	public static final String NOTES_STRING = "Note";
	public static final String REVIEWS_STRING = "Review";

	protected long submitterID;
	protected Date submittedDate;
	protected String typeString;
	protected int type;
	protected String comments;
	
	public long getSubmitterID() { return submitterID; }
	public Date getSubmittedDate() { return submittedDate; }
	public String getTypeString() { return typeString; }
	public int getType() { return type; }
	public String getComments() { return comments; }
	
	public void setSubmitterID(long l) { submitterID = l; }
	public void setSubmittedDate(Date d) { submittedDate = d; }
	public void setTypeString(String s) { typeString = s; }
	public void setType(int i) { type = i; }
	public void setComments(String s) { comments = s; }
}
