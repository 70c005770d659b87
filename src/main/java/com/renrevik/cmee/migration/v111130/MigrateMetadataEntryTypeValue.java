/*
 * Checks and rewrites the stored viewer definition of metadata entry 50000 in
 * metadataentrystorage. Runner first calls verifyMigration without reporting to decide whether the
 * work is already done. If it is not, performMigration overwrites the binarydata column with a
 * fixed viewer document, and verifyMigration runs again before Runner commits or rolls back. The
 * entry counts as migrated only when the select succeeds and no stored value contains the old
 * right-aligned td markup. The new document contains none, so a successful save then passes
 * verification.
 */
package com.renrevik.cmee.migration.v111130;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.sql.SQLException;

/**
 * Migration class that corrects the "metadata entry type" used for "harvesting properties".
 */
public class MigrateMetadataEntryTypeValue extends GenericMigration
{
    /**
     * See <code>GenericMigration.verifyMigration()</code> for details.
     *
     * @throws SQLException upon fatal database error
     */
    public boolean verifyMigration(DBconnection pConn, boolean pReportMisses)
        throws SQLException
    {
        // local variables
        DBcursorEx lSelectCursor = null;       // cursor for looping
        String lSelectSQL = null;            // selects for looping
        boolean lRC;                             // results from db interaction

        try
        {
            // The cursor is released in the finally block on every path out of the method.
            lSelectCursor = pConn.getNewCursor("performMigration-selectCursor");

            // select the stored data of metadata entry 50000
            lSelectSQL = "SELECT binarydata FROM metadataentrystorage WHERE entryid = 50000";
            lRC = lSelectCursor.doSelect(lSelectSQL);
            // A failed select counts as not migrated, which makes Runner perform the migration.
            if (!lRC)
            {
                return false;
            }

            // check each stored value for the old html
            while (lRC && lSelectCursor.fetch())
            {
                // One dot is printed per fetched row as progress, whether or not reporting was
                // requested.
                System.out.print(".");

                // Get the value
                String lValue = lSelectCursor.getLongString("binarydata");

                // if value contains bad html the migration is not done
                if (lValue.toString().indexOf("<td align=\"right\">") > 0)
                    return false;

            }
        } catch (Exception e)
        {
            // Any failure while reading, including an SQLException, is printed and turned into
            // false rather than thrown, so Runner treats it as not yet migrated or as failed
            // verification.
            e.printStackTrace();
            return false;
        } finally
        {
            if (lSelectCursor != null)
                lSelectCursor.cleanup();
        }
        // Reached when every row was fetched without a match, including when the select returned
        // no rows.
        return true;
    }

    /**
     * See <code>GenericMigration.performMigration()</code> for details.
     *
     * @throws SQLException upon fatal database error
     */
    public boolean performMigration(DBconnection pConn)
        throws SQLException
    {
        // The embedded XSLT renders each distinct child element name of sync once, except intname,
        // with underscores shown as spaces, beside a nested table of every value with that name.
        String lViewer = "<viewer><metadata-type>internal.introspector.store</metadata-type>" +
            "    <xslt><![CDATA[<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\">" +
            "    <xsl:output method=\"html\"/> " +
            "<xsl:key name=\"propNameKey\" match=\"*\" use=\"name()\"/>" +
            "    <xsl:template match=\"//sync\">" +
            "        <html>" +
            "                        <big style=\"font-family:Arial; font-size:17px; font-weight:bold;\">Properties:</big><br />" +
            "            <hr/>" +
            "            <table cellspacing=\"2\" cellpadding=\"2\" style=\"font-family:Arial; font-size:14px;\">" +
            "                <!-- choose each unique property name (other than internal name)-->" +
            "                 <xsl:for-each select=\"./*[generate-id() = generate-id(key('propNameKey',name())[1])  and name()!='intname']\">" +
            "                  <xsl:variable name=\"propName\" select=\"name()\"/>" +
            "                    <tr>" +
            "                       <td><table><tr><td valign=\"right\"><xsl:value-of select='translate(name(),\"_\",\" \")'/></td></tr></table></td>" +
            "             <div style=\"padding-left: 10px;\">" +
            "              <td><table>" +
            "             <!-- for each value with this property name -->" +
            "             <xsl:for-each select=\"../*[name() = $propName]\">" +
            "              <tr><td><b><xsl:value-of select=\".\"/></b></td></tr>" +
            "           </xsl:for-each>" +
            "           </table></td>" +
            "                       </div>" +
            "                    </tr>" +
            "                </xsl:for-each>" +
            "            </table>" +
            "        </html>" +
            "    </xsl:template>" +
            "    </xsl:stylesheet>]]></xslt></viewer>";

        try
        {
            // saveBlob writes the whole document into binarydata of the row whose entryid is
            // 50000, inside the transaction Runner began; nothing is committed here.
            pConn.getNativeConnection().saveBlob(
                "metadataentrystorage",
                "entryid",
                50000L,
                "binarydata",
                lViewer);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            // Returning false makes Runner report the failure and roll back.
            return false;
        }
    }

    /**
     * See <code>GenericMigration.getDisplayTitle()</code> for details.
     */
    public String getDisplayTitle()
    {
        return "Updates the XSLT in the metadata entry type for Harvester Properties " +
            "by replacing 'align=left' with 'valign=left'";
    }

    /**
     * Runs this class as a migration.
     */
    public static void main(String[] args)
    {
        try
        {
            // Runs Runner's full check, perform, verify and commit sequence; exceptions, including
            // class loading errors, are only printed and set no exit status.
            Runner.runMigration("com.renrevik.cmee.migration.v111130.MigrateMetadataEntryTypeValue");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
