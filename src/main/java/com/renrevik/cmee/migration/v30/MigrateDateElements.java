package com.renrevik.cmee.migration.v30;

import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.util.XmlUtil;
import com.renrevik.util.formatter.Formatter;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Fills assetxmlindex.datevalue from stringvalue for every custom element that an asset type's
 * editor XML declares as single-value-date.
 */
public class MigrateDateElements extends GenericMigration {
          
    /**
    * @return true if no single-value-date element still lacks a date value.
    */
    @Override
    public boolean verifyMigration(DBconnection pConn, boolean pReportMisses)
    throws SQLException{
        DBcursorEx lSelectCursor = null;
        DBcursorEx lCursor = null;
        String lSelectSQL = null;
        boolean lRC = false;

        try {
            long lID = 0;

            lSelectCursor = pConn.getNewCursor("performMigration-selectCursor");

            // Every editor XML is parsed on each verify, so the cost grows with the number of
            // asset types times their date elements.
            lSelectSQL = "select assettypeid, editorxml from assettypeeditorxmls";
            lRC = lSelectCursor.doSelect(lSelectSQL);
            while (lRC && lSelectCursor.fetch()) {
                System.out.print(".");
                try {
                    // get the assettype being checked
                    lID = lSelectCursor.getLong("assettypeid");
                    
                    // get the editor xml used to edit this asset type
                    String lXml = lSelectCursor.getLongString("editorxml");
                    Document lDoc = XmlUtil.createDocument(lXml);
                    
                    // parse the editor xml to determine the custom elements
                    TreeMap lMap = new TreeMap();            
                    // The map is keyed by element path with the element as value; its name is the
                    // element type.
                    lMap = AssetTypeFactory.getInstance().loadElementMap(lMap, lDoc.getRootElement(), null);
                    
                    // step through the custom elements and check if they
                    // are single-value-date types
                    Iterator lIt = lMap.entrySet().iterator();
                    while(lIt.hasNext()) {
                        Map.Entry lEntry = (Map.Entry)lIt.next();
                        String lFieldName = (String)lEntry.getKey();
                        String lFieldType = ((Element)lEntry.getValue()).getName();
                        
                        // if they are single-value-date types...
                        if (lFieldType.equals("single-value-date")) {
                            // get the xpath name and cleanup the beginning of it
                            lFieldName = lFieldName.substring(lFieldName.indexOf("/custom-data"));
                            
                            // A new cursor is opened per date element. On the early return below,
                            // this one is left to the finally block, which only ever holds the
                            // last cursor.
                            lCursor = pConn.getNewCursor("performMigration-selectCursor");
                            // get the data values stored for this date element
                            String lSql = "SELECT stringvalue, id, datevalue FROM assetxmlindex WHERE ";
                            lSql += "fieldid IN (SELECT id FROM assetxmlindexmappings ";
                            lSql += "WHERE fieldname = " + lSelectCursor.format(lFieldName) + ") ";
                            boolean lSelected = lCursor.doSelect(lSql);
                            while (lSelected && lCursor.fetch()) {
                                String lValue = lCursor.getString("stringvalue");
                                String lDateValue = lCursor.getString("datevalue");
                            
                                // if we retrieved the value as a String and
                                // the date value is null or an empty string
                                if (lValue.length() > 0 && (lDateValue == null
                                                    || lDateValue.length() == 0)) {
                                    return false;
                                }
                            }
                            lCursor.cleanup();
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Trouble selecting for AssetType ID "+lID);
                    e.printStackTrace();
                    // Any parse or lookup failure counts as not verified.
                    return false;
                }
            }
            return true;
        } finally {
            if (lSelectCursor != null) {
                lSelectCursor.cleanup();
            }
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }
    }
    
    /**
    * performs the actual migration.
    * @return true, if all migration was performed ok.
    */
    @Override
    public boolean performMigration(DBconnection pConn) throws SQLException{
        DBcursorEx lSelectCursor = null;
        DBcursorEx lUpdateCursor = null;
        DBcursorEx lCursor = null;
        String lSelectSQL = null;
        boolean lRC = false;

        try {
            long lID = 0;

            lSelectCursor = pConn.getNewCursor("performMigration-selectCursor");
            lUpdateCursor = pConn.getNewCursor("performMigration-updateCursor");

            lSelectSQL = "select assettypeid, editorxml from assettypeeditorxmls";
            lRC = lSelectCursor.doSelect(lSelectSQL);
            while (lRC && lSelectCursor.fetch()) {
                System.out.print(".");
                try {
                    // get the assettype being checked
                    lID = lSelectCursor.getLong("assettypeid");
                    
                    // get the editor xml used to edit this asset type
                    String lXml = lSelectCursor.getLongString("editorxml");
                    Document lDoc = XmlUtil.createDocument(lXml);
                    
                    // parse the editor xml to determine the custom elements
                    TreeMap lMap = new TreeMap();            
                    // The map holds the same path-to-element pairs that verifyMigration checks, so
                    // both methods walk the same date elements.
                    lMap = AssetTypeFactory.getInstance().loadElementMap(lMap, lDoc.getRootElement(), null);
                    
                    // step through the custom elements and check if they
                    // are single-value-date types
                    Iterator lIt = lMap.entrySet().iterator();
                    while(lIt.hasNext()) {
                        Map.Entry lEntry = (Map.Entry)lIt.next();
                        String lFieldName = (String)lEntry.getKey();
                        String lFieldType = ((Element)lEntry.getValue()).getName();
                        
                        // if they are single-value-date types...
                        if (lFieldType.equals("single-value-date")) {
                            // get the xpath name and cleanup the beginning of it
                            lFieldName = lFieldName.substring(lFieldName.indexOf("/custom-data"));
                            
                            lCursor = pConn.getNewCursor("performMigration-selectCursor");
                            // get the data values stored for this date element
                            String lSql = "SELECT stringvalue, id, datevalue FROM assetxmlindex WHERE ";
                            lSql += "fieldid IN (SELECT id FROM assetxmlindexmappings ";
                            lSql += "WHERE fieldname = " + lSelectCursor.format(lFieldName) + ") ";
                            boolean lSelected = lCursor.doSelect(lSql);
                            while (lSelected && lCursor.fetch()) {
                                String lValue = lCursor.getString("stringvalue");
                                long lXmlID = lCursor.getLong("id");
                                // If the stored string cannot be parsed and this throws, the whole
                                // migration returns false at this asset type.
                                Date lDate = Formatter.parseInternalDate(lValue);
                                
                                // The statement is built with lCursor's formatter but run through
                                // lUpdateCursor, so lSelectCursor's open result set keeps being
                                // fetched.
                                lSql = "UPDATE assetxmlindex SET datevalue = " + lCursor.format(lDate);
                                // id is the assetxmlindex row id read just above.
                                lSql += " WHERE id=" + lXmlID;
                                lUpdateCursor.doSQL(lSql);
                            }
                            // Cleaned up after each element because the finally block only reaches
                            // the last lCursor assigned.
                            lCursor.cleanup();
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Trouble updating for AssetType ID "+lID);
                    e.printStackTrace();
                    // Returns false at the first failing asset type. Datevalue rows already
                    // written stay as far as this method goes.
                    return false;
                }
            }
            return true;
        } finally {
            if (lSelectCursor != null) {
                lSelectCursor.cleanup();
            }
            if (lUpdateCursor != null) {
                lUpdateCursor.cleanup();
            }
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }
    }
    
    @Override
    public String getDisplayTitle() {
        return "Copies date values from STRINGVALUE to DATEVALUE in ASSETXMLINDEX";
    }
    
    public static void main(String[] args) {
        try {
            Runner.runMigration("com.renrevik.cmee.migration.v30.MigrateDateElements");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
}
