package com.quanevik.jsp.reports;

import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;
import com.renrevik.reports.formatting.IRowValues;
import com.renrevik.reports.formatting.ITotals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * HTML formatting utility class.
 */
public abstract class ReportHtmlFormatter {
	protected static final String REPORT_TABLE = "<table border=\"0\" cellspacing=\"0\" cellpadding=\"5\" width=\"100%\">";
	protected static final String TABLE_CLOSE = "</table>";
	protected static final String TR = "<tr>";
	protected static final String TR_CLOSE = "</tr>";
	protected static final String ODD_ITEM_TD = "<td class=\"repitem\">";
	protected static final String EVEN_ITEM_TD = "<td class=\"repitemg\">";
	protected static final String ODD_NUMBER_TD = "<td class=\"repitem\" align=\"right\">";
	protected static final String EVEN_NUMBER_TD = "<td class=\"repitemg\" align=\"right\">";
	protected static final String TOTAL_TD = "<td class=\"result\" align=\"right\">";
	protected static final String FILTER_TD = "<td class=\"date\" align=\"right\">";
	protected static final String TD_CLOSE = "</td>";
	protected static final String NBSP = "&nbsp;";
	protected static final String BR = "<br>";
	protected static final String MSG_PROLOGUE = "<p>";
	protected static final String TITLE_TD = "<td class=\"reptitle\">";
	protected static final String CONTROL_BREAK_TD_1 = "<td class=\"name\"";
	protected static final String CONTROL_BREAK_TD_2 = ">";
	protected static final String HEADERS_TD_1 = "<td class=\"field\" align=\"";
	protected static final String HEADERS_TD_2 = "\">";

	protected static final String DATE_PATTERN = "d MMM yyyy";

	protected String errorMessage = "There has been an error processing your request";
	protected String reportName = null;
	protected List columnHeaders = null;
	protected int columnCount = 0;
	protected boolean hasBreaks = false;
	protected boolean hasTotals = false;
	protected boolean showColumnHeadersOnTop = true;
	protected boolean showControlBreaks = false;
	protected boolean showTotalsOnly = false;
	protected IRowValues rowValues = null;
	protected ITotals totals = null;

	/**
	 * The odd flag is shared with subclass row formatting. True selects the repitem style and
	 * false selects repitemg.
	 */
	protected boolean odd = true;

	/**
	* @return report name
	*/
	public String getName() {
		return reportName;
	}

	/**
	* Used to format the whole report
	*
	* @param reportData The data source for this report
	* @return Document fragment
	*/
	public String format(IReportData reportData) {
		StringBuffer out = new StringBuffer();

		// Totals are required only when hasTotals is set.
		if (!reportData.isSuccessful() || rowValues == null || (totals == null && hasTotals)) {
			out.append(MSG_PROLOGUE).append(escapeCharacters(errorMessage));
		}
		else {
			if (!reportData.isEmpty()) {
				// Subclasses select their data index here, before any rows are read.
				setReportIndex(reportData);
				out.append(formatTitle()).
					append(formatData(reportData));
			}
			else {
				out.append(MSG_PROLOGUE).append(formatNoData());
			}
		}

		return out.toString();
	}

	/**
	* Used to format the report title
	*
	* @return Document fragment
	*/
	protected String formatTitle() {
		StringBuffer title = new StringBuffer(REPORT_TABLE);

		title.append(TR).
			  append(formatName()).
			  append(formatFilter()).
			  append(TR_CLOSE).
			  append(formatNote()).
			  append(TABLE_CLOSE);

		return title.toString();
	}

	/**
	* Used to format the report name
	*
	* @return Document fragment
	*/
	protected String formatName() {
		StringBuffer name = new StringBuffer(TITLE_TD);
		name.append(escapeCharacters(getName())).
			 append(TD_CLOSE);

		return name.toString();
	}

	/**
	* Used to format the main section of the report
	*
	* @param reportData The data source for this report
	* @return Document fragment
	*/
	protected String formatData(IReportData reportData) {
		StringBuffer data = new StringBuffer(REPORT_TABLE);

		if (showColumnHeadersOnTop) {
			data.append(formatColumnHeaders());
		}

		odd = true;
		Object curControlBreakValue = null;

		Object controlBreakValue = null;

		Iterator iterator = reportData.getRowIterator();
		while(iterator.hasNext()) {
			rowValues.load((IDataRow)iterator.next());

			// check for a control break condition
			if (hasBreaks) {
				controlBreakValue = rowValues.getControlBreakValue();
				// With hasBreaks set, the break value must not be null, and rows with equal values
				// must be adjacent. Otherwise a group is split and its totals are written twice.
				if (!controlBreakValue.equals(curControlBreakValue)) {
					// The previous group's totals are written before the new group's break row. A
					// null current value means this is the first group, so there is nothing to
					// write yet.
					if (hasTotals && curControlBreakValue != null) {
						data.append(totals.format());
						totals.reset();

						// In totals-only mode, shading alternates per totals row. Otherwise each
						// group restarts at odd and alternates per detail row.
						if (showTotalsOnly) {
							odd = !odd;
						}
					}

					curControlBreakValue = controlBreakValue;

					if (showControlBreaks) {
						data.append(formatControlBreak());
					}

					if (!showTotalsOnly) {
						odd = true;
					}
				}
			}

			if (hasTotals) {
				totals.update(rowValues);
			}

			if (!showTotalsOnly) {
				data.append(rowValues.format());
				odd = !odd;
			}
		}


		// The last group has no following break, so its totals are written here.
		if (hasTotals && (!hasBreaks || curControlBreakValue != null)) {
			data.append(totals.format());
		}

		data.append(TABLE_CLOSE);

		return data.toString();
	}

