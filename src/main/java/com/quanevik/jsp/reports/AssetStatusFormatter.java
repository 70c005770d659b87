/*
 * Renders the asset status report as one HTML row per registered asset, listing name with version,
 * type, registration date, the developer who registered it and a status word. There are no control
 * breaks: both break methods return null and hasBreaks is false. load fills the single RowValues
 * instance, and format turns the numeric activeStatus into text. The date range from
 * setDateRangeFilter appears in the filter cell and, in bold, in the empty-report message.
 */
package com.quanevik.jsp.reports;

import com.quanevik.reports.AssetStatusReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;
import com.renrevik.reports.formatting.IRowValues;

import java.util.ArrayList;
import java.util.Date;

public class AssetStatusFormatter extends ReportHtmlFormatter {
	private static final String NO_DATA_MSG = "Sorry, there were <span class=\"bold\">no assets</span> submitted ";
	/**
	 * Status codes read from the ACTIVESTATUS column and matched by the switch in format.
	 */
	private static final int ACTIVE = 0;
	private static final int INACTIVE = 10;
	private static final int RETIRED = 20;
	private static final int DELETED = 30;

	private class RowValues implements IRowValues {
		private String	assetTypeName = null;
		private String	assetName = null;
		private String	assetVersion = null;
		private Date		registeredDate = null;
		private Integer	activeStatus = null;
		private String	developerName = null;
	
		public boolean load(IDataRow row) {
			boolean res = true;		
			assetTypeName = (String)row.get(AssetStatusReport.ASSETTYPENAME);
			assetName = (String)row.get(AssetStatusReport.ASSETNAME);
			assetVersion = (String)row.get(AssetStatusReport.VERSION);
			registeredDate = (Date)row.get(AssetStatusReport.REGISTEREDDATE);
			activeStatus = (Integer)row.get(AssetStatusReport.ACTIVESTATUS);
			developerName = (String)row.get(AssetStatusReport.USERDISPLAYNAME);
			return res;
		}

		public Object getControlBreakValue() {
			return null;
		}

		public String getControlBreakName() {
			return null;
		}

		public String format() {
			String cellTd = ((odd) ? "<td class=\"repitem\">": "<td class=\"repitemg\">");
			String numericalCellTd = ((odd) ? "<td class=\"repitem\" align=\"right\">": "<td class=\"repitemg\" align=\"right\">");

			StringBuffer row = new StringBuffer("<tr>");
			row.append(cellTd).append(escapeCharacters(assetName));
			// The version is appended in parentheses only when non-empty, e.g. "Parser" and "3.0"
			// give "Parser (3.0)".
			if (assetVersion != null && assetVersion.length() > 0) {
				row.append(" (").append(escapeCharacters(assetVersion)).append(')');
			}
			row.append("</td>").append(cellTd).append(escapeCharacters(assetTypeName)).append("</td>")
				.append(numericalCellTd).append(formatDate(registeredDate)).append("</td>")
				.append(cellTd).append(escapeCharacters(developerName)).append("</td>");

			// The status cell is opened before the switch and closed after it, so each branch only
			// writes the word.
			row.append(cellTd);
			// activeStatus must be non-null because it is unboxed here; any code other than 10, 20
			// or 30 falls through to "Active", so a value such as 5 shows as Active.
			switch (activeStatus.intValue()) {
				case DELETED:
					row.append("Deleted");
					break;
				case RETIRED:
					row.append("Retired");
					break;
				case INACTIVE:
					row.append("Inactive");
					break;
				case ACTIVE:
				default:
					row.append("Active");
			}
			row.append("</td>").append("</tr>");

			return row.toString();
		}
	}

	private Date startDate = null;
	private Date endDate = null;

	public AssetStatusFormatter() {
		reportName = "Asset status";

		columnHeaders = new ArrayList();
		columnHeaders.add(new ColumnHeaderDescriptor("Name", 1));
		columnHeaders.add(new ColumnHeaderDescriptor("Asset type", 1));
		columnHeaders.add(new ColumnHeaderDescriptor("Date registered", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Registered by", 1));
		columnHeaders.add(new ColumnHeaderDescriptor("Status", 1));
		columnCount = columnHeaders.size();
		hasBreaks = false;
		hasTotals = false;
		showColumnHeadersOnTop = true;
		showControlBreaks = false;

		rowValues = new RowValues();
	}

	public void setDateRangeFilter(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;	
	}

	protected String formatFilter() {
		StringBuffer filter = new StringBuffer("<td class=\"date\" align=\"right\">");
		if (startDate != null) {
			if (startDate.equals(endDate)) {
				filter.append("Date: ").append(formatDate(startDate));
			}
			else {
				filter.append("Date range: ").append(formatDate(startDate)).append(" - ").append(formatDate(endDate));
			}
		}
		filter.append("</td>");
		return filter.toString();
	}

	protected void setReportIndex(IReportData reportData) {
		reportData.setMainIndex(AssetStatusReport.REGISTEREDASSETKEY);
	}

    /**
     * A null startDate leaves the date out of the message.
     */
    protected String formatNoData() {
		StringBuffer msg = new StringBuffer(NO_DATA_MSG);
		if (startDate == null) {
			// With no start date the trailing space is trimmed and no span is opened, so no
			// closing tag is needed.
			return NO_DATA_MSG.trim() + ".";
		}
		if (startDate.equals(endDate)) {
			// Both branches leave a bold span open around the last date; the closing tag is
			// appended once, after the branches.
			msg.append("on <span class=\"bold\">").append(formatDate(startDate));
		}
		else {
			msg.append("between <span class=\"bold\">").append(formatDate(startDate)).append("</span> and <span class=\"bold\">").append(formatDate(endDate));
		}
		msg.append("</span>.");
		return msg.toString();
    }

}
