/*
 * Renders the asset ratings report as one HTML row per asset, showing name, type, average rating
 * and the number of reviews at each star level. No control breaks are used: both break methods
 * return null and hasBreaks is false. format works out the average for each row from the five star
 * counts that load stored. The filter cell shows the date captured when the formatter was
 * constructed, not when the report is rendered.
 */
package com.quanevik.jsp.reports;

import com.quanevik.reports.AssetRatingsReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;
import com.renrevik.reports.formatting.IRowValues;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class AssetRatingsFormatter extends ReportHtmlFormatter {
	private static final String NO_DATA_MSG = "Sorry, there were <span class=\"bold\">no assets reviewed</span>.";

	private class RowValues implements IRowValues {
		String	assetName = null;
		String	assetVersion = null;
		String	assetTypeName = null;

		/**
		 * Number of reviews at each star level; format unboxes all five, so none of them may be
		 * null.
		 */
		Integer	oneStar = null;
		Integer	twoStars = null;
		Integer	threeStars = null;
		Integer	fourStars = null;
		Integer	fiveStars = null;

		public boolean load(IDataRow row) {
			boolean res = true;		
			assetName = (String)row.get(AssetRatingsReport.ASSETNAME);
			assetVersion = (String)row.get(AssetRatingsReport.ASSETVERSION);
			assetTypeName = (String)row.get(AssetRatingsReport.ASSETTYPENAME);
			oneStar = (Integer)row.get(AssetRatingsReport.ONESTAR);
			twoStars = (Integer)row.get(AssetRatingsReport.TWOSTARS);
			threeStars = (Integer)row.get(AssetRatingsReport.THREESTARS);
			fourStars = (Integer)row.get(AssetRatingsReport.FOURSTARS);
			fiveStars = (Integer)row.get(AssetRatingsReport.FIVESTARS);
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
			// reviewCount is the total number of reviews and ratings is the sum weighted by stars.
			// Example: counts 1, 0, 0, 2, 1 give reviewCount 4 and ratings 1 + 8 + 5 = 14, so the
			// average is 3.5.
			int reviewCount = oneStar.intValue() + twoStars.intValue() + threeStars.intValue() + fourStars.intValue() + fiveStars.intValue();

			int ratings = oneStar.intValue() + 2*twoStars.intValue() + 3*threeStars.intValue() + 4*fourStars.intValue() + 5*fiveStars.intValue();
			
			// An asset with no reviews gets 0 rather than a float division by zero, which would
			// give NaN.
			float averageRating = (reviewCount == 0) ? 0 : (float)ratings/(float)reviewCount;
			// The default-locale format with at most two fraction digits turns 11/3 into 3.67, or
			// 3,67 in locales that use a decimal comma.
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(2);
			
			StringBuffer out = new StringBuffer("<tr>");
			out.append(cellTd).append(escapeCharacters(assetName));
			if (assetVersion != null && assetVersion.length() > 0) {
				out.append(" (").append(escapeCharacters(assetVersion)).append(')');
			}
			out.append("</td>").append(cellTd).append(escapeCharacters(assetTypeName)).append("</td>")
				.append(numericalCellTd).append(format.format(averageRating)).append("</td>")
				.append(numericalCellTd).append(oneStar.intValue() == 0 ? "&nbsp;" : oneStar.toString()).append("</td>")
				.append(numericalCellTd).append(twoStars.intValue() == 0 ? "&nbsp;" : twoStars.toString()).append("</td>")
				.append(numericalCellTd).append(threeStars.intValue() == 0 ? "&nbsp;" : threeStars.toString()).append("</td>")
				.append(numericalCellTd).append(fourStars.intValue() == 0 ? "&nbsp;" : fourStars.toString()).append("</td>")
				.append(numericalCellTd).append(fiveStars.intValue() == 0 ? "&nbsp;" : fiveStars.toString()).append("</td>")
				.append("</tr>");

			return out.toString();
		}
	}

	private Date reportDate = null;

	protected void setReportIndex(IReportData reportData) {
		reportData.setMainIndex(AssetRatingsReport.ASSETKEY);
	}

	public AssetRatingsFormatter() {
		reportName = "Asset ratings";

		columnHeaders = new ArrayList();
		columnHeaders.add(new ColumnHeaderDescriptor("Name", 1));
		columnHeaders.add(new ColumnHeaderDescriptor("Asset type", 1));
		columnHeaders.add(new ColumnHeaderDescriptor("Average rating", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("One star", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Two stars", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Three stars", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Four stars", 3));
		columnHeaders.add(new ColumnHeaderDescriptor("Five stars", 3));
		columnCount = columnHeaders.size();
		hasBreaks = false;
		hasTotals = false;
		showColumnHeadersOnTop = true;
		showControlBreaks = false;

		rowValues = new RowValues();
		// The report date is fixed when the object is built, so a formatter that is kept and
		// reused shows the day it was created.
		GregorianCalendar calendar = new GregorianCalendar();
		reportDate = calendar.getTime();
	}

	protected String formatFilter() {
		StringBuffer filter = new StringBuffer("<td class=\"date\" align=\"right\">");
		filter.append("Date: ").append(formatDate(reportDate)).append("</td>");
		return filter.toString();
	}

    protected String formatNoData() {
		return NO_DATA_MSG;
    }

}