	/**
	* @return control break row followed by the column headers
	*/
	protected String formatControlBreak() {
	    StringBuffer controlBreak = new StringBuffer(TR);

		// first append the control break value
	    controlBreak.append(CONTROL_BREAK_TD_1);
	    // A colspan is added only when there is more than one column, so the break cell spans the
	    // whole table.
	    if (columnCount > 1) {
	    	controlBreak.append(" colspan=\"").
	    				 append(columnCount).
						 append("\"");
	    }
	    controlBreak.append(CONTROL_BREAK_TD_2).
			    	 append(escapeCharacters(rowValues.getControlBreakName())).
	    			 append(TD_CLOSE).
	    			 append(TR_CLOSE);

		// then repeat the column headers
		controlBreak.append(formatColumnHeaders());

		return controlBreak.toString();
	}

	/**
	* @return column headers
	*/
	protected String formatColumnHeaders() {
		StringBuffer headers = new StringBuffer(TR);

		Iterator iterator = columnHeaders.iterator();
		while(iterator.hasNext()) {
			ColumnHeaderDescriptor desc = (ColumnHeaderDescriptor)iterator.next();

			headers.append(HEADERS_TD_1);
			// 1 means left, 3 right and 32 center. Any other value leaves the align attribute
			// empty.
			switch(desc.getAlignment()) {
				case 1:
					headers.append("left");
					break;
				case 32:
					headers.append("center");
					break;
				case 3:
					headers.append("right");
					break;
				default:
			}

			headers.append(HEADERS_TD_2).
					append(escapeCharacters(desc.getName())).
					append(TD_CLOSE);
		}

		headers.append(TR_CLOSE);

		return headers.toString();
	}

	/**
	* Used to format the report "no data" message
	*
	* @return Document fragment
	*/
	protected abstract String formatNoData();

	/**
	* Used to format the report filter section
	*
	* @return Document fragment
	*/
	protected abstract String formatFilter();

	/**
	* Used to format the report note
	*
	* @return Document fragment
	*/
	protected String formatNote() {
		return "";
	}

	/**
	* Used to set the report data index
	*
	* @param reportData The data source for this report
	*/
	protected void setReportIndex(IReportData reportData) {
	}

	/**
	 * Escape characters so that they look right in HTML.
	 *
	 *
	 * @param s the string to scan
	 * @return the string with stuff escaped
	 */

	protected String escapeCharacters(String s) {
	    boolean escaped = false;
		// A null input comes back as null.
		if (s == null) {
			return s;
		}
	    StringBuffer buf = new StringBuffer();
	    String gotchas = "&<>";
		int escapedPos = 0;

	    for (int pos = 0; pos < s.length(); pos++) {
	        int newPos = pos;
	        char c = s.charAt(newPos);
	        // This scans forward from pos to the next '&', '<' or '>'. For example, "a<b" becomes
	        // "a&lt;b".
	        while (gotchas.indexOf(c) < 0 && newPos < s.length()) {
	            newPos++;
	            if (newPos < s.length())
	                c = s.charAt(newPos);
	        }
	        if (newPos < s.length()) {
	            if (newPos > 0)
	                buf.append(s.substring(pos, newPos));
	            if (c == '&') {
	                buf.append("&amp;");
	            } else if (c == '<') {
	                buf.append("&lt;");
	            } else if (c == '>') {
	                buf.append("&gt;");
	            } else {
	                buf.append("&#").append((int) c).append(';');
	            }
	            escaped = true;
				escapedPos = pos = newPos;
	        }
	    }

	    // Text after the last escaped character is appended here, once. If nothing was escaped,
	    // the input itself is returned.
	    if (escaped) {
			if (escapedPos < s.length() - 1) {
	           	buf.append(s.substring(escapedPos + 1));
			}

			return buf.toString();
	    }

	    return s;
	}

	/**
	* Convert a date into a string representation
	*
	* @param date Date value
	* @return string representation of the date
	*/
	protected String formatDate(Date date) {
		String s = "";

		if (date != null) {
			// A new formatter is created on each call because SimpleDateFormat is not thread-safe.
			// A null date gives an empty string.
			SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
			s = format.format(date);
		}

		return s;
	}

	/**
	* Format a percentage
	*
	* @param n a positive integer specifying the linear value
	*			Negative numbers are treated as zeroes.
	*			If <i>n</i> is 0 or negative, this method returns "0%"
	* @param total another positive integer specifying the base
	*			if it is negative, this method returns "N/A".
	* @return formatted percentage
	*/
	protected String formatPercent(int n, int total) {
		StringBuffer percent = new StringBuffer();

		if (n <= 0) {
			percent.append("0%");
		}
		else if (total < 0) {
			percent.append("N/A");
		}
		else if (n > total) {
			percent.append("100%**");
		}
		else {
			// Integer division truncates, so 1 of 3 gives 33%. A total of 0 with n above 0 takes
			// the n > total branch, so there is no division by zero.
			percent.append((n * 100) / total).append("%");
		}

		return percent.toString();
	}
}
