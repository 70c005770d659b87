package com.renrevik.db;

import com.renrevik.log4j.Category;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A cursor on a DBnativeConnection: runs plain SQL (doSelect(sql), doSQL(sql)) or the statement
 * set by setSqlstmt with its <code>?</code> parameters (doSelect(), doSQL()), and reads the rows
 * of the last select. A failing statement is logged and reported by the return value (false, -1).
 * A cursor made with a public constructor has no connection and only formats SQL literals.
 */
public class DBcursorEx
{
    /** time of day given to format(Date, String) for the first moment of the day */
    public static final String START_OF_DAY = "00:00:00";
    /** time of day given to format(Date, String) for the last moment of the day */
    public static final String END_OF_DAY = "23:59:59.999";

    private static Category sLog = Category.getInstance(DBcursorEx.class);

    private DBnativeConnection mNative;
    private String mName;
    private String mSqlstmt = null;
    private Statement mStatement = null;
    private PreparedStatement mPrepared = null;
    private ResultSet mResultSet = null;

    public DBcursorEx()
    {
        this(null);
    }

    public DBcursorEx(String pName)
    {
        mName = pName;
    }

    DBcursorEx(DBnativeConnection pNative, String pName)
    {
        mNative = pNative;
        mName = pName;
    }

    // ------------------------------------------------------------ statements

    /**
     * Runs a query; its rows are then read with fetch().
     *
     * @return false when the query failed
     */
    public boolean doSelect(String pSql) throws SQLException
    {
        closeResultSet();
        if (mStatement == null)
            mStatement = mNative.getConnection().createStatement();
        try
        {
            mResultSet = mStatement.executeQuery(pSql);
            return true;
        }
        catch (SQLException e)
        {
            sLog.error(mName + ": select failed: " + pSql, e);
            return false;
        }
    }

    /**
     * Runs the statement set by setSqlstmt with its parameters as a query.
     *
     * @return false when the query failed
     */
    public boolean doSelect() throws SQLException
    {
        closeResultSet();
        PreparedStatement lPrepared = prepared();
        try
        {
            mResultSet = lPrepared.executeQuery();
            return true;
        }
        catch (SQLException e)
        {
            sLog.error(mName + ": select failed: " + mSqlstmt, e);
            return false;
        }
    }

    /**
     * @return true when positioned on the next row of the last select
     */
    public boolean fetch() throws SQLException
    {
        return mResultSet != null && mResultSet.next();
    }

    /**
     * Runs a query and moves to its first row.
     *
     * @return false when the query failed or found no row
     */
    public boolean selectOne(String pSql) throws SQLException
    {
        return doSelect(pSql) && fetch();
    }

    /**
     * Runs an insert, update, delete or DDL statement.
     *
     * @return the row count, -1 when the statement failed
     */
    public int doSQL(String pSql) throws SQLException
    {
        closeResultSet();
        if (mStatement == null)
            mStatement = mNative.getConnection().createStatement();
        try
        {
            return mStatement.executeUpdate(pSql);
        }
        catch (SQLException e)
        {
            sLog.error(mName + ": statement failed: " + pSql, e);
            return -1;
        }
    }

    /**
     * Runs the statement set by setSqlstmt with its parameters.
     *
     * @return the row count, -1 when the statement failed
     */
    public int doSQL() throws SQLException
    {
        closeResultSet();
        PreparedStatement lPrepared = prepared();
        try
        {
            return lPrepared.executeUpdate();
        }
        catch (SQLException e)
        {
            sLog.error(mName + ": statement failed: " + mSqlstmt, e);
            return -1;
        }
    }

    /**
     * Sets the statement with <code>?</code> placeholders that the setters, doSelect(), doSQL()
     * and addBatch() use. It is prepared on first use, so it may still be edited through
     * getSqlstmt before that.
     */
    public void setSqlstmt(String pSql)
    {
        if (pSql != null && pSql.equals(mSqlstmt))
            return;
        close(mPrepared);
        mPrepared = null;
        mSqlstmt = pSql;
    }

    public String getSqlstmt()
    {
        return mSqlstmt;
    }

