package com.quanevik.jsp.reports;

import com.quanevik.reports.PendingAssetStatusReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;
import com.renrevik.reports.formatting.IRowValues;
import com.renrevik.reports.formatting.ITotals;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Pending asset status formatter.
 */
public class PendingAssetStatusFormatter extends ReportHtmlFormatter {
	private static final String ASSET_TYPE_TD_1 = "<td colspan=\"";
	private static final String ASSET_TYPE_TD_2 = "\" class=\"name\">";
	private static final String DIVIDER = "</table></td></tr>" +
		"<tr><td><table border=\"0\" cellspacing=\"0\" cellpadding=\"1\" width=\"100%\" align=\"center\">" +
		"<tr><td bgcolor=\"#999966\" width=\"100%\">&nbsp;</td></tr></table></td></tr>" +
		"<tr><td><table border=\"0\" cellspacing=\"1\" cellpadding=\"5\" width=\"100%\" align=\"center\">";

	private static final String NO_DATA_MSG = "Sorry, there were <span class=\"bold\">no assets pending</span> " +
		"that were submitted ";

	class RowValues implements IRowValues {
		public Integer assetId = null;
		public String assetName = null;
		public String assetVersion = null;
		public Integer queueType = null;
		public Date enteredDate = null;
		public Date approvedDate = null;

		/**
		* @see IRowValues#load(IDataRow)
		*/
		public boolean load(IDataRow row) {
			boolean res = true;

			// Column 0, the asset type id, is read directly in formatTables.
			assetId = (Integer)row.get(PendingAssetStatusReport.ASSETID);
			assetName = (String)row.get(PendingAssetStatusReport.ASSETNAME);
			assetVersion = (String)row.get(PendingAssetStatusReport.VERSION);
			queueType = (Integer)row.get(PendingAssetStatusReport.QUEUETYPE);
			enteredDate = (Date)row.get(PendingAssetStatusReport.ENTEREDDATE);
			approvedDate = (Date)row.get(PendingAssetStatusReport.APPROVEDDATE);

			return res;
		}

		/**
		* @see IRowValues#getControlBreakValue()
		*/
		public Object getControlBreakValue() {
			return assetId;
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
			// This report writes no per-data-row output; its rows come from Totals.format.
			return "";
		}
	}

	private class Totals implements ITotals {
		String assetName = null;
		String assetVersion = null;
		Date enteredDate = null;
		ArrayList queueTypes = null;
		TreeMap queueStatus = null;

		public Totals(ArrayList queueTypes) {
			this.queueTypes = queueTypes;
			queueStatus = new TreeMap();
		}

		/**
		* @see ITotals#reset()
		*/
		public void reset() {
			assetName = null;
			assetVersion = null;
			enteredDate = null;
			queueStatus = new TreeMap();
		}

		/**
		 * @see ITotals#update(IRowValues)
		 */
		public void update(IRowValues row) {
			// Name, version and entered date come from the asset's first row. Later rows only add
			// queue dates.
			if (assetName == null) {
				assetName = ((RowValues)row).assetName;
			}
			if (assetVersion == null) {
				assetVersion = ((RowValues)row).assetVersion;
			}
			if (enteredDate == null) {
				enteredDate = ((RowValues)row).enteredDate;
			}

			// Each queue type gets one entry for this asset. If a queue type repeats, the approved
			// date from the last such row is kept.
			queueStatus.put(((RowValues)row).queueType, ((RowValues)row).approvedDate);
		}

		/**
		 * @see ITotals#format()
		 */
		public String format() {
			String cellTd = odd? ODD_ITEM_TD : EVEN_ITEM_TD;
			String numericalCellTd = odd? ODD_NUMBER_TD : EVEN_NUMBER_TD;

			StringBuffer totals = new StringBuffer(TR);
			totals.append(cellTd).
				   append(escapeCharacters(assetName));
			if (assetVersion != null && assetVersion.length() > 0) {
				totals.append(" (").append(escapeCharacters(assetVersion)).append(')');
			}
			totals.append(TD_CLOSE).append(numericalCellTd).
				   append(formatDate(enteredDate)).append(TD_CLOSE);

			Iterator iterator = queueTypes.iterator();
			while(iterator.hasNext()) {
				// A queue this asset never entered gets a blank cell, so the columns stay lined up
				// with the headers.
				Date approvedDate = (Date)queueStatus.get(iterator.next());
				totals.append(numericalCellTd).
					   append((approvedDate == null) ? NBSP : formatDate(approvedDate)).
					   append(TD_CLOSE);
			}

			totals.append(TR_CLOSE);

			return totals.toString();
		}
	}

	private Date startDate = null;
	private Date endDate = null;
	private IReportData queueData = null;

