/*
 * Holds one usage record (date, project name, extracting user and reason) and orders records by a
 * caller-chosen sequence of sort keys. compareTo walks the keys in order until one differs.
 * Without keys it falls back to newest date first, then project name, then user display name.
 */
package com.renrevik.cmee.entity.enterprisetab;

import com.renrevik.cmee.secureuser.CMEESecUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class UsageItem implements Comparable {
	
    Date date;
    String projectName;
    CMEESecUser extractor;
    String reason;
    /**
     * Holds Integer key constants from below, applied in list order.
     */
    private List sortBy;
    
    public static final int USERNAME = 0; 
    public static final int PROJECTNAME = 1;
    public static final int DATE = 2;
    public static final int REASON = 3;
    
	public UsageItem(Date date, String projectName, CMEESecUser extractor, String reason, List sortBy) {
		this.date = date; this.projectName = projectName; this.extractor = extractor; this.reason = reason;
		this.sortBy = sortBy;
	}

	public Date getDate() {
		return date;
	}

	public String getProjectName() {
		return projectName;
	}

	public CMEESecUser getExtractor() {
		return extractor;
	}

	public String getReason() {
		return reason;
	}
	
	public void setSortBy(List orderBy) {
		this.sortBy = orderBy;
	}
	
	public int compareTo(Object o) {
		// An empty list is filled in place, so a list shared by several items gains the three
		// default keys on the first comparison.
		if (sortBy==null||sortBy.size()==0) {
			if (sortBy==null) {
				sortBy = new ArrayList();
			}
			sortBy.add(new Integer(DATE)); sortBy.add(new Integer(PROJECTNAME)); sortBy.add(new Integer(USERNAME));
		}
		int ret = 0; 
		Iterator sortByIter = sortBy.iterator();
		// Stops at the first key that separates the two items. An unknown key leaves ret at 0, and
		// the next key is tried.
		while (sortByIter.hasNext() && ret==0) {
			switch (((Integer)(sortByIter.next())).intValue()) {
			case USERNAME: ret=extractor.getDisplayName().toLowerCase().compareTo(((UsageItem)o).getExtractor().getDisplayName().toLowerCase());
			break;
			case PROJECTNAME: ret = projectName.toLowerCase().compareTo(((UsageItem)o).getProjectName().toLowerCase());
			break;
			// Negated so later dates sort first. For example, a March item compared with a January
			// item gives -1 and is placed before it.
			case DATE: ret = (date.compareTo(((UsageItem)o).getDate())) * -1;
			break;
			case REASON: ret = reason.toLowerCase().compareTo(((UsageItem)o).getReason().toLowerCase());
			break;
			}
		}
		return ret;
	}
	

}