    private PreparedStatement prepared() throws SQLException
    {
        if (mPrepared == null)
            mPrepared = mNative.getConnection().prepareStatement(mSqlstmt);
        return mPrepared;
    }

    public void addBatch() throws SQLException
    {
        prepared().addBatch();
    }

    /**
     * @return the row count of each batched parameter set
     */
    public int[] executeBatch() throws SQLException
    {
        return prepared().executeBatch();
    }

    // ------------------------------------------------------------ parameters, 1-based

    public void setLong(int pIndex, long pValue) throws SQLException
    {
        prepared().setLong(pIndex, pValue);
    }

    public void setLong(int pIndex, Long pValue) throws SQLException
    {
        if (pValue == null)
            prepared().setNull(pIndex, Types.BIGINT);
        else
            prepared().setLong(pIndex, pValue.longValue());
    }

    public void setInt(int pIndex, int pValue) throws SQLException
    {
        prepared().setInt(pIndex, pValue);
    }

    public void setString(int pIndex, String pValue) throws SQLException
    {
        prepared().setString(pIndex, pValue);
    }

    public void setBoolean(int pIndex, boolean pValue) throws SQLException
    {
        prepared().setBoolean(pIndex, pValue);
    }

    public void setDouble(int pIndex, double pValue) throws SQLException
    {
        prepared().setDouble(pIndex, pValue);
    }

    /**
     * @param pValue the timestamp to bind, null for NULL
     */
    public void setDate(int pIndex, Date pValue) throws SQLException
    {
        if (pValue == null)
            prepared().setNull(pIndex, Types.TIMESTAMP);
        else
            prepared().setTimestamp(pIndex, new Timestamp(pValue.getTime()));
    }

    public void setNull(int pIndex, int pSqlType) throws SQLException
    {
        prepared().setNull(pIndex, pSqlType);
    }

    // ------------------------------------------------------------ current row

    public ResultSet getResultSet()
    {
        return mResultSet;
    }

    /**
     * @return the value, "" for NULL (format writes "" as NULL)
     */
    public String getString(String pColumn) throws SQLException
    {
        String lValue = mResultSet.getString(pColumn);
        return lValue == null ? "" : lValue;
    }

    /**
     * @return the value, "" for NULL
     */
    public String getString(int pIndex) throws SQLException
    {
        String lValue = mResultSet.getString(pIndex);
        return lValue == null ? "" : lValue;
    }

    /**
     * @return the value, 0 for NULL
     */
    public long getLong(String pColumn) throws SQLException
    {
        return mResultSet.getLong(pColumn);
    }

    public long getLong(int pIndex) throws SQLException
    {
        return mResultSet.getLong(pIndex);
    }

    public int getInt(String pColumn) throws SQLException
    {
        return mResultSet.getInt(pColumn);
    }

    public int getInt(int pIndex) throws SQLException
    {
        return mResultSet.getInt(pIndex);
    }

    /**
     * @return true for a non-zero number or a true boolean
     */
    public boolean getBoolean(String pColumn) throws SQLException
    {
        return mResultSet.getBoolean(pColumn);
    }

    public boolean getBoolean(int pIndex) throws SQLException
    {
        return mResultSet.getBoolean(pIndex);
    }

    /**
     * @return the date and time, null for NULL
     */
    public Date getDate(String pColumn) throws SQLException
    {
        return toDate(mResultSet.getTimestamp(pColumn));
    }

    public Date getDate(int pIndex) throws SQLException
    {
        return toDate(mResultSet.getTimestamp(pIndex));
    }

    private static Date toDate(Timestamp pValue)
    {
        return pValue == null ? null : new Date(pValue.getTime());
    }

    public float getFloat(String pColumn) throws SQLException
    {
        return mResultSet.getFloat(pColumn);
    }

    public float getFloat(int pIndex) throws SQLException
    {
        return mResultSet.getFloat(pIndex);
    }

    public BigDecimal getBigDecimal(String pColumn) throws SQLException
    {
        return mResultSet.getBigDecimal(pColumn);
    }

