/*
 * Exercises report parameters and ReportSQL directly, with no database. A copy made by clone must
 * leave the original's values alone, and a required empty value is refused. A value replaces the
 * *value* marker in a parameter's SQL with its single quotes doubled. ReportSQL joins its base
 * query with the filters of parameters that have values, and with its own order.
 */
package com.renrevik.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Report parameters put their values into the report SQL; a copy starts empty and leaves the
 * original's values alone.
 */
public class ReportParametersTest {

    @Test
    public void aDateRangeCopyLeavesTheOriginalsDates() throws Exception {
        DateRangeParameter lRange = new DateRangeParameter();
        lRange.setName("created");
        lRange.setStartValue("01/02/2020");
        // The copy is discarded; only the original is checked afterwards.
        lRange.clone();
        // The start value is read back under the parameter name with "Start" appended.
        assertEquals("01/02/2020", lRange.getValue("createdStart"));
        // values is reached directly from the same package; a size of one shows that clone neither
        // added to it nor cleared it.
        assertEquals(1, lRange.values.size());
    }

    @Test
    public void aRequiredDateRangeWithoutAValueIsRefused() {
        DateRangeParameter lRange = new DateRangeParameter();
        lRange.setName("created");
        lRange.setRequired(true);
        // The SQL names the start value by the same derived key, between asterisks.
        lRange.setSQL("", "created >= '*createdStart*'");
        lRange.setStartValue("");
        try {
            // With required set and an empty start, getSQL must throw IllegalArgumentException;
            // the empty catch is the passing path.
            lRange.getSQL("");
            fail("SQL without the start date");
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void aProjectStatusCopyLeavesTheOriginalsValuesAndAQuoteStaysInItsLiteral() throws Exception {
        ProjectStatusParameter lStatus = new ProjectStatusParameter();
        lStatus.setSQL("", "status = '*value*'");
        lStatus.setValue("it's open");
        lStatus.clone();
        // This subclass wraps its SQL in parentheses, unlike a plain ReportParameter, and the
        // quote in it's is doubled to it''s.
        assertEquals("(status = 'it''s open')", lStatus.getSQL(""));
    }

    @Test
    public void aRegisteredStatusCopyLeavesTheOriginalsValuesAndAQuoteStaysInItsLiteral() throws Exception {
        RegisteredStatusParameter lStatus = new RegisteredStatusParameter();
        lStatus.setSQL("", "status = '*value*'");
        lStatus.setValue("it's registered");
        lStatus.clone();
        assertEquals("(status = 'it''s registered')", lStatus.getSQL(""));
    }

    @Test
    public void aQuoteInAValueStaysInItsLiteral() {
        ReportParameter lOwner = new ReportParameter();
        lOwner.setSQL("", "owner = '*value*'");
        lOwner.setValue("o'brien");
        // The single quote is doubled inside the literal, so the value cannot end the string
        // early.
        assertEquals("owner = 'o''brien'", lOwner.getSQL(""));
    }

    @Test
    public void aValueOnSQLWithoutAPlaceholderGivesThatSQL() {
        ReportParameter lFlag = new ReportParameter();
        lFlag.setSQL("", "active = 1");
        lFlag.setValue("on");
        // The SQL has no marker, so the value only switches the clause on and the SQL comes back
        // unchanged.
        assertEquals("active = 1", lFlag.getSQL(""));
    }

    @Test
    public void aFilterAfterAnEmptyOneFollowsTheWhereWhenTheReportHasNoWhereOfItsOwn() {
        ReportParameter lOwner = new ReportParameter();
        lOwner.setName("owner");
        lOwner.setSQL("", "owner = '*value*'");
        ReportParameter lStatus = new ReportParameter();
        lStatus.setName("status");
        lStatus.setSQL("", "status = '*value*'");
        lStatus.setValue("open");
        Map lParams = new TreeMap();
        lParams.put("owner", lOwner);
        lParams.put("status", lStatus);
        // The TreeMap keeps the parameters ordered by name, and owner has no value.
        ReportSQL lSQL = new ReportSQL("assets", "", "select * from assets", null, "", "", lParams, new ArrayList());
        // The empty owner adds nothing, not even a connector, so status follows where directly;
        // the two spaces come from the base query joined with an empty part.
        assertEquals("select * from assets  where status = 'open'", lSQL.getSQL("", Arrays.asList(lOwner, lStatus), new ArrayList()));
    }

    @Test
    public void theReportsOwnOrderIsKeptWhenNoSortIsChosen() {
        ReportSQL lSQL = new ReportSQL("assets", "", "select * from assets", null, "", "name", new TreeMap(), new ArrayList());
        // With empty parameter and sort lists, the report's own order column is appended as order
        // by.
        assertEquals("select * from assets  order by name", lSQL.getSQL("", new ArrayList(), new ArrayList()));
    }
}
