package com.quanevik.jsp.reports;

import com.quanevik.reports.SearchNoResultsReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.IReportData;
import com.renrevik.reports.formatting.IRowValues;
import com.renrevik.reports.formatting.ITotals;

import java.util.ArrayList;
import java.util.Date;

/**
 * Formats result data for Searches_with_No_Results report.
 */
public class SearchNoResultsFormatter extends ReportHtmlFormatter
{
  /**
   * Inner class to manage the HTML formatting of row values.
   */
  private class RowValues implements IRowValues
  {
    /**
     * searchId is the control break key. The other fields are read by Totals.update.
     */
    Integer searchId = null;
    String userName = null;
    String criteria = null;
    String name = null;
    String type = null;

    /**
     * Load row values from IReportData data set.
     * 
     * @return Returns true if the row load was successful, returns false to stop processing data set.
     */
    public boolean load(IDataRow row)
    {
      boolean res = true;

      // Positions 0 to 4 must match the data set's column order. This set has no result count
      // column.
      searchId = (Integer) row.get(SearchNoResultsReport.SEARCHID);
      userName = (String) row.get(SearchNoResultsReport.USERDISPLAYNAME);
      criteria = (String) row.get(SearchNoResultsReport.CRITERIA);
      name = (String) row.get(SearchNoResultsReport.NAME);
      type = (String) row.get(SearchNoResultsReport.TYPE);

      return res;
    }

    /**
     * Get control break value.
     * 
     * @return Returns control break value, null if no control breaks for reported data set.
     */
    public Object getControlBreakValue()
    {
      // Rows that share a searchId are merged into one output line by Totals, so they need to
      // arrive next to each other.
      return searchId;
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
     * Rows are not displayed individually; only totals are shown.
     * 
     * @return Returns an empty string.
     */
    public String format()
    {
      // Nothing is printed per row. With showTotalsOnly set, the Totals line is the only output
      // for each search.
      return "";
    }
  }

  /**
   * Manage totals for report.
   */
  private class Totals implements ITotals
  {
    public String userName = null;
    public StringBuffer search = null;

    /**
     * Reset control total values.
     */
    public void reset()
    {
      // Nulling both fields lets the first row of the next group set them afresh.
      userName = null;
      search = null;
    }

    /**
     * Update totals with current row values.
     */
    public void update(IRowValues row)
    {
      // The user comes from the first row of a group. Later rows only add their criteria.
      if (userName == null)
        userName = ((RowValues) row).userName;

      // A separator goes before every entry but the first, e.g. "foo; bar".
      if (search == null)
        search = new StringBuffer();
      else
        search.append("; ");

      String searchName = ((RowValues) row).name;

      // A null name or "GENERAL" in any case leaves out the name and type prefix, so only the
      // criteria text is appended.
      if (searchName != null && !searchName.equalsIgnoreCase("GENERAL"))
        search.append(((RowValues) row).name).append(' ').append(((RowValues) row).type).append(' ');

      search.append(((RowValues) row).criteria);
    }

    /**
     * Format control totals to HTML table rows.
     * 
     * @return Returns formatted total values as pre-positioned table rows
     */
    public String format()
    {
      String cellTd = odd ? "<td class=\"repitem\">" : "<td class=\"repitemg\">";
      StringBuffer totals = new StringBuffer("<tr>");
      // Needs at least one update since reset, or search is still null. Both cells use the text
      // style because there is no numeric column.
      totals.append(cellTd).append(escapeCharacters(userName)).append("</td>").append(cellTd).append(escapeCharacters(search.toString())).append(
          "</td>").append("</tr>");

      return totals.toString();
    }
  }

  private Date startDate = null;
  private Date endDate = null;

  /**
   * Initialize report values.
   */
  public SearchNoResultsFormatter()
  {
    // descriptive attributes for specific report
    reportName = "Searches producing no results";

    columnHeaders = new ArrayList<ColumnHeaderDescriptor>();
    columnHeaders.add(new ColumnHeaderDescriptor("Developer name", 1));
    columnHeaders.add(new ColumnHeaderDescriptor("Search", 1));

    columnCount = columnHeaders.size();

    // Breaks on searchId drive one totals line per search, while showControlBreaks being false
    // hides the group headings.
    hasBreaks = true;
    hasTotals = true;

    showColumnHeadersOnTop = true;
    showControlBreaks = false;
    showTotalsOnly = true;

    // specific row values objects for this report's rows
    rowValues = new RowValues();

    // specific control totals object for each result set's level of totals
    totals = new Totals();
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
   * Set output index for specific report.
   * 
   * @param reportData reporting data set (no data rows, report attributes only)
   */
  protected void setReportIndex(IReportData reportData)
  {
    reportData.setMainIndex(SearchNoResultsReport.SEARCHPARTKEY);
  }

  /**
   * Format filter values as HTML readable text.
   * 
   * @return Returns filter values as one or more HTML readable text lines
   */
  protected String formatFilter()
  {
    StringBuffer filter = new StringBuffer("<td class=\"date\" align=\"right\">");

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

  private static final String NO_DATA_MSG = "Sorry, there were <span class=\"bold\">no searches</span> that produced no results ";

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
