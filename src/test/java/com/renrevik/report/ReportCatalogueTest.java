/*
 * The first test fetches the catalogue page over HTTP from the shared Jetty instance and checks
 * that its parts occur in order. The other two feed .toc XML straight into the ReportTOCFactory
 * singleton and read back the sections it keeps. Those two call WebApp.baseUrl first, only so that
 * the application is running before the factory is used.
 */
package com.renrevik.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.testsupport.WebApp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/**
 * The report catalogue in the running application: the page lists the sections of the .toc files
 * in the order of reports.properties, each report of a section by the display name its definition
 * gives, linked where it runs, under the style of the report template.
 */
public class ReportCatalogueTest {

    @Test
    public void listsTheSectionsInTheirOrderWithTheirReports() throws Exception {
        InputStream lIn = new URL(WebApp.baseUrl() + "/reports/report.jsp").openStream();
        // The "\\A" delimiter makes next() return the whole stream as a single token.
        String lPage = new Scanner(lIn, "UTF-8").useDelimiter("\\A").next();
        lIn.close();
        String[] lInOrder = { ".reptitle {", "<h2>Reuse</h2>", "<a href=\"report.jsp?report=ReuseByProject\">Reuse by project</a>",
            "<h2>Assets</h2>", "<a href=\"report.jsp?report=PendingAssetStatus\">Pending asset status</a>", "<h2>Search</h2>",
            "<a href=\"report.jsp?report=SearchNoResults\">Searches producing no results</a>" };
        int lAt = 0;
        for (String lPart : lInOrder) {
            // Each search starts where the previous part was found, so a part that only occurs
            // earlier on the page fails the test.
            lAt = lPage.indexOf(lPart, lAt);
            assertTrue(lPart + " in\n" + lPage, lAt >= 0);
        }
    }

    @Test
    public void aSummaryWrappedOverTwoLinesKeepsItsWordsApart() throws Exception {
        WebApp.baseUrl();
        String lToc = "<reportSections><reportSection name=\"Wrapped\"><summary>Assets taken\ninto projects.</summary></reportSection></reportSections>";
        // The XML goes in under a resource path as if read from a .toc file.
        ReportTOCFactory.getInstance().processResourceFile("/WEB-INF/config/reports/wrapped.toc", new ByteArrayInputStream(lToc.getBytes("UTF-8")));
        // The newline inside the summary must come back unchanged; dropping it would run "taken"
        // and "into" together.
        assertEquals("Assets taken\ninto projects.", ((ReportSection) ReportTOCFactory.getInstance().getResource("wrapped")).getSummary());
    }

    @Test
    public void eachSectionOfAFileIsKept() throws Exception {
        WebApp.baseUrl();
        String lToc = "<reportSections><reportSection name=\"Early\"><summary>First</summary></reportSection>"
            + "<reportSection name=\"Late\"><summary>Second</summary></reportSection></reportSections>";
        // Both sections come from one file, so registering the second must not replace the first.
        ReportTOCFactory.getInstance().processResourceFile("/WEB-INF/config/reports/twosections.toc", new ByteArrayInputStream(lToc.getBytes("UTF-8")));
        assertEquals("First", ((ReportSection) ReportTOCFactory.getInstance().getResource("Early")).getSummary());
        assertEquals("Second", ((ReportSection) ReportTOCFactory.getInstance().getResource("Late")).getSummary());
    }
}
