/*
 * Checks each statistics report page of the running application for March 2001 against rows that
 * are seeded once for the whole class. seed stores assets, projects, project links, reviews, queue
 * entries and search logs, each dated either IN, inside the month, or OUT, in April. Each
 * parameter row pairs a report with extra URL filters, a text that must not appear and the rows
 * that must appear. countsTheRowsOfTheMonth fetches the page, flattens its HTML to text and looks
 * for the expected rows in order. The seeded IDs start at 915001, and every expected count depends
 * on exactly this set of rows.
 */
package com.quanevik.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.CoreDb;
import com.renrevik.cmee.migration.Rows;
import com.renrevik.db.DBconnection;
import com.renrevik.testsupport.WebApp;

import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each statistics report through the report page of the running application, for March 2001, on
 * rows seeded in that month and (for the reports with a date range) rows out of it that must not
 * count. The page's HTML is read as text: "|" ends a cell, a new line a row.
 */
@RunWith(Parameterized.class)
public class StatisticsReportsTest {
    /**
     * IN falls inside the queried range of 2001-03-01 to 2001-03-31 and OUT falls after it, so
     * rows dated OUT must not be counted.
     */
    private static final Timestamp IN = Timestamp.valueOf("2001-03-05 12:00:00"), OUT = Timestamp.valueOf("2001-04-20 12:00:00");
    /**
     * The trailing "|" is there because the range header is a table cell, and its closing </td>
     * becomes "|" once the page is flattened.
     */
    private static final String RANGE = "Date range: 1 Mar 2001 - 31 Mar 2001|";

    /**
     * The report name, {0}, names each parameterized run, so a failure shows which report broke.
     */
    @Parameters(name = "{0}")
    public static Object[][] reports() {
        // Each row holds the report name, a query suffix added to the URL, one text that must not
        // appear, and the texts that must appear in this order.
        return new Object[][] {
            { "AssetDeployments", "", "RepLate", new String[] { RANGE, "RepA 1.0", "5 Mar 2001|RepOpen|", "5 Mar 2001|RepShut|" } },
            { "AssetExtractions", "", "20 Apr 2001", new String[] { RANGE, "RepA (1.0) Component", "RepOpen|", "RepShut|", "RepB (1.0) Component", "RepOpen|", "RepOpen|" } },
            { "AssetRatings", "", "RepB", new String[] { "RepA (1.0)|Component|4|&nbsp;|&nbsp;|1|&nbsp;|1|" } },
            { "AssetRejections", "", "RepA", new String[] { RANGE, "RepB (1.0) Component", "RepReason|5 Mar 2001|" } },
            { "AssetStatus", "", "RepC", new String[] { RANGE, "RepA (1.0)|Component|5 Mar 2001|" } },
            { "PendingAssetStatus", "", "20 Apr 2001", new String[] { RANGE, "Asset name|Entered queues|", "RepB (1.0)|5 Mar 2001|5 Mar 2001|&nbsp;|" } },
            { "ReuseByAsset", "", "RepC", new String[] { RANGE, "RepA (1.0)|Component|0|2|2|0|0|100%|", "RepB (1.0)|Component|0|2|0|1|0|0%|" } },
            { "ReuseByDeveloper", "", "|3|", new String[] { RANGE, "|2|0|" } },
            { "ReuseByProject", "&open=on", "RepShut", new String[] { RANGE, "Department: RepDept|", "RepOpen|Open|5 Mar 2001|2|0|", "&nbsp;|2|0|" } },
            { "SearchCriteria", "", "rep-d", new String[] { RANGE, "rep-a|2|", "rep-b|1|" } },
            { "SearchMostResults", "", "rep-c", new String[] { RANGE, "|rep-a|7|", "|rep-b|0|" } },
            { "SearchNoResults", "", "rep-d", new String[] { RANGE, "|rep-a|", "|rep-b|" } },
            { "SubmissionsByDeveloper", "", "|3|", new String[] { RANGE, "|2|1|0|1|0|0|" } },
        };
    }

    /**
     * mFilters is appended to the URL as it stands, so it must be empty or start with "&".
     */
    private final String mReport, mFilters, mAbsent;
    private final String[] mRows;

    public StatisticsReportsTest(String pReport, String pFilters, String pAbsent, String[] pRows) {
        mReport = pReport;
        mFilters = pFilters;
        mAbsent = pAbsent;
        mRows = pRows;
    }

