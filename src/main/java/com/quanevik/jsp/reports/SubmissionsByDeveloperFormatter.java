/*
 * Renders the submissions-by-developer report as HTML table rows, one per developer, with six
 * counts: total submitted, pending acceptance, in process, registered, rejected and deleted. The
 * constructor sets the inherited layout fields and installs a RowValues instance. RowValues loads
 * each data row's cells and formats them as a table row. An optional date range, set through
 * setDateRangeFilter, drives both the filter cell and the wording of the no-data message.
 */
package com.quanevik.jsp.reports;

import com.quanevik.reports.SubmissionsByDeveloperReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;
import com.renrevik.reports.formatting.IRowValues;

import java.util.ArrayList;
import java.util.Date;

public class SubmissionsByDeveloperFormatter extends ReportHtmlFormatter
{

    /**
     * Ends with a space so formatNoData can append the date phrase directly; the no-date case
     * trims that space before adding the period.
     */
    private static final String NO_DATA_MSG =
        "Sorry, there were <span class=\"bold\">no assets</span> submitted ";

    private Date startDate = null;
    private Date endDate = null;
    
	private class RowValues implements IRowValues {
		
		String developerName = null;
		Integer submittedCount = null;
		Integer pendingCount = null;
		Integer inProcessCount = null;
		Integer registeredCount = null;
		Integer rejectedCount = null;
		Integer deletedCount = null;
		
		/**
		 * Copies the developer name and the six counts out of the row by their
		 * SubmissionsByDeveloperReport column positions, and returns true whenever it completes.
		 */
		public boolean load(IDataRow row) {
			boolean res = true;
			
			developerName = (String)row.get(SubmissionsByDeveloperReport.USERDISPLAYNAME);
			submittedCount = (Integer)row.get(SubmissionsByDeveloperReport.SUBMITTED);
			pendingCount = (Integer)row.get(SubmissionsByDeveloperReport.PENDING_ACCEPTANCE);
			inProcessCount = (Integer)row.get(SubmissionsByDeveloperReport.IN_PROCESS);
			registeredCount = (Integer)row.get(SubmissionsByDeveloperReport.REGISTERED);
			rejectedCount = (Integer)row.get(SubmissionsByDeveloperReport.REJECTED);
			deletedCount = (Integer)row.get(SubmissionsByDeveloperReport.DELETED);

			return res;
		}
		
		public Object getControlBreakValue() {
			return null;
		}

		public String getControlBreakName() {
			return "";
		}

		public String format() {
			// The inherited odd flag picks the style class, so alternating rows get repitem or
			// repitemg; count cells use the same class but are right-aligned.
			String cellTd = odd ? "<td class=\"repitem\">" : "<td class=\"repitemg\">";
        	String numericalCellTd = odd ? "<td class=\"repitem\" align=\"right\">" : "<td class=\"repitemg\" align=\"right\">";
			
        	StringBuffer row = new StringBuffer("<tr>");

        	// Only the name is escaped; a count is an Integer, and a null count is appended by
        	// StringBuffer as the text "null".
        	row.append(cellTd).append(escapeCharacters(developerName)).append("</td>");
        	row.append(numericalCellTd).append(submittedCount).append("</td>");
        	row.append(numericalCellTd).append(pendingCount).append("</td>");
        	row.append(numericalCellTd).append(inProcessCount).append("</td>");
        	row.append(numericalCellTd).append(registeredCount).append("</td>");
        	row.append(numericalCellTd).append(rejectedCount).append("</td>");
        	row.append(numericalCellTd).append(deletedCount).append("</td>");
        	
            row.append("</tr>");        		
			
			return row.toString();
        }
	}
    
    public SubmissionsByDeveloperFormatter()
    {   
    	reportName = "Submissions by developer";
    	
        columnHeaders = new ArrayList<ColumnHeaderDescriptor>();

        columnHeaders.add(new ColumnHeaderDescriptor("Developer", 1));
        // These headers are in the same order as the cells RowValues.format writes, so columnCount
        // below becomes 7.
        columnHeaders.add(new ColumnHeaderDescriptor("Total number of submissions", 3));
        columnHeaders.add(new ColumnHeaderDescriptor("Number pending acceptance", 3));
        columnHeaders.add(new ColumnHeaderDescriptor("Number in process", 3));
        columnHeaders.add(new ColumnHeaderDescriptor("Number registered", 3));
        columnHeaders.add(new ColumnHeaderDescriptor("Number rejected", 3));
        columnHeaders.add(new ColumnHeaderDescriptor("Number deleted", 3));
        
        columnCount = columnHeaders.size();
        
        // A flat list: no control breaks, no totals row, and headers shown once at the top.
        hasBreaks = false;
        hasTotals = false;
        showColumnHeadersOnTop = true;
    	showControlBreaks = false;
    	    	
    	rowValues = new RowValues(); 
    }

    public void setDateRangeFilter( Date startDate, Date endDate )
    {
    	this.startDate = startDate;
    	this.endDate = endDate;
    }

    /**
     * Returns a right-aligned date cell: empty when no start date is set, "Date: <day>" when start
     * equals end, otherwise "Date range: <start> - <end>".
     */
    protected String formatFilter()
    {
		StringBuffer filter = new StringBuffer("<td class=\"date\" align=\"right\">");
    	
    	if ( startDate != null )
    	{
    		if ( startDate.equals(endDate) )
    		{
    			filter.append("Date: ").append(formatDate(startDate));
    		}
    		else
    		{
    			filter.append("Date range: ").append(formatDate(startDate)).append(" - ").append(formatDate(endDate));
    		}
    	}
    	
        filter.append("</td>");
        
        return filter.toString();
    }

    protected void setReportIndex( IReportData reportData )
    {
    	// Makes the USERKEY column of the submissions report the main index of the report data.
    	reportData.setMainIndex(SubmissionsByDeveloperReport.USERKEY);
    }

    protected String formatNoData()
    {
        StringBuffer msg = new StringBuffer(NO_DATA_MSG);
        
		// Without a start date the message names no dates; otherwise it names either the single
		// day or both ends of the range.
		if ( startDate == null )
		{
			return NO_DATA_MSG.trim() + ".";
		}
		if ( startDate.equals(endDate) )
		{
			// The bold span opened here is closed by the shared "</span>." below, giving
			// "...submitted on <span class="bold">day</span>.".
			msg.append("on <span class=\"bold\">").append(formatDate(startDate));
		}
		else
		{
			msg.append("between <span class=\"bold\">").append(formatDate(startDate)).append("</span> and <span class=\"bold\">").append(formatDate(endDate));
		}

		msg.append("</span>.");
		
		return msg.toString();
    }
}
