package com.quanevik.jsp.reports;

import com.quanevik.reports.SearchCriteriaReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.formatting.IRowValues;

import java.util.ArrayList;
import java.util.Date;

/**
 * Formats result data for Search Criteria report.
 */
public class SearchCriteriaFormatter extends ReportHtmlFormatter
{
  /**
   * Inner class to manage the HTML formatting of row values.
   */
  private class RowValues implements IRowValues
  {
    /**
     * Overwritten by each load, since the same instance serves every row.
     */
    String searchCriteria = null;
    Integer frequency = null;

    /**
     * Load row values from IReportData data set.
     * 
     * @return Returns true if the row load was successful, returns false to stop processing data set.
     */
    public boolean load(IDataRow row)
    {
      boolean res = true;

      // Positions 0 and 1 must match the data set's column order. A value of another type throws
      // ClassCastException.
      searchCriteria = (String) row.get(SearchCriteriaReport.CRITERIA);
      frequency = (Integer) row.get(SearchCriteriaReport.SEARCHES);

      return res;
    }

    /**
     * Get control break value.
     * 
     * @return Returns control break value, null if no control breaks for reported data set.
     */
    public Object getControlBreakValue()
    {
      // No grouping, which matches hasBreaks being false in the constructor.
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

      StringBuffer row = new StringBuffer("<tr>");
      // The criteria text is escaped. The frequency is appended as-is, so a null one prints as
      // "null".
      row.append(cellTd).append(escapeCharacters(searchCriteria)).append("</td>").append(numericalCellTd).append(frequency).append("</td>").append(
          "</tr>");

      return row.toString();
    }
  }

  private Date startDate = null;
  private Date endDate = null;

  /**
   * Initialize report values.
   */
  public SearchCriteriaFormatter()
  {
    reportName = "Search criteria";

    columnHeaders = new ArrayList<ColumnHeaderDescriptor>();
    columnHeaders.add(new ColumnHeaderDescriptor("Search criteria", 1));
    // 3 marks the right-aligned count column and 1 the text column.
    columnHeaders.add(new ColumnHeaderDescriptor("Frequency", 3));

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

  private static final String NO_DATA_MSG = "Sorry, there were <span class=\"bold\">no searches</span> performed ";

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