	/**
	* Creates new PendingAssetStatusFormatter
	*
	* @param queueData Queue data
	*/
	public PendingAssetStatusFormatter(IReportData queueData) {
		super();

		reportName = "Pending asset status";
		this.queueData = queueData;
		hasBreaks = true;
		hasTotals = true;
		showColumnHeadersOnTop = true;
		showControlBreaks = false;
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
	* @see ReportHtmlFormatter#setReportIndex(IReportData)
	*/
	protected void setReportIndex(IReportData reportData) {
		reportData.setMainIndex(PendingAssetStatusReport.ASSETKEY);
	}

	/**
	* @see ReportHtmlFormatter#format(IReportData)
	*/
	public String format(IReportData reportData) {
		StringBuffer out = new StringBuffer();

		// Totals is not checked here, because it is only created when the first asset type is
		// reached.
		if (!reportData.isSuccessful() || rowValues == null) {
			out.append(MSG_PROLOGUE).append(errorMessage);
		}
		else {
			if (!reportData.isEmpty()) {
				setReportIndex(reportData);
				out.append(formatTitle()).
					append(formatTables(reportData));
			}
			else {
				out.append(MSG_PROLOGUE).append(formatNoData());
			}
		}

		return out.toString();
	}

	/**
	* Used to format the main section of the report
	*
	* @param reportData The data source for this report
	* @return Document fragment
	*/
	protected String formatTables(IReportData reportData) {
		StringBuffer out = new StringBuffer();

		// initialize the control break values
		Integer curAssetTypeId = null;
		Object curControlBreakValue = null;

		// iterate through the report data
		Iterator reportIterator = reportData.getRowIterator();
		while (reportIterator.hasNext()) {
			IDataRow row = (IDataRow)reportIterator.next();
			rowValues.load(row);

			// check for a control break condition
			Object controlBreakValue = rowValues.getControlBreakValue();
			// Rows must arrive grouped by asset id, and each run of equal ids becomes one table
			// row. The control-break value must not be null, because equals is called on it.
			if (!controlBreakValue.equals(curControlBreakValue)) {
				if (curControlBreakValue != null) {
					// The finished asset's row is written before any new asset-type header, so it
					// stays in the previous type's table.
					out.append(totals.format());
					totals.reset();

					// Shading alternates per asset, not per data row, because one asset spans
					// several data rows, one per queue.
					odd = !odd;
				}

				Integer assetTypeId = (Integer)row.get(PendingAssetStatusReport.ASSETTYPEID);
				// Column 0 is the asset type id. A change writes a new header with that type's own
				// queue columns, so rows must be ordered by type and then by asset.
				if (!assetTypeId.equals(curAssetTypeId)) {
					// This replaces totals, so it has to run after the previous totals are
					// formatted and before totals.update below.
					processNewAssetType(curAssetTypeId, assetTypeId, out);

					curAssetTypeId = assetTypeId;
					// Shading restarts at odd for each asset-type table.
					odd = true;
				}

				curControlBreakValue = controlBreakValue;
			}

			totals.update(rowValues);
		}

		// process the last row in the report
		if (curControlBreakValue != null) {
			out.append(totals.format());
		}

		out.append(TABLE_CLOSE);

		return out.toString();
	}

	/**
	* @param curAssetTypeId Asset type id from the previous row
	* @param newAssetTypeId Asset type id from the current row
	* @param out Output buffer
	*/
	private void processNewAssetType(Integer curAssetTypeId, Integer newAssetTypeId, StringBuffer out) {
		queueData.setMainIndex(PendingAssetStatusReport.QUEUETYPEKEY);

		// find out on which position in the row iterator the new asset type starts
		Iterator iterator = queueData.getRowIterator();
		IDataRow row = null;
		Integer assetTypeId = null;
		// This skips queue rows until the first one of the new type, and the scan restarts from
		// the top for every type. If no row matches, the loop below adds nothing, leaving no
		// columns and a null type name.
		while (iterator.hasNext() && !newAssetTypeId.equals(assetTypeId)) {
			row = (IDataRow)iterator.next();
			assetTypeId = (Integer)row.get(PendingAssetStatusReport.ASSETTYPEID);
		}

		// get the asset type info
		ArrayList queueTypes = new ArrayList();
		columnHeaders = new ArrayList();

		String assetTypeName = null;
		boolean hasNext = true;
		boolean firstRow = true;
		// Each queue row of the type adds one column. queueTypes (column 2) and the headers
		// (column 4) are kept in the same order, which Totals.format relies on to put each date
		// under its header.
		while(hasNext && newAssetTypeId.equals(assetTypeId)) {
			if (firstRow) {
				assetTypeName = (String)row.get(PendingAssetStatusReport.ASSETTYPENAME);
				// alignment 1 = left, 3 = right
				columnHeaders.add(new ColumnHeaderDescriptor("Asset name", 1));
				columnHeaders.add(new ColumnHeaderDescriptor("Entered queues", 3));
				firstRow = false;
			}

			queueTypes.add(row.get(PendingAssetStatusReport.QUEUETYPEID));
			columnHeaders.add(new ColumnHeaderDescriptor((String)row.get(PendingAssetStatusReport.QUEUETYPENAME), 3));

			// The loop stops at the end of the data or at the first row of the next type.
			hasNext = iterator.hasNext();
			if (hasNext) {
				row = (IDataRow)iterator.next();
				assetTypeId = (Integer)row.get(PendingAssetStatusReport.ASSETTYPEID);
			}
		}

		// Two fixed columns plus one per queue: 3 queues give 5, which is used as the header
		// colspan.
		columnCount = columnHeaders.size();
		// A new Totals is created for each type, because the queue columns differ from type to
		// type.
		totals = new Totals(queueTypes);

		// output the asset type header first
		out.append(curAssetTypeId == null ? REPORT_TABLE : DIVIDER).
			append(TR).
			append(ASSET_TYPE_TD_1).
			append(columnCount).
			append(ASSET_TYPE_TD_2).
			append(BR).
			append(escapeCharacters(assetTypeName)).
			append(TD_CLOSE).
			append(TR_CLOSE).
			append(formatColumnHeaders());
	}

	/**
	* Used to format the report filter section
	*
	* @return Document fragment
	*/
	protected String formatFilter() {
		StringBuffer filter = new StringBuffer(FILTER_TD);

		if (startDate != null) {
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

		if (startDate == null) {
			return NO_DATA_MSG.trim() + ".";
		}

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
