/*
 * Renders the asset rejections report as HTML, grouping rows under one heading per asset id. The
 * single RowValues instance takes each row through load and writes the reason, date and developer
 * cells in format. The main index is the rejection key, while the control break value is the asset
 * id. The dates set through setDateRangeFilter shape both the filter cell and the no-data message.
 */
package com.quanevik.jsp.reports;

import com.quanevik.reports.AssetRejectionsReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;
import com.renrevik.reports.formatting.IRowValues;

import java.util.ArrayList;
import java.util.Date;

public class AssetRejectionsFormatter extends ReportHtmlFormatter {
	private static final String NO_DATA_MSG = "Sorry, there were <span class=\"bold\">no assets</span> rejected ";
	private static final String OTHER = "Other";

	private class RowValues implements IRowValues {
		Integer		assetId = null;
		String			assetName = null;
		String			assetVersion = null;
		String			assetTypeName = null;
		Date			rejectionDate = null;
		String			rejectionReason = null;
		String			comments = null;
		String			userDisplayName = null;
		
		public boolean load(IDataRow row) {
			boolean res = true;		
			assetId = (Integer)row.get(AssetRejectionsReport.ASSETID);
			assetName = (String)row.get(AssetRejectionsReport.ASSETNAME);
			assetVersion = (String)row.get(AssetRejectionsReport.VERSION);
			assetTypeName = (String)row.get(AssetRejectionsReport.ASSETTYPENAME);
			rejectionDate = (Date)row.get(AssetRejectionsReport.REJECTIONDATE);
			rejectionReason = (String)row.get(AssetRejectionsReport.REJECTIONREASON);
			comments = (String)row.get(AssetRejectionsReport.COMMENTS);
			userDisplayName = (String)row.get(AssetRejectionsReport.USERDISPLAYNAME);
			return res;
		}

		public Object getControlBreakValue() {
			return assetId;
		}

		public String getControlBreakName() {
			// The heading is the name, then the version in parentheses when it is non-empty, then
			// a space and the type name.
			StringBuffer name = new StringBuffer(assetName);
			if (assetVersion != null && assetVersion.length() > 0) {
				name.append(" (").append(assetVersion).append(')');
			}
			name.append(' ').append(assetTypeName);
			return name.toString();
		}

		public String format() {
			// The inherited odd flag picks the row class; the date cell is right-aligned.
			String cellTd = ((odd) ? "<td class=\"repitem\">": "<td class=\"repitemg\">");
			String numericalCellTd = ((odd) ? "<td class=\"repitem\" align=\"right\">": "<td class=\"repitemg\" align=\"right\">");

			StringBuffer row = new StringBuffer("<tr>");
			// rejectionReason must be non-null, because equalsIgnoreCase is called on it next.
			row.append(cellTd).append(escapeCharacters(rejectionReason));
			// Comments are shown only for the reason "Other", matched without regard to case, and
			// only when they are non-empty; e.g. "other" with the comment "too slow" renders as
			// "other: too slow", while any other reason hides its comment.
			if (rejectionReason.equalsIgnoreCase(OTHER) && comments != null && comments.length() > 0) {
				row.append(": ").append(escapeCharacters(comments));
			}
			row.append("</td>").append(numericalCellTd).append(formatDate(rejectionDate)).append("</td>")
				.append(cellTd).append(escapeCharacters(userDisplayName)).append("</td>")
				.append("</tr>");

			return row.toString();
		}
	}

	private Date startDate = null;
	private Date endDate = null;

	public AssetRejectionsFormatter() {
		reportName = "Asset rejections";

		columnHeaders = new ArrayList();
		columnHeaders.add(new ColumnHeaderDescriptor("Rejection reason", 1));
		columnHeaders.add(new ColumnHeaderDescriptor("Rejection date", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Developer", 1));
		columnCount = columnHeaders.size();
		hasBreaks = true;
		hasTotals = false;
		showColumnHeadersOnTop = false;
		showControlBreaks = true;

		rowValues = new RowValues();
	}

	public void setDateRangeFilter(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;	
	}

	protected void setReportIndex(IReportData reportData) {
		// Uses the rejection key as the main index, whereas the asset id is only used as the break
		// value.
		reportData.setMainIndex(AssetRejectionsReport.REJECTIONKEY);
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

    /**
     * A null startDate leaves the date out of the message.
     */
    protected String formatNoData() {
		StringBuffer msg = new StringBuffer(NO_DATA_MSG);
		if (startDate == null) {
			// Drops the constant's trailing space; the bold span closes earlier in the text, so
			// the message ends "rejected.".
			msg.setLength(msg.length() - 1);
		}
		else if (startDate.equals(endDate)) {
			msg.append("on ").append(formatDate(startDate));
		}
		else {
			msg.append("between ").append(formatDate(startDate)).append(" and ").append(formatDate(endDate));
		}
		msg.append(".");
		return msg.toString();
    }

}
