/*
 * Exercises DBcursorEx against a scratch CURSORTEST table. Literals built by format are embedded
 * in SQL run through doSQL, then read back with selectOne, doSelect and fetch and checked through
 * the typed getters and the upper-case field map. setUp creates the table when it is absent and
 * deletes every row before each test, so ids can repeat across tests. Prepared cursors and
 * batches, large-column writes through saveBlob, and statements generated by a Record from the
 * table definition are all read back through the same cursor.
 */
package com.renrevik.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DBcursorExTest
{
    private DBconnection mConn;
    private DBcursorEx mCursor;

    @Before
    public void setUp() throws Exception
    {
        mConn = new DBconnection("DBcursorExTest");
        mCursor = mConn.getNewCursor();
        mCursor.doSQL("CREATE TABLE IF NOT EXISTS CURSORTEST (ID BIGINT PRIMARY KEY, NAME VARCHAR(100), "
            + "FLAG INT, CREATED TIMESTAMP, TEXT CLOB, DATA BLOB)");
        mCursor.doSQL("DELETE FROM CURSORTEST");
    }

    @After
    public void tearDown()
    {
        mConn.cleanup();
    }

    @Test
    public void formatQuotesStringsAndRoundTripsThroughSql() throws Exception
    {
        // Every single quote must be doubled and the whole wrapped in quotes, so the two quotes in
        // O'Brien's and the four in ''x'' all become pairs; reading the row back proves the
        // literal stores the original text unchanged.
        String lName = "O'Brien's ''x''";
        // A cursor made without a connection can format too.
        assertEquals("'O''Brien''s ''''x'''''", new DBcursorEx().format(lName));
        assertEquals("NULL", mCursor.format((Object) null));
        // doSQL returns the affected row count, 1 here; format(true) must yield a value that
        // getBoolean reads back as true from the INT column.
        assertEquals(1, mCursor.doSQL("insert into cursortest (id, name, flag) values (" + mCursor.format(1L) + ", "
            + mCursor.format(lName) + ", " + mCursor.format(true) + ")"));
        assertTrue(mCursor.selectOne("select name, flag from cursortest where id = 1"));
        assertEquals(lName, mCursor.getString("name"));
        assertTrue(mCursor.getBoolean(2));
    }

    @Test
    public void theEmptyStringIsWrittenAsNullAndNullReadAsIt() throws Exception
    {
        // format("") must produce a literal that stores NULL, since the select below only matches
        // a null name; both getString overloads then map that NULL back to "".
        mCursor.doSQL("insert into cursortest (id, name) values (3, " + mCursor.format("") + ")");
        assertTrue(mCursor.selectOne("select name from cursortest where id = 3 and name is null"));
        assertEquals("", mCursor.getString("name"));
        assertEquals("", mCursor.getString(1));
    }

    @Test
    public void formatDatesAsTimestampsAndBoundsOfTheDay() throws Exception
    {
        Date lNoon = new GregorianCalendar(2020, Calendar.MARCH, 4, 12, 30, 15).getTime();
        mCursor.doSQL("insert into cursortest (id, created) values (2, " + mCursor.format(lNoon) + ")");
        // The START_OF_DAY and END_OF_DAY overloads turn the same date into the first and last
        // instant of its day, so the stored 12:30:15 lies between them.
        assertTrue(mCursor.selectOne("select created from cursortest where created >= "
            + mCursor.format(lNoon, DBcursorEx.START_OF_DAY) + " and created <= " + mCursor.format(lNoon, DBcursorEx.END_OF_DAY)));
        assertEquals(lNoon, mCursor.getDate("created"));
        // Nothing stored lies after the day's end bound.
        assertFalse(mCursor.selectOne("select id from cursortest where created > " + mCursor.format(lNoon, DBcursorEx.END_OF_DAY)));
    }

    @Test
    public void failingStatementsReportInsteadOfThrowing() throws Exception
    {
        // Errors come back as results rather than exceptions: -1 from doSQL, false from doSelect,
        // and a fetch after the failed select yields no row.
        assertEquals(-1, mCursor.doSQL("insert into no_such_table values (1)"));
        assertFalse(mCursor.doSelect("select * from no_such_table"));
        assertFalse(mCursor.fetch());
    }

    @Test
    public void preparedBatchAndFieldsByUpperCaseName() throws Exception
    {
        DBcursorEx lCursor = mConn.getNativeConnection().prepareCursor("insert into cursortest (id, name, created) values (?, ?, ?)");
        // Ids 3 and 4; setUp emptied the table, so id 3 from another test cannot collide.
        // Parameters are numbered from 1, and a null date must be accepted.
        for (int i = 3; i <= 4; i++)
        {
            lCursor.setLong(1, i);
            lCursor.setString(2, "n" + i);
            lCursor.setDate(3, null);
            lCursor.addBatch();
        }
        // One update count per batched row.
        assertArrayEquals(new int[] {1, 1}, lCursor.executeBatch());
        assertTrue(mCursor.doSelect("select id, name from cursortest order by id"));
        assertTrue(mCursor.fetch());
        // Keys are upper-case column names, and the numeric ID column comes back as a BigDecimal.
        Map lFields = mCursor.getFields();
        assertEquals(new BigDecimal(3), lFields.get("ID"));
        assertEquals("n3", lFields.get("NAME"));
        assertTrue(mCursor.fetch());
        assertEquals(4, mCursor.getLong(1));
        assertFalse(mCursor.fetch());
    }

    @Test
    public void saveBlobWritesTextAndBytesIntoLargeColumns() throws Exception
    {
        DBnativeConnection lNative = mConn.getNativeConnection();
        // setUp cleared the table, so the row with id 5 exists only through saveBlob; the é checks
        // that non-ASCII text survives both the CLOB and the BLOB column.
        assertTrue(lNative.saveBlob("cursortest", "id", 5, "text", "<xml>\u00e9</xml>"));
        assertTrue(lNative.saveBlob("cursortest", "id", 5, "data", "bin\u00e9"));
        assertTrue(mCursor.selectOne("select text, data from cursortest where id = 5"));
        assertEquals("<xml>\u00e9</xml>", mCursor.getLongString("text"));
        assertEquals("<xml>\u00e9</xml>", mCursor.getString("text"));
        assertEquals("bin\u00e9", mCursor.getLongString("data"));

        byte[] lBytes = {0, 1, (byte) 0xff};
        // The byte overload replaces the BLOB content; the 0xff byte checks that raw bytes pass
        // through no charset.
        assertTrue(lNative.saveBlob("cursortest", "id", 5, "data", lBytes, null));
        assertTrue(mCursor.selectOne("select text, data from cursortest where id = 5"));
        assertArrayEquals(lBytes, mCursor.getLongBinary("data"));
        // getLongBinary on the CLOB column returns the text's UTF-8 bytes.
        assertArrayEquals("<xml>\u00e9</xml>".getBytes(StandardCharsets.UTF_8), mCursor.getLongBinary("text"));
    }

    @Test
    public void recordBuildsInsertSelectAndUpdateFromTheTableDef() throws Exception
    {
        Record lRecord = mConn.getTabledef("cursortest").getNewRecord();
        // Field names match regardless of case: "Id", "name", "NAME" and "ID" address the same
        // columns; the quote in "it's" checks that the generated insert quotes values.
        lRecord.setValue("Id", new BigDecimal(6));
        lRecord.setValue("name", "it's");
        assertEquals(1, mCursor.doSQL(lRecord.getInsertStatement(mCursor)));
        lRecord.setValue("NAME", "changed");
        // The update targets the record's key, id 6, so exactly one row changes.
        assertEquals(1, mCursor.doSQL(lRecord.getUpdateStatement(mCursor)));
        assertTrue(mCursor.selectOne(lRecord.getSelectStatement() + " where id = 6"));
        assertEquals("changed", mCursor.getFields().get("NAME"));
        assertEquals(new BigDecimal(6), lRecord.getValue("ID"));
    }
}