    /**
     * Assets A (registered), B (pending, in the queues) and C (all out of range) of the admin; links to
     * the open project, the closed one and the one started late; reviews; searches rep-a to rep-d.
     */
    @BeforeClass
    public static void seed() throws Exception {
        // The three IDs are taken from committed assets so that the updates that follow can date
        // them.
        long a, b, c;
        DBconnection lConn = new DBconnection("StatisticsReportsTest");
        try {
            a = CoreDb.asset(lConn, "RepA").getID();
            b = CoreDb.asset(lConn, "RepB").getID();
            c = CoreDb.asset(lConn, "RepC").getID();
        } finally {
            // The connection is released whether or not an asset creation throws.
            lConn.cleanup();
        }
        // Binds the submitted, accepted and registered dates, then the asset ID, in that order.
        String lAsset = "UPDATE ASSETS SET SUBMITTEDBYID = 1, REGISTEREDBYID = 1, SUBMITTEDDATE = ?, ACCEPTEDDATE = ?, REGISTEREDDATE = ? WHERE ID = ?";
        Rows.sql(lAsset, IN, IN, IN, a);
        // B is submitted in range but has no accepted or registered date, which keeps it pending.
        Rows.sql(lAsset, IN, null, null, b);
        // C gets every date out of range, so it stands for rows the reports must not count.
        Rows.sql(lAsset, OUT, OUT, OUT, c);
        Rows.sql("INSERT INTO DEPARTMENTS (ID, NAME) VALUES (915001, 'RepDept')");
        // RepOpen is open and started IN, RepShut is closed with CLOSED = 1, and RepLate starts
        // OUT, which is why AssetDeployments must not list it.
        Rows.sql("INSERT INTO PROJECTS (ID, NAME, DEPARTMENTID, STARTDATE, CLOSED) VALUES (915001, 'RepOpen', 915001, ?, 0),"
            + " (915002, 'RepShut', 915001, ?, 1), (915003, 'RepLate', 915001, ?, 0)", IN, IN, OUT);
        Rows.sql("INSERT INTO CATEGORIZATIONS (ID, NAME) VALUES (915001, 'RepReason')");
        // Each entry gives the asset, project, status, extraction date, deployment date and
        // rejection date; A's link to RepLate and A's second rejection are dated OUT.
        Object[][] lLinks = { { a, 915001, "deployed", IN, IN, null }, { a, 915002, "Deployed", IN, IN, null },
            { b, 915001, "rejected", IN, null, IN }, { a, 915003, "deployed", OUT, OUT, null },
            { b, 915001, "investigating", IN, null, null }, { a, 915001, "rejected", OUT, null, OUT } };
        // The links get IDs 915001 to 915006, and every one points to the RepReason categorization
        // as its rejection reason.
        for (int i = 0; i < lLinks.length; i++)
            Rows.sql("INSERT INTO PROJECTSASSETS (ID, ASSETID, PROJECTID, ADDEDBYUSERID, STATUS, EXTRACTIONDATE, DEPLOYMENTDATE,"
                + " REJECTIONDATE, REJECTIONREASON, CERTIFIEDSOURCE) VALUES (?, ?, ?, 1, ?, ?, ?, ?, 915001, '')", 915001 + i, lLinks[i][0], lLinks[i][1],
                lLinks[i][2], lLinks[i][3], lLinks[i][4], lLinks[i][5]);
        // A gets ratings 5 and 3, which gives the 4 that the AssetRatings row expects for RepA.
        Rows.sql("INSERT INTO REVIEWS (ID, ASSETID, RATING) VALUES (915001, ?, 5), (915002, ?, 3)", a, a);
        // All three queue entries belong to B: type 1 is entered and approved IN, type 2 is
        // entered IN and still open, and another type 2 is entered and approved OUT.
        Rows.sql("INSERT INTO REGISTRARQUEUES (ID, ASSETID, QUEUETYPE, ENTEREDDATE, APPROVEDDATE) VALUES (915001, ?, 1, ?, ?),"
            + " (915002, ?, 2, ?, NULL), (915003, ?, 2, ?, ?)", b, IN, IN, b, IN, b, OUT, OUT);
        // Each entry gives the result count, the date and the criteria; rep-a is logged twice in
        // range with 7 and 0 results, which gives "rep-a|2|" and the 7 in SearchMostResults, while
        // rep-c and rep-d fall OUT and must stay absent.
        Object[][] lSearches = { { 7, IN, "rep-a" }, { 0, IN, "rep-a" }, { 0, IN, "rep-b" }, { 9, OUT, "rep-c" }, { 0, OUT, "rep-d" } };
        for (int i = 0; i < lSearches.length; i++) {
            Rows.sql("INSERT INTO SEARCHLOG (ID, RESULTCOUNT, USERID, CREATEDDATE) VALUES (?, ?, 1, ?)", 915001 + i, lSearches[i][0], lSearches[i][1]);
            // Each log has exactly one part, and that part reuses the log's own ID.
            Rows.sql("INSERT INTO SEARCHLOGPARTS (ID, CRITERIA, NAME, SEARCHLOGID, TYPE) VALUES (?, ?, 'GENERAL', ?, 'like')",
                915001 + i, lSearches[i][2], 915001 + i);
        }
    }

    @Test
    public void countsTheRowsOfTheMonth() throws Exception {
        // The range is fixed to March 2001, and mFilters, such as "&open=on", narrows the report
        // further.
        InputStream lIn = new URL(WebApp.baseUrl() + "/reports/report.jsp?report=" + mReport + "&start=2001-03-01&end=2001-03-31" + mFilters).openStream();
        // The "\A" delimiter reads the whole stream as one token. Cell and row ends must be
        // replaced before every other tag is stripped, so "<tr><td>rep-a</td><td>2</td></tr>"
        // becomes "rep-a|2|" plus a newline.
        String lText = new Scanner(lIn, "UTF-8").useDelimiter("\\A").next()
            .replace("</td>", "|").replace("</tr>", "\n").replaceAll("<[^>]*>", "");
        lIn.close();
        // lAt is where the next expected text may begin.
        int lAt = 0;
        for (String lRow : mRows) {
            // The search starts after the previous match, so the rows must appear in the listed
            // order, and a text listed twice, such as "RepOpen|", must occur twice.
            lAt = lText.indexOf(lRow, lAt);
            assertTrue(lRow + " in\n" + lText, lAt >= 0);
            lAt += lRow.length();
        }
        // The absent text is checked against the whole page, not only after the last match.
        assertFalse(mAbsent + " in\n" + lText, lText.contains(mAbsent));
    }
}
