/*
 * Checks once, when the class loads, whether the database schema matches the expected version and
 * whether an upgrade is in progress. It exposes the outcome through static getters. The single
 * eager instance runs the check in its constructor. A setting can bypass the query and mark the
 * database valid. Otherwise row id 0 of productversions is read and its dbversion compared with
 * CURRENT_DATABASE_VERSION. An exception sets mErrorOccurred and leaves the flags false. Results
 * stay fixed for the life of the loaded class.
 */
package com.renrevik.cmee.util;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.registry.resources.ProductBranding;
import com.renrevik.util.formatter.Formatter;

/**
 * Utility Static Object for versioning and database version checking
 *
 */
public class ProductVersion extends ProductVersionConstants {

    /**
     * Built during class initialization, so the first call to any static method triggers the
     * database query.
     */
    private static ProductVersion mInstance = new ProductVersion();

    private boolean mDatabaseValid = false;
    private boolean mUpgradeInProgress = false;
    private boolean mDatabaseVersionCorrect = false;
    private boolean mErrorOccurred = false;

    String mAppVersionInDatabase = "";
    String mDbVersionInDatabase = "";


    private ProductVersion() {
        //Check to see if we want to bypass all database processing
        boolean lSkipCheck = SettingsBroker.getInstance().getBooleanSetting(CURRENT_DATABASE_SKIP_PROPERTY);
        // The bypass marks the database valid without a query; both version strings stay "".
        if(lSkipCheck) {
            mDatabaseValid = true;
            mUpgradeInProgress = false;
            mDatabaseVersionCorrect = true;
            return;
        }

        DBconnection lConn = null;
        DBcursorEx lSelectCursor = null;
        try {
            lConn = new DBconnection("ProductVersion initialization");
            String lSQL = "select appversion, dbversion, upgradeinprogress from productversions where id=0";

            lSelectCursor = lConn.getNewCursor("ProductVersion");
            boolean rc = lSelectCursor.selectOne(lSQL);

            // With no row found, both versions stay "", the version check fails and the database
            // is reported invalid.
            if(rc) {
                mAppVersionInDatabase = lSelectCursor.getString("appversion");
                mDbVersionInDatabase = lSelectCursor.getString("dbversion");
                mUpgradeInProgress = lSelectCursor.getBoolean("upgradeinprogress");
            }

            //Is System going to run with database errors
            if(CURRENT_DATABASE_VERSION.equals(mDbVersionInDatabase)) {
                mDatabaseVersionCorrect = true;
            }

            if(!mDatabaseVersionCorrect) {
                System.out.println("ERROR:  " + ProductBranding.getString("product.name.long") + " is running against a database schema with an incorrect version.");
            }

            if(mUpgradeInProgress) {
                System.out.println("Warning:  " + ProductBranding.getString("product.name.long") + " is running in maintenance mode until the current upgrade operation is completed.  The application will need to be restarted to take effect.");
            }

            // Valid requires both a matching schema version and no upgrade in progress.
            mDatabaseValid = (mDatabaseVersionCorrect && mUpgradeInProgress == false);
        }
        catch(Exception e) {
            mErrorOccurred = true;
            e.printStackTrace();
        }
        finally {
            // The cursor is released before the connection it came from.
            if(lSelectCursor != null) {
                lSelectCursor.cleanup();
            }

            if(lConn != null) {
                lConn.cleanup();
            }
        }
    }

    public static String getHelpLink(String pTool) {
        String lDir = "";
        // The tool name is lowercased, HTML-escaped and followed by "/". "Admin" gives
        // HELP_URL_PREFIX + "admin/" + "index.html", and null gives the prefix plus the page.
        if(pTool != null) lDir = Formatter.formatForHTML(pTool.toLowerCase()) + "/"; //use formatforhtml to strip scripting attacks
        return HELP_URL_PREFIX + lDir + HELP_URL_PAGE;
    }

    public static boolean isDatabaseValid() {return mInstance.mDatabaseValid;}
    public static boolean isDatabaseVersionCorrect() {return mInstance.mDatabaseVersionCorrect;}
    public static boolean isUpgradeInProgress() {return mInstance.mUpgradeInProgress;}
    public static boolean isErrorOccurred() {return mInstance.mErrorOccurred;}
    public static String getDbVersionInDatabase() {return mInstance.mDbVersionInDatabase;}
}
