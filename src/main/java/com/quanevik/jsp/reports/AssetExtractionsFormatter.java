/*
 * Renders the asset usages report as HTML, grouping usage rows by asset id under a heading of
 * name, version and type. A single RowValues instance, set up in the constructor, is filled by
 * load and then written out by format for each row as date, project, developer and status cells.
 * The dates passed to setDateRangeFilter decide both the filter cell and the wording of the
 * empty-report message.
 */
package com.quanevik.jsp.reports;

import com.quanevik.reports.AssetExtractionsReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;
import com.renrevik.reports.formatting.IRowValues;

import java.util.ArrayList;
import java.util.Date;

public class AssetExtractionsFormatter extends ReportHtmlFormatter {
	private static final String NO_DATA_MSG = "Sorry, there were no assets used ";

	private class RowValues implements IRowValues {
		Integer		assetId = null;
		String			assetName = null;
		String			assetVersion = null;
		Integer		assetTypeId = null;
		String			assetTypeName = null;
		Date			extractionDate = null;
		String			extractionStatus = null;
		String			projectName = null;
		String			userDisplayName = null;
		
		/**
		 * Overwrites every field from the row so that nothing from the previous row remains;
		 * always returns true.
		 */
		public boolean load(IDataRow row) {
			boolean res = true;		
			assetId = (Integer)row.get(AssetExtractionsReport.ASSETID);
			assetName = (String)row.get(AssetExtractionsReport.ASSETNAME);
			assetVersion = (String)row.get(AssetExtractionsReport.VERSION);
			assetTypeId = (Integer)row.get(AssetExtractionsReport.ASSETTYPEID);
			assetTypeName = (String)row.get(AssetExtractionsReport.ASSETTYPENAME);
			extractionDate = (Date)row.get(AssetExtractionsReport.EXTRACTIONDATE);
			extractionStatus = (String)row.get(AssetExtractionsReport.STATUS);
			projectName = (String)row.get(AssetExtractionsReport.PROJECTNAME);
			userDisplayName = (String)row.get(AssetExtractionsReport.USERDISPLAYNAME);
			return res;
		}

		public Object getControlBreakValue() {
			return assetId;
		}

		/**
		 * Heading example: name "Logger", version "1.2" and type "Library" give "Logger (1.2)
		 * Library"; a null or empty version drops the parenthesised part. A null type name is
		 * appended as the text "null", which is what StringBuffer does with null.
		 */
		public String getControlBreakName() {
			StringBuffer name = new StringBuffer(assetName);
			if (assetVersion != null && assetVersion.length() > 0) {
				name.append(" (").append(assetVersion).append(')');
			}
			name.append(' ').append(assetTypeName);
			return name.toString();
		}

		public String format() {
			// The inherited odd flag picks the row class; cells holding dates also get right
			// alignment.
			String cellTd = ((odd) ? "<td class=\"repitem\">": "<td class=\"repitemg\">");
			String numericalCellTd = ((odd) ? "<td class=\"repitem\" align=\"right\">": "<td class=\"repitemg\" align=\"right\">");

			StringBuffer row = new StringBuffer("<tr>");
			row.append(numericalCellTd).append(formatDate(extractionDate)).append("</td>")
				.append(cellTd).append(escapeCharacters(projectName)).append("</td>")
				.append(cellTd).append(escapeCharacters(userDisplayName)).append("</td>")
				.append(cellTd).append(escapeCharacters(extractionStatus)).append("</td>")
				.append("</tr>");

			return row.toString();
		}
	}

	private Date startDate = null;
	private Date endDate = null;

	public void setDateRangeFilter(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;	
	}

	protected void setReportIndex(IReportData reportData) {
		reportData.setMainIndex(AssetExtractionsReport.ASSETKEY);
	}

	/**
	 * Four headers, so columnCount is 4; breaks are turned on and column headers are not placed on
	 * top.
	 */
	public AssetExtractionsFormatter() {
		reportName = "Asset Usages";

		columnHeaders = new ArrayList();
		columnHeaders.add(new ColumnHeaderDescriptor("Usage date", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Project", 1));
		columnHeaders.add(new ColumnHeaderDescriptor("Developer", 1));
		columnHeaders.add(new ColumnHeaderDescriptor("Usage status", 1));
		columnCount = columnHeaders.size();
		hasBreaks = true;
		hasTotals = false;
		showColumnHeadersOnTop = false;
		showControlBreaks = true;

		rowValues = new RowValues();
	}

	protected String formatFilter() {
		StringBuffer filter = new StringBuffer("<td class=\"date\" align=\"right\">");
		// Without a start date the cell stays empty; equal start and end dates collapse to one
		// date, otherwise both ends are shown.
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
     * A null startDate gives the message without any date.
     */
    protected String formatNoData() {
		StringBuffer msg = new StringBuffer(NO_DATA_MSG);
		if (startDate == null) {
			// Cuts the constant's trailing space so that the period appended below follows "used"
			// directly.
			msg.setLength(NO_DATA_MSG.length() - 1);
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