    /**
     * Reads a large text column; a binary column is read as UTF-8 text.
     */
    public String getLongString(String pColumn) throws SQLException, IOException
    {
        if (isBinary(mResultSet.getMetaData().getColumnType(mResultSet.findColumn(pColumn))))
        {
            byte[] lBytes = mResultSet.getBytes(pColumn);
            return lBytes == null ? null : new String(lBytes, StandardCharsets.UTF_8);
        }
        Reader lReader = mResultSet.getCharacterStream(pColumn);
        if (lReader == null)
            return null;
        StringBuffer lText = new StringBuffer();
        char[] lBuffer = new char[4096];
        try
        {
            for (int lCount; (lCount = lReader.read(lBuffer)) >= 0;)
                lText.append(lBuffer, 0, lCount);
        }
        finally
        {
            lReader.close();
        }
        return lText.toString();
    }

    /**
     * Reads a large binary column; a text column gives its UTF-8 bytes.
     */
    public byte[] getLongBinary(String pColumn) throws SQLException
    {
        if (isBinary(mResultSet.getMetaData().getColumnType(mResultSet.findColumn(pColumn))))
            return mResultSet.getBytes(pColumn);
        String lText = mResultSet.getString(pColumn);
        return lText == null ? null : lText.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return the columns of the current row keyed by upper-case name: numbers as BigDecimal,
     * large text as String, large binary as byte[]
     */
    public Map getFields() throws SQLException
    {
        Map lFields = new HashMap();
        ResultSetMetaData lMeta = mResultSet.getMetaData();
        for (int i = 1; i <= lMeta.getColumnCount(); i++)
        {
            Object lValue = mResultSet.getObject(i);
            if (lValue instanceof Clob)
                lValue = mResultSet.getString(i);
            else if (lValue instanceof Blob)
                lValue = mResultSet.getBytes(i);
            else if (lValue instanceof Number && !(lValue instanceof BigDecimal))
                lValue = new BigDecimal(lValue.toString());
            lFields.put(lMeta.getColumnLabel(i).toUpperCase(), lValue);
        }
        return lFields;
    }

    static boolean isBinary(int pSqlType)
    {
        return pSqlType == Types.BLOB || pSqlType == Types.BINARY || pSqlType == Types.VARBINARY
            || pSqlType == Types.LONGVARBINARY;
    }

    // ------------------------------------------------------------ SQL literals

    /**
     * @return the value as an SQL literal: NULL for null and for the empty string (the callers take
     * "" for NULL, as the database the code was written for stores it), a quoted string with its
     * quotes doubled, a number as is, a boolean as 1 or 0, a date as a JDBC timestamp escape
     */
    public String format(Object pValue)
    {
        if (pValue == null || "".equals(pValue))
            return "NULL";
        if (pValue instanceof Date)
            return "{ts '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) pValue) + "'}";
        if (pValue instanceof Boolean)
            return ((Boolean) pValue).booleanValue() ? "1" : "0";
        if (pValue instanceof BigDecimal)
            return ((BigDecimal) pValue).toPlainString();
        if (pValue instanceof Number)
            return pValue.toString();
        return "'" + pValue.toString().replace("'", "''") + "'";
    }

    /**
     * @param pTimeOfDay START_OF_DAY or END_OF_DAY
     * @return the day of pDate at the given time as a JDBC timestamp escape, NULL for null
     */
    public String format(Date pDate, String pTimeOfDay)
    {
        if (pDate == null)
            return "NULL";
        return "{ts '" + new SimpleDateFormat("yyyy-MM-dd").format(pDate) + " " + pTimeOfDay + "'}";
    }

    // ------------------------------------------------------------ cleanup

    /**
     * Closes the result and statements of the cursor.
     */
    public void cleanup()
    {
        closeResultSet();
        close(mStatement);
        close(mPrepared);
        mStatement = null;
        mPrepared = null;
        if (mNative != null)
            mNative.removeCursor(this);
    }

    private void closeResultSet()
    {
        if (mResultSet != null)
        {
            try
            {
                mResultSet.close();
            }
            catch (SQLException e)
            {
            }
            mResultSet = null;
        }
    }

    private static void close(Statement pStatement)
    {
        if (pStatement != null)
        {
            try
            {
                pStatement.close();
            }
            catch (SQLException e)
            {
            }
        }
    }
}
