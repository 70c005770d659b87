package com.renrevik.cmee.diag.assettype;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.io.IOException;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Purpose: Checks the structure of the queues and makes fixes necessary to make sure
 * every queue tab in the editor XML refers to a registrarqueuetype that exists in the database.
 * <BR><BR>
 * Utility that will scan an asset type and make sure that all registered queues exist in 
 * the editor XML.  This can be used to make the type "whole" when changes are made to the editor
 * XML by a tool or by hand editing.  
 *
 */
public class ValidateQueues {

    /**
     * Dry run: reports what would change without writing anything.
     */
    public boolean validate(DBconnection pConn, long pId) {
        return validate(pConn, pId, false);
    }
    
    /**
     * 
     * @param pConn connection to use, or null to open a new one
     * @param pId id of the asset type to check
     * @param saveChanges whether changes are written to the database
     * @return true if the type was changed and false if no changes were necessary
     */
    public boolean validate(DBconnection pConn, 
            long pId, 
            boolean saveChanges)
    {
        // If pConn is null, a connection is opened here and closed in finally; a caller's
        // connection is never closed. Both the queue inserts and the editor XML save run in the
        // transaction begun below. It is committed only when something was fixed and saveChanges
        // is true, and rolled back otherwise, including when an error ends the check.
        DBconnection lConn = null;
        DBcursorEx lCursor = null;
        DBcursorEx lCursorFixer = null;
        boolean ret = false;
        try
        {
            if (pConn != null) {
                lConn = pConn;
            } else {
                lConn = new DBconnection("ValidateQueues.validate()");
            }
            lConn.getNativeConnection().beginTransaction();
            lCursor = lConn.getCursor();
            
            AssetType lAssetType = AssetTypeFactory.getInstance().get(lConn, pId);
            System.out.println("Verifying Registrar Queues on: " + lAssetType.getName() + " (" + lAssetType.getID() + ") Type");
            
            String lEditorXML = lAssetType.getEditorXML();
            
            boolean fixed = false;
            
            XQLTool xql = new XQLTool();
            // Parse errors are only printed, and the tab lookup below still runs on whatever xql
            // holds.
            try {
                xql.setXML(lEditorXML);
            } catch (IOException ioEx) {
                ioEx.printStackTrace(System.err);
            } catch (SAXException saxEx) {
                saxEx.printStackTrace(System.err);
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
            }
            
            NodeList nodes = xql.getNodeList("/cmee/tabs/tab");
            String queueids = "";
            for(int i = 0; i < nodes.getLength(); i++)
            {
                // A tab whose id is missing or not numeric throws here. The outer catch then ends
                // checking of this type, and nothing is committed.
                long queueid = Long.parseLong(((Element)nodes.item(i)).getAttribute("id"));
                String queuename = ((Element)nodes.item(i)).getAttribute("name");
                long lCount = 0;
                
                String queueline = "  Queue: " + queuename + " (" + queueid + ")  ";
                System.out.print(queueline);
                
                StringBuffer lSql = new StringBuffer("");
                lSql.append("select count(*) as c from registrarqueuetypes where id=").append(lCursor.format(queueid));
                lSql.append(" and name=").append(lCursor.format(queuename));
                lSql.append( " and assettypeid=").append(lCursor.format(lAssetType.getID()));
                // If selectOne() returns false, the tab is skipped with no status line printed.
                if (lCursor.selectOne(lSql.toString())){
                    lCount = lCursor.getLong("c");
                
                    if(lCount == 0)
                    {
                        // we have a potential error in the type.  There are two reasons why we can't match the name here:
                        // 1. the id isn't in the registrarQueueType table so we found a story defined in the editor but
                        //    with a bad id (or just a new story)
                        // 2. referring to something invalid in the registry, so we need to fix the editorXML.
                        long newID = 0;
                        {
                            try
                            {
                                lCursorFixer = lConn.getCursor();
                                
                                StringBuffer lSqlFixer = new StringBuffer("");
                                lSqlFixer.append("select id from registrarqueuetypes where name=").append(lCursorFixer.format(queuename));
                                lSqlFixer.append(" and assettypeid=").append(lCursorFixer.format(lAssetType.getID()));
                                lCursorFixer.doSelect(lSqlFixer.toString());
                                // newID ends as the single matching id, or 0 when there are zero
                                // or several matches. For example, rows with ids 5 and 7 give 0.
                                while(lCursorFixer.fetch())
                                {
                                    // if there is more than one match (changing IDs would screw them
                                    // both up), just break out, the fixID is 0.
                                    long lExistingID = lCursorFixer.getLong("id");
                                    if(newID != 0)
                                    {
                                        newID = 0;
                                        break;
                                    }
                                    else
                                    {
                                        newID = lExistingID;
                                    }
                                }
                            }
                            catch(Exception ex)
                            {
                                // eat this exception and let it launch a new action queue
                            }
                            finally
                            {
                                if(lCursorFixer != null)
                                {
                                    lCursorFixer.cleanup();
                                    lCursorFixer = null;
                                }
                            }
                        }
                        
                        // If we get here, we either found a way to fix it, or we're dealing 
                        // with a new queue.  If this is a new queue, the id should be "0"
                        // to let the system know to use a new id (will happen later).
                        ((Element)nodes.item(i)).setAttribute("id", "" + newID);
                        fixed = true;
                        System.out.println("MODIFIED -> " + (newID == 0 ? " Creating a new queue" : " Adjusting to match existing queue"));
                    }
                    else
                    {
                        System.out.println("STRUCTURE OK");
                    }
                }
            }
            
            // Now that we have checked to make sure every story maps to an existing queue type, we need to
            // make sure every asset has everything it needs
            System.out.println("Verifying Registrar Queues on: " + lAssetType.getName() + " (" + lAssetType.getID() + ") Each Asset");
            StringBuffer lSql = new StringBuffer("");            
            
            // Get a cursor of assets of this type that have been accepted where there are
            // queue types registered but not created.
             lSql = new StringBuffer("select a.id as assetid, rqt.id as queuetype, rqt.sortorder from registrarqueuetypes rqt,"
                    + " assets a where rqt.inactive=0 and a.accepteddate is not null and rqt.id not in ( select queuetype from registrarqueues rq"
                    + " where rq.assetid=a.id ) and rqt.assettypeid=a.assettypeid and a.assettypeid=")
                    .append(lCursor.format(lAssetType.getID())).append(" order by a.id, rqt.sortorder");
            
            boolean lRc = lCursor.doSelect(lSql.toString());
            int fixedqueues = 0;
            while(lRc && lCursor.fetch()){
                long assetid = lCursor.getLong("assetid");
                long queuetypeid = lCursor.getLong("queuetype");
                
                lCursorFixer = lConn.getCursor();
                
                StringBuffer lSqlFixer = new StringBuffer();
                // In a dry run nothing is inserted, but the row is still counted and fixed is set
                // so the report and return value show the pending change.
                if(saveChanges)
                {
                    // Make a new queue for the asset
                    long registrarqueuesid = lConn.getNextID("REGISTRARQUEUES");
                    lSqlFixer.append("insert into registrarqueues (id, assetid, queuetype, entereddate, assignedto) values (");
                    lSqlFixer.append(lCursorFixer.format(registrarqueuesid)).append(", ");
                    lSqlFixer.append(lCursorFixer.format(assetid)).append(", ");
                    lSqlFixer.append(lCursorFixer.format(queuetypeid)).append(", ");
                    // entereddate comes from the database clock via the JDBC escape, and
                    // assignedto starts null.
                    lSqlFixer.append("{fn NOW()}, ");
                    lSqlFixer.append("null)");                
                    // Any row count other than 1 aborts this type through the outer catch, without
                    // a commit.
                    if (lCursorFixer.doSQL(lSqlFixer.toString()) != 1) {
                        throw new Exception("Database error.");
                    }
                }
                
                // Note that we fixed something
                fixedqueues ++;
                fixed = true;
                lCursorFixer.cleanup();
                lCursorFixer = null;
            }
            if(fixedqueues > 0){System.out.println("  Number of missing queues to be created: " + fixedqueues);}
            else {System.out.println("  No changes needed");}

            // fixed can come from either phase. When only queue rows were missing, the unchanged
            // editor XML is saved again along with the inserts.
            if(fixed)
            {
                String lNewEditorXML = xql.getXML("/");

                lAssetType.setEditorXML(lNewEditorXML);
                if(saveChanges)
                {
                    System.out.println("Changes Made - Saving: " + lAssetType.getName());
                    AssetTypeFactory.getInstance().save(lAssetType.getID(), lAssetType.getName(), lAssetType.getIcon(), lAssetType.getActiveStatus(),
                            lAssetType.getEditorXML(), lAssetType.getViewerXML(), lAssetType.getSchema(), lConn);
                    // This single commit covers the queue inserts and the asset type save.
                    lConn.getNativeConnection().commit();
                }
                else
                {
                    System.out.println("Changes Would Be Made: " + lAssetType.getName());
                    lConn.getNativeConnection().rollback();
                }
                // This is true in a dry run as well, which is how main knows to ask for a rerun
                // with "commit".
                ret = true;
            }
            else
            {
                lConn.getNativeConnection().rollback();
            }
            System.out.println();
        }
        
        catch (SQLException sqlEx) {
            sqlEx.printStackTrace(System.err);
            rollbackQuietly(lConn);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            rollbackQuietly(lConn);
        } finally {
            if (lCursorFixer != null) {
                lCursorFixer.cleanup();
            }
            if (lCursor != null) {
                lCursor.cleanup();
            }
            // Closes only a connection opened by this method.
            if (pConn == null && lConn != null) {
                lConn.cleanup();
            }
        }
        return ret;
    }

