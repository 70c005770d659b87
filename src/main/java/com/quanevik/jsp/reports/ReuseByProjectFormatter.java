package com.quanevik.jsp.reports;

import com.quanevik.reports.ReuseByProjectReport;
import com.renrevik.reports.IDataRow;
import com.renrevik.reports.formatting.IRowValues;
import com.renrevik.reports.formatting.ITotals;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Formats result data for Reuse By Project report.
 */
public class ReuseByProjectFormatter extends ReportHtmlFormatter
{
  /**
   * Inner class to manage the HTML formatting of row values.
   */
  private class RowValues implements IRowValues
  {
    /**
     * departmentId and departmentName feed the control break. assetsReused and hoursSaved are also
     * summed by Totals.update.
     */
    private Integer departmentId = null;
    private String departmentName = null;
    private String projectName = null;
    private Date projectStartDate = null;
    private Boolean projectIsClosed = null;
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

      // Positions 0 to 6 must match the data set's column order. Each cast throws
      // ClassCastException on a value of another type.
      departmentId = (Integer) row.get(ReuseByProjectReport.DEPARTMENTID);
      departmentName = (String) row.get(ReuseByProjectReport.DEPARTMENTNAME);
      projectName = (String) row.get(ReuseByProjectReport.PROJECTNAME);
      projectStartDate = (Date) row.get(ReuseByProjectReport.STARTDATE);
      projectIsClosed = (Boolean) row.get(ReuseByProjectReport.CLOSED);
      assetsReused = (Integer) row.get(ReuseByProjectReport.ASSETSREUSED);
      hoursSaved = (Double) row.get(ReuseByProjectReport.HOURSSAVED);

      return res;
    }

    /**
     * Get control break value.
     * 
     * @return Returns control break value, null if no control breaks for reported data set.
     */
    public Object getControlBreakValue()
    {
      // A new department group starts whenever this value changes from one row to the next, so
      // rows are expected ordered by department.
      return departmentId;
    }

    /**
     * Get control break name.
     * 
     * @return Returns control break name, null if no control breaks for reported data set.
     */
    public String getControlBreakName()
    {
      // Used as the group heading, since showControlBreaks is true.
      return departmentName;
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
      format.setMaximumFractionDigits(2);

      StringBuffer row = new StringBuffer("<tr>");
      // projectIsClosed must be non-null or unboxing throws. Cell order must match the five column
      // headers built in the constructor.
      row.append(cellTd).append(escapeCharacters(projectName)).append("</td>").append(cellTd).append(projectIsClosed.booleanValue() ? "Closed"
          : "Open").append("</td>").append(numericalCellTd).append(formatDate(projectStartDate)).append("</td>").append(numericalCellTd).append(
          assetsReused).append("</td>").append(numericalCellTd).append(format.format(hoursSaved)).append("</td>").append("</tr>");

      return row.toString();
    }
  }

  /**
   * Manage totals for report.
   */
  private class Totals implements ITotals
  {
    private int assetsReused = 0;
    private double hoursSaved = 0;

    /**
     * Reset control total values.
     */
    public void reset()
    {
      assetsReused = 0;
      hoursSaved = 0;
    }

    /**
     * Update totals with current row values.
     */
    public void update(IRowValues rowValues)
    {
      // Unboxing means every row needs non-null counts. Sums build up until reset, so each
      // department gets its own totals.
      assetsReused += ((RowValues) rowValues).assetsReused.intValue();
      hoursSaved += ((RowValues) rowValues).hoursSaved.doubleValue();
    }

    /**
     * Format control totals to HTML table rows.
     * 
     * @return Returns formatted total values as pre-positioned table rows
     */
    public String format()
    {
      NumberFormat format = NumberFormat.getInstance();
      format.setMaximumFractionDigits(2);

      StringBuffer totals = new StringBuffer("<tr>");
      // The colspan of 3 covers name, status and start date, so both totals line up under their
      // numeric columns.
      totals.append("<td class=\"result\" colspan=\"3\">&nbsp;</td>").append("<td class=\"result\" align=\"right\">").append(assetsReused).append(
          "</td>").append("<td class=\"result\" align=\"right\">").append(format.format(hoursSaved)).append("</td>").append("</tr>");

      return totals.toString();
    }
  }

  private Date startDate = null;
  private Date endDate = null;

  private boolean showOpen = false;
  private boolean showClosed = false;

  /**
   * Initialize report values.
   */
  public ReuseByProjectFormatter()
  {
    reportName = "Reuse by project";

    columnHeaders = new ArrayList<ColumnHeaderDescriptor>();
    columnHeaders.add(new ColumnHeaderDescriptor("Project name", 1));
    columnHeaders.add(new ColumnHeaderDescriptor("Project status", 1));
    // 3 marks the right-aligned columns, the start date included, and 1 the text columns.
    columnHeaders.add(new ColumnHeaderDescriptor("Project start date", 3));
    columnHeaders.add(new ColumnHeaderDescriptor("Total assets reused", 3));
    columnHeaders.add(new ColumnHeaderDescriptor("Total hours saved due to reuse", 3));

    columnCount = columnHeaders.size();

    hasBreaks = true;
    hasTotals = true;

    showColumnHeadersOnTop = false;
    showControlBreaks = true;

    // specific row values objects for this report's rows
    rowValues = new RowValues();

    // specific control totals object for this report's level of totals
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
   * Set project filter values for report.
   */
  public void setProjectFilter(boolean showOpen, boolean showClosed)
  {
    this.showOpen = showOpen;
    this.showClosed = showClosed;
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

  private static final String NO_DATA_MSG = "Sorry, there are <span class=\"bold\">no ";

  /**
   * Format text for no data to report.
   * 
   * @return Returns HTML readable text message for no data
   */
  protected String formatNoData()
  {
    StringBuffer msg = new StringBuffer(NO_DATA_MSG);

    // The message is qualified only when exactly one of the two filters is on. With both or
    // neither it reads "no projects".
    if (showOpen != showClosed)
    {
      if (showOpen)
        msg.append("open ");
      else
        msg.append("closed ");
    }

    // Without a start date the message names no dates.
    if (startDate == null)
      return msg.append("projects</span>.").toString();

    msg.append("projects</span> that started ");

    if (startDate.equals(endDate))
      msg.append("on <span class=\"bold\">").append(formatDate(startDate));
    else
      msg.append("between <span class=\"bold\">").append(formatDate(startDate)).append("</span> and <span class=\"bold\">").append(
          formatDate(endDate));

    msg.append("</span>.");

    return msg.toString();
  }

  private static final String NOTE_1 = "<tr><td ";
  private static final String NOTE_2 = "valign=\"top\" class=\"note\">* Note that the Total hours saved due to reuse for Open projects is calculated based on assets that are still being evaluated.  The Total hours saved will vary if some of these assets are rejected.  The Total hours saved will not change after the project is deployed.</td></tr>";

  /**
   * Format note to display with report, such as explaining a special calculation or business rule.
   * 
   * @return Returns HTML formatted string containing a single note, or the empty string "" if no note will be displayed for the results.
   */
  protected String formatNote()
  {
    StringBuffer note = new StringBuffer();

    // The note is about hours for open projects, so it is added only when open projects are shown.
    if (showOpen)
    {
      note.append(NOTE_1);

      // Spans every column, 5 in this report, so the note runs the full table width. A single
      // column needs no colspan.
      if (columnCount > 1)
        note.append(" colspan=\"").append(columnCount).append("\"");

      note.append(NOTE_2);
    }

    return note.toString();
  }
}
