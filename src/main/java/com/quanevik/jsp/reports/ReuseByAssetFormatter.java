/*
 * Renders the reuse-by-asset report as one HTML table with one row per data row and no subtotals.
 * The constructor fixes eight column headers and turns control breaks off. format sets the data's
 * main index and hands over to the base format, which prints an error, the no-data message, or the
 * title block followed by formatData's table. formatData calls RowValues.load then
 * RowValues.format for each row and flips the shared odd flag after every row.
 */
package com.quanevik.jsp.reports;

import com.quanevik.reports.ReuseByAssetReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;
import com.renrevik.reports.formatting.IRowValues;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reuse By Asset formatter.
 */
public class ReuseByAssetFormatter extends ReportHtmlFormatter {
	private static final String FILTER_TD = "<td class=\"date\" align=\"right\">";
	private static final String NO_DATA_MSG = "Sorry, there were <span class=\"bold\">no assets</span> used ";

	/**
	 * Holds one data row's values; format reads the outer odd flag to choose striped cell classes.
	 */
	private class RowValues implements IRowValues {
		private String assetName = null;
		private String assetVersion = null;
		private String assetType = null;
		private Double developmentHours = null;
		private Integer timesExtracted = null;
		private Integer timesDeployed = null;
		private Integer timesRejected = null;

		/**
		* @see IRowValues#load(IDataRow)
		*/
		public boolean load(IDataRow row) {
			boolean res = true;

			assetName = (String)row.get(ReuseByAssetReport.ASSETNAME);
			assetVersion = (String)row.get(ReuseByAssetReport.VERSION);
			assetType = (String)row.get(ReuseByAssetReport.ASSETTYPE);
			developmentHours = (Double)row.get(ReuseByAssetReport.DEVELOPMENTHOURS);
			timesExtracted = (Integer)row.get(ReuseByAssetReport.TIMESEXTRACTED);
			timesDeployed = (Integer)row.get(ReuseByAssetReport.TIMESDEPLOYED);
			timesRejected = (Integer)row.get(ReuseByAssetReport.TIMESREJECTED);

			return res;
		}

		/**
		* @see IRowValues#getControlBreakValue()
		*/
		public Object getControlBreakValue() {
			// Never consulted, because hasBreaks is false and the base formatData only asks for
			// break values when it is true.
			return null;
		}

		/**
		* @see IRowValues#getControlBreakName()
		*/
		public String getControlBreakName() {
			return null;
		}

		/**
		* @see IRowValues#format()
		*/
		public String format() {
			// The base toggles odd after each row, so consecutive rows alternate between the
			// repitem and repitemg classes.
			String cellTd = odd? ODD_ITEM_TD : EVEN_ITEM_TD;
			String numericalCellTd = odd? ODD_NUMBER_TD : EVEN_NUMBER_TD;

			StringBuffer row = new StringBuffer(TR);
			row.append(cellTd).
				append(escapeCharacters(assetName));
			if (assetVersion != null && assetVersion.length() > 0) {
				row.append(" (").append(escapeCharacters(assetVersion)).append(')');
			}
			row.append(TD_CLOSE).append(cellTd).
				append(escapeCharacters(assetType)).append(TD_CLOSE).append(numericalCellTd);

			// A missing hours value prints N/A here and again in the hours-saved column below.
			if (developmentHours == null) {
				row.append("N/A");
			}
			else {
				// Uses the default locale's number format capped at two fraction digits, e.g.
				// 3.14159 prints as 3.14 and 7.5 as 7.5.
				NumberFormat format = NumberFormat.getInstance();
				format.setMaximumFractionDigits(2);
				row.append(format.format(developmentHours));
			}

			row.append(TD_CLOSE).append(numericalCellTd).
				append(timesExtracted).append(TD_CLOSE).
				append(numericalCellTd).
				append(timesDeployed).append(TD_CLOSE).
				append(numericalCellTd).
				append(timesRejected).append(TD_CLOSE).
				append(numericalCellTd);

			if (developmentHours == null) {
				row.append("N/A");
			}
			else {
				// Hours saved is development hours times deployments, e.g. 2.5 hours with 4
				// deployments gives 10.
				double totalHours = developmentHours.doubleValue() * timesDeployed.intValue();
				NumberFormat format = NumberFormat.getInstance();
				format.setMaximumFractionDigits(2);
				row.append(format.format(totalHours));
			}

			// Deployments are the share and extractions the base: 3 of 12 gives 25%, 0 deployments
			// gives 0%, and more deployments than extractions gives 100%**.
			row.append(TD_CLOSE).
				append(numericalCellTd).
				append(formatPercent(timesDeployed.intValue(), timesExtracted.intValue())).append(TD_CLOSE).
				append(TR_CLOSE);

			return row.toString();
		}
	}