    private void rollbackQuietly(DBconnection pConn) {
        if (pConn == null) {
            return;
        }
        try {
            pConn.getNativeConnection().rollback();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Dry run over all types the query below selects.
     */
    public boolean validateAll()
    {
        return validateAll(false);
    }
    
    /**
     * 
     * @return true if any type was changed and false if no changes were necessary
     */
    public boolean validateAll(boolean saveChanges)
    {
        DBconnection lConn = null;
        boolean ret = false;
        
        DBcursorEx lCursor = null;
        try
        {
            lConn = new DBconnection("ValidateQueues.validateAll()");
            StringBuffer lSql = new StringBuffer("");
            lCursor = lConn.getCursor();
            
            // Only asset types with activestatus=0 are checked.
            lSql.append("select id from assettypes where activestatus=0");
            lCursor.doSelect(lSql.toString());
            while (lCursor.fetch()){        
                long lId = lCursor.getLong("id");
                // Every type uses this one shared connection, so validate() neither closes it nor
                // opens its own.
                if(validate(lConn, lId, saveChanges))
                {
                    ret = true;
                };
            }            
        }
        
        catch (SQLException sqlEx) {
            sqlEx.printStackTrace(System.err);
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
            if (lConn != null) {
                lConn.cleanup();
            }
        }
        return ret;
    }

    public static void main(String[] args) {
        boolean saveChanges = false;
        // Saving is enabled only when the first argument is "commit", in any letter case. Later
        // arguments are ignored.
        if (args.length >= 1 && args[0].equalsIgnoreCase("commit"))
            saveChanges = true;
        
        System.out.println("Changes will"+(saveChanges?"":" NOT")+" be saved to the database."+(saveChanges?"":"  To perform changes, re-run passing \"commit\" along the command line."));
        ValidateQueues validateQueues = new ValidateQueues();
        boolean changesNeeded = validateQueues.validateAll(saveChanges);
        if (changesNeeded) {
            if (! saveChanges)
                System.out.println("The Registrar Queues need to be updated, please re-run passing \"commit\" along the command line.");
            else 
                System.out.println("The Registrar Queues were updated.");
        } else {
            System.out.println("The Registrar Queues did not need to be updated.");
        }
    }
}
