package com.quanevik.jsp.reports;

import com.quanevik.reports.ReuseByDeveloperReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;
import com.renrevik.reports.formatting.IRowValues;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Formats result data for Reuse By Developer report.
 */
public class ReuseByDeveloperFormatter extends ReportHtmlFormatter
{
  /**
   * Inner class to manage the HTML formatting of row values.
   */
  private class RowValues implements IRowValues
  {
    /**
     * Filled by load and read by format. The one instance is reused, so each load overwrites the
     * previous row's values.
     */
    String developerName = null;
    Integer assetsReused = null;
    Double hoursSaved = null;

    /**
     * Load row values from IReportData data set.
     * 
     * @return Returns true if the row load was successful, returns false to stop processing data set.
     */
    public boolean load(IDataRow row)
    {
      boolean res = true;
      // Positions 0 to 2 must match the data set's column order. A value of another type throws
      // ClassCastException.
      developerName = (String) row.get(ReuseByDeveloperReport.USERDISPLAYNAME);
      assetsReused = (Integer) row.get(ReuseByDeveloperReport.ASSETSREUSED);
      hoursSaved = (Double) row.get(ReuseByDeveloperReport.HOURSSAVED);
      return true;
    }

    /**
     * Get control break value.
     * 
     * @return Returns control break value, null if no control breaks for reported data set.
     */
    public Object getControlBreakValue()
    {
      // This report has no grouping, which matches hasBreaks being false in the constructor.
      return null;
    }

    /**
     * Get control break name.
     * 
     * @return Returns control break name, null if no control breaks for reported data set.
     */
    public String getControlBreakName()
    {
      return null;
    }

    /**
     * Format row as an HTML table row.
     * 
     * @return Returns formatted HTML table data block.
     */
    public String format()
    {
      String cellTd = odd ? "<td class=\"repitem\">" : "<td class=\"repitemg\">";

      String numericalCellTd = odd ? "<td class=\"repitem\" align=\"right\">" : "<td class=\"repitemg\" align=\"right\">";

      NumberFormat format = NumberFormat.getInstance();
      // Hours show at most two decimals, e.g. 3.14159 prints as 3.14. Grouping and decimal signs
      // follow the default locale.
      format.setMaximumFractionDigits(2);

      StringBuffer row = new StringBuffer("<tr>");
      // Only the developer name is escaped. A null assetsReused prints as "null", while a null
      // hoursSaved makes NumberFormat throw.
      row.append(cellTd).append(escapeCharacters(developerName)).append("</td>").append(numericalCellTd).append(assetsReused).append("</td>").append(
          numericalCellTd).append(format.format(hoursSaved)).append("</td>").append("</tr>");

      return row.toString();
    }
  }

  private Date startDate = null;
  private Date endDate = null;

  /**
   * Initialize report values.
   */
  public ReuseByDeveloperFormatter()
  {
    // descriptive attributes for specific report
    reportName = "Reuse by developer";

    columnHeaders = new ArrayList<ColumnHeaderDescriptor>();
    // The second argument is 1 for the text column and 3 for the numeric ones, which format()
    // right-aligns.
    columnHeaders.add(new ColumnHeaderDescriptor("Developer", 1));
    columnHeaders.add(new ColumnHeaderDescriptor("Total assets reused", 3));
    columnHeaders.add(new ColumnHeaderDescriptor("Total hours saved due to reuse", 3));

    columnCount = columnHeaders.size();

    hasBreaks = false;
    hasTotals = false;

    showColumnHeadersOnTop = true;
    showControlBreaks = false;

    // create specific row values objects for this report's rows
    rowValues = new RowValues();
  }

  /**
   * Set date filter values for report.
   */
  public void setDateRangeFilter(Date startDate, Date endDate)
  {
    this.startDate = startDate;
    this.endDate = endDate;
  }

  /**
   * Format filter values as HTML readable text.
   * 
   * @return Returns filter values as one or more HTML readable text lines
   */
  protected String formatFilter()
  {
    StringBuffer filter = new StringBuffer("<td class=\"date\" align=\"right\">");

    // With no start date the cell stays empty. If the end date equals the start date, a single
    // date is shown instead of a range.
    if (startDate != null)
    {
      if (startDate.equals(endDate))
        filter.append("Date: ").append(formatDate(startDate));
      else
        filter.append("Date range: ").append(formatDate(startDate)).append(" - ").append(formatDate(endDate));
    }

    filter.append("</td>");

    return filter.toString();
  }

  /**
   * Set output index for specific report.
   * 
   * @param reportData reporting data set (no data rows, report attributes only)
   */
  protected void setReportIndex(IReportData reportData)
  {
    reportData.setMainIndex(ReuseByDeveloperReport.USERKEY);
  }

  private static final String NO_DATA_MSG = "Sorry, there were <span class=\"bold\">no assets</span> deployed ";

  /**
   * Format text for no data to report.
   * 
   * @return Returns HTML readable text message for no data
   */
  protected String formatNoData()
  {
    StringBuffer msg = new StringBuffer(NO_DATA_MSG);

    // Without a start date the message names no dates.
    if (startDate == null)
      return NO_DATA_MSG.trim() + ".";
    if (startDate.equals(endDate))
      msg.append("on <span class=\"bold\">").append(formatDate(startDate));
    else
      msg.append("between <span class=\"bold\">").append(formatDate(startDate)).append("</span> and <span class=\"bold\">").append(
          formatDate(endDate));

    msg.append("</span>.");

    return msg.toString();
  }

}