	private Date startDate = null;
	private Date endDate = null;

	/**
	* Creates new ReuseByAssetFormatter
	*
	*/
	public ReuseByAssetFormatter() {
		super();

		reportName = "Reuse by asset";
		// alignment 1 = left, 3 = right
		columnHeaders = new ArrayList();
		columnHeaders.add(new ColumnHeaderDescriptor("Asset name", 1));
		columnHeaders.add(new ColumnHeaderDescriptor("Asset type", 1));
		columnHeaders.add(new ColumnHeaderDescriptor("Development hours", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Total number of asset usages", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Number of deployments", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Number of rejections", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Total hours saved due to reuse", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Adoption percentage", 3));

		// Eight, matching the eight cells each RowValues.format writes.
		columnCount = columnHeaders.size();
		// hasTotals stays false as well, so no totals row is written and a null totals object
		// passes the base error check.
		hasBreaks = false;
		rowValues = new RowValues();
	}

	/**
	* Used to set date range filter values
	*
	* @param startDate Start of the time period for which the report is being run. <tt>null</tt> means no
	* 		  time constraint is set.
	* @param endDate End of the time period for which the report is being run.
	*/
	public void setDateRangeFilter(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	* @see ReportHtmlFormatter#format(IReportData)
	*/
	public String format(IReportData reportData) {
		// Set here because this class keeps the base's empty setReportIndex; it runs before the
		// success and emptiness checks.
		reportData.setMainIndex(ReuseByAssetReport.ASSETKEY);
		return super.format(reportData);
	}

	/**
	* Used to format the report filter section
	*
	* @return Document fragment
	*/
	protected String formatFilter() {
		StringBuffer filter = new StringBuffer(FILTER_TD);

		if (startDate != null) {
			// Equal dates show a single date; a null start leaves the filter cell empty, and a
			// null end with a set start prints nothing after the dash.
			if (startDate.equals(endDate)) {
				filter.append("Date: ").append(formatDate(startDate));
			}
			else {
				filter.append("Date range: ").
					   append(formatDate(startDate)).
					   append(" - ").
					   append(formatDate(endDate));
			}
		}

		filter.append(TD_CLOSE);

		return filter.toString();
	}

	/**
	* Used to format the report "no data" message
	*
	* @return Document fragment
	*/
	protected String formatNoData() {
		StringBuffer msg = new StringBuffer(NO_DATA_MSG);

		// A null start means no time constraint, so the message just ends with a period after
		// "used".
		if (startDate == null) {
			return NO_DATA_MSG.trim() + ".";
		}

		// For example, equal dates give "on" one bold date, and different dates give "between" two
		// bold dates.
		if (startDate.equals(endDate)) {
			msg.append("on <span class=\"bold\">").
				append(formatDate(startDate));
		}
		else {
			msg.append("between <span class=\"bold\">").
				append(formatDate(startDate)).
				append("</span> and <span class=\"bold\">").
				append(formatDate(endDate));
		}

		msg.append("</span>.");

		return msg.toString();
	}
}
