/*
 * Ensures that every value in a settings.properties resource has a matching classname row in
 * entsettingssections. performMigration loads the file, looks up each value, and inserts a row
 * with an id from the connection's ENTSETTINGSSECTIONS sequence for any value not found.
 * verifyMigration repeats the same lookups without writing and returns false if any value is still
 * missing. Both methods raise an exception when the file is absent or has no entries, and each
 * takes its own cursor from the caller's connection and releases it in finally, leaving commit or
 * rollback to the caller.
 */
package com.renrevik.cmee.migration.v30;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Copies the class names listed in settings.properties into the entsettingssections table.
 */
public class SettingSectionMigration extends GenericMigration
{
    static String ERROR_MISSING_PROPS = "Missing settings.properties file - the settings.properties file must be placed into the migration classes directory to successfully upgrade to ALER 3.0.  Please place the required file in the classes directory and re-run this migration process.";

    public SettingSectionMigration()
    {
        super();
    }

    /**
     * Returns false when at least one properties value has no matching row; the loop keeps going
     * after a miss, so every value is queried.
     */
    public boolean verifyMigration(DBconnection pConn, boolean pReportMisses) throws SQLException, Exception
    {
        DBcursorEx lCursor = null;
        String lSql = null;
        boolean lRet = true;

        try
        {
            lCursor = pConn.getNewCursor("verifyMigration");

            Properties lProps = new Properties();
            URL lUrl = null;

            // look up the file at the classpath root first, then next to this class
            lUrl = getClass().getResource("/settings.properties");
            if (lUrl == null)
                lUrl = getClass().getResource("settings.properties");
            if (lUrl == null)
                throw new Exception(ERROR_MISSING_PROPS);

            // The stream is closed in finally so it is released even when load throws on malformed
            // input.
            InputStream lIn = lUrl.openStream();
            try
            {
                lProps.load(lIn);
            }
            finally
            {
                lIn.close();
            }
            // Keys only serve to fetch values and never reach the database, so two keys with the
            // same value are satisfied by a single row.
            Enumeration lKeys = lProps.keys();

            // An empty file is treated as an error rather than as a migration with nothing to do.
            if (!lKeys.hasMoreElements())
                throw new Exception("Settings.properties file is empty.");

            while (lKeys.hasMoreElements())
            {
                String lSettingName = (String) lKeys.nextElement();
                String lSettingValue = (String) lProps.get(lSettingName);

                lSql = "SELECT id " + "FROM entsettingssections " + "WHERE classname = " + lCursor.format(lSettingValue) + " ";
                if (!lCursor.selectOne(lSql))
                    lRet = false; // the settings.properties classname was NOT found
            }
        }
        catch (Exception e)
        {
            // Printed here and rethrown unchanged, so the caller still sees the failure.
            e.printStackTrace();
            throw e;
        }
        finally
        {
            if (lCursor != null)
                lCursor.cleanup();
        }

        return lRet;
    }

    public boolean performMigration(DBconnection pConn) throws SQLException, Exception
    {
        DBcursorEx lCursor = null;
        String lSql = null;

        try
        {
            lCursor = pConn.getNewCursor("performMigration");

            Properties lProps = new Properties();
            URL lUrl = null;

            // look up the file at the classpath root first, then next to this class
            lUrl = getClass().getResource("/settings.properties");
            if (lUrl == null)
                lUrl = getClass().getResource("settings.properties");
            if (lUrl == null)
                throw new Exception(ERROR_MISSING_PROPS);

            InputStream lIn = lUrl.openStream();
            try
            {
                lProps.load(lIn);
            }
            finally
            {
                lIn.close();
            }
            Enumeration lKeys = lProps.keys();

            if (!lKeys.hasMoreElements())
                throw new Exception("Settings.properties file is empty.");

            while (lKeys.hasMoreElements())
            {
                String lSettingName = (String) lKeys.nextElement();
                String lSettingValue = (String) lProps.get(lSettingName);

                lSql = "SELECT id " + "FROM entsettingssections " + "WHERE classname = " + lCursor.format(lSettingValue) + " ";
                // Looking up before inserting means a rerun only inserts values that still lack a
                // row, and a value repeated under a second key finds the row inserted earlier in
                // this same transaction.
                if (!lCursor.selectOne(lSql))
                { // the settings.properties classname was NOT found
                    // A sequence id is taken only when an insert actually happens.
                    long lId = pConn.getNextID("ENTSETTINGSSECTIONS");
                    lSql = "INSERT INTO entsettingssections " + "(id, classname) " + "VALUES " + "(" + lId + ", " + lCursor.format(lSettingValue) + ") ";
                    lCursor.doSQL(lSql);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            if (lCursor != null)
                lCursor.cleanup();
        }

        // Always true: every failure surfaces as an exception instead of a false result.
        return true;
    }

    public String getDisplayTitle()
    {
        return "Copies values from settings.properties file to entsettingssections table.";
    }

    public static void main(String[] args)
    {
        try
        {
            // Unlike Runner.main, a failure here is only printed and does not produce a non-zero
            // exit status.
            Runner.runMigration("com.renrevik.cmee.migration.v30.SettingSectionMigration");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
