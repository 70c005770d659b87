/*
 * Renders the asset deployments report as HTML rows, one per deployment, grouped under a heading
 * for each asset id. One RowValues instance is built in the constructor and stored in the
 * inherited rowValues field. Each data row is first copied into its fields by load and then
 * written out by format, so format always shows the last row loaded. The dates given to
 * setDateRangeFilter are read by both formatFilter and formatNoData, so they must be set before
 * either runs.
 */
package com.quanevik.jsp.reports;

import com.quanevik.reports.AssetDeploymentsReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;
import com.renrevik.reports.formatting.IRowValues;

import java.util.ArrayList;
import java.util.Date;

public class AssetDeploymentsFormatter extends ReportHtmlFormatter {
	private static final String NO_DATA_MSG = "Sorry, there were no assets deployed ";

	private class RowValues implements IRowValues {
		private Integer assetId = null;
		private String assetName = null;
		private String assetVersion = null;
		private Date deploymentDate = null;
		private String projectName = null;
		private String userDisplayName = null;
	
		/**
		 * Copies each column into a field, replacing the previous row's values; a cast throws
		 * ClassCastException if the report supplies a different type. Always returns true.
		 */
		public boolean load(IDataRow row) {
			boolean res = true;		
			assetId = (Integer)row.get(AssetDeploymentsReport.ASSETID);
			assetName = (String)row.get(AssetDeploymentsReport.ASSETNAME);
			assetVersion = (String)row.get(AssetDeploymentsReport.VERSION);
			deploymentDate = (Date)row.get(AssetDeploymentsReport.DEPLOYMENTDATE);
			projectName = (String)row.get(AssetDeploymentsReport.PROJECTNAME);
			userDisplayName = (String)row.get(AssetDeploymentsReport.USERDISPLAYNAME);
			return res;
		}

		public Object getControlBreakValue() {
			return assetId;
		}

		/**
		 * Joins name and version with one space, e.g. "Logger" and "2.1" give "Logger 2.1"; a null
		 * version leaves just the name, while an empty version leaves a trailing space. assetName
		 * must be non-null, since new StringBuffer(null) throws NullPointerException.
		 */
		public String getControlBreakName() {
			StringBuffer name = new StringBuffer(assetName);
			if (assetVersion != null) {
				name.append(" ").append(assetVersion);
			}
			return name.toString();
		}

		public String format() {
			// The inherited odd flag switches between the repitem and repitemg classes; the date
			// cell is also right-aligned.
			String cellTd = ((odd) ? "<td class=\"repitem\">": "<td class=\"repitemg\">");
			String numericalCellTd = ((odd) ? "<td class=\"repitem\" align=\"right\">": "<td class=\"repitemg\" align=\"right\">");

			StringBuffer row = new StringBuffer("<tr>");
			row.append(numericalCellTd).append(formatDate(deploymentDate)).append("</td>")
				.append(cellTd).append(escapeCharacters(projectName)).append("</td>")
				.append(cellTd).append(escapeCharacters(userDisplayName)).append("</td>")
				.append("</tr>");

			return row.toString();
		}

	}

	private Date startDate = null;
	private Date endDate = null;

	public AssetDeploymentsFormatter() {
		reportName = "Asset deployments";

		columnHeaders = new ArrayList();
		columnHeaders.add(new ColumnHeaderDescriptor("Deployment date", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Project", 1));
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
		reportData.setMainIndex(AssetDeploymentsReport.ASSETKEY);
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
			// With no start date the constant's trailing space is trimmed before the period,
			// giving "Sorry, there were no assets deployed.".
			return NO_DATA_MSG.trim() + ".";
		}
		if (startDate.equals(endDate)) {
			msg.append("on ").append(formatDate(startDate));
		}
		else {
			msg.append("between ").append(formatDate(startDate)).append(" and ").append(formatDate(endDate));
		}
		msg.append(".");
		return msg.toString();
    }

}
