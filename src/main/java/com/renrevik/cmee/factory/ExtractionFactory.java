/*
 * Reads and writes project asset usages (extractions), which are rows of the projectsassets table
 * joined to projects and assets, through one shared instance. load(conn, Map) is the central
 * query: the single-row loads build a criteria map and delegate to it, and save reloads through
 * load by ID after writing. save updates or inserts the row, adds projectsassetslog entries for
 * new log events, writes comments with a separate prepared statement and fires an "assetUse"
 * event. The permission helpers combine project users from ProjectFactory with AssetChecker view
 * checks. Error handling differs per method: some rethrow, save rolls back and throws
 * RuntimeException, and the rest log and return what they have.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.extraction.ExtractionLogEvent;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.MultiUseEvent;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.relationships.RelationshipTypeFactory;
import com.renrevik.util.Results;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExtractionFactory
{
   /**
    * These three labels are the only pState values setExtractionState turns into SQL; they are
    * display strings, while the stored statuses it writes are 'IN PROCESS' and 'REJECTED'.
    */
   protected static final String IN_PROCESS = "Still evaluating";
   protected static final String ACCEPT = "Tentatively accept for use";
   protected static final String REJECTED = "Reject this asset";
    
   /**
    * Keys for the criteria map passed to load(conn, Map), with string values; load compares keys
    * by reference, so callers must pass these constants themselves, not equal strings built
    * elsewhere.
    */
   public static final String CRITERIA_ID = "search.extraction.id";
   public static final String CRITERIA_PROJECTID  = "search.extraction.projectid";
   public static final String CRITERIA_ASSETID = "search.extraction.assetid";
   public static final String CRITERIA_USERID = "search.extraction.userid";
   public static final String CRITERIA_STATUS = "search.extraction.status";
   public static final String CRITERIA_INCLUDE_INACTIVE = "search.extraction.include-inactive";   
       
   public static final String EXTRACTION_TYPE_ACTIVE = "Active";
   public static final String EXTRACTION_TYPE_PASSIVE = "Passive";
    
    /**
     * Created once in the static initializer, so getInstance never returns null and all callers
     * share the one instance; the class holds no other state.
     */
    protected static ExtractionFactory instance = null;
    static
    {
        instance = new ExtractionFactory();
    }
    
    public static ExtractionFactory getInstance()
    {
        return instance;
    }
    
   /**
    * getPermittedUsers
    * 
    * Determines which project users (of user types 109 and 107) are allowed to view the given asset. 
    * 
    * @param pConn
    * @param pAssetID
    * @param pProjectID
    * @return
    */
  public List getPermittedUsers(DBconnection pConn, long pAssetID, long pProjectID)
   throws Exception
  {
    List lRet = new ArrayList();
    List lAvailableUsers = new ArrayList();
    
    try
    {
      // Members (REL_PROJECTHAS) are gathered before leads (REL_PROJECTLEADBY), and the two lists
      // are not deduplicated, so a user returned for both relationships can appear twice in the
      // result.
      lAvailableUsers.addAll(ProjectFactory.getInstance().getProjectUsersByType(pConn, pProjectID, String.valueOf(RelationshipTypeFactory.REL_PROJECTHAS)));
      lAvailableUsers.addAll(ProjectFactory.getInstance().getProjectUsersByType(pConn, pProjectID, String.valueOf(RelationshipTypeFactory.REL_PROJECTLEADBY)));

      for (int j=0; j<lAvailableUsers.size(); ++j)
      {
        CMEESecUser lUser = (CMEESecUser)lAvailableUsers.get(j);
         // Each user is checked against the asset's view rules one by one, and the result keeps
         // the member-then-lead order.
         if(AssetChecker.getInstance().canView(pConn, lUser, pAssetID))        
         {
              lRet.add(lUser);
         }            
      }
 
      return lRet;
    }
    catch (Exception e)
    {
      throw e;
    }    
  }
  
    
  /**
   * Returns the project's extractions whose asset pUserID cannot view, each carrying the project
   * leads and members who can view it; extractions the user can view are left out entirely.
   */
  public List getHiddenUsages(DBconnection pConn, long pUserID, long pProjectID)
    throws Exception
  {
    List lUsages = new ArrayList();
    
    try
    {
       // Per hidden extraction both user lists are queried again and each user is checked, so the
       // cost grows with hidden extractions times project users.
       List lExtractions = ProjectFactory.getInstance().getExtractions(pConn, pProjectID);

       for (int i=0; i<lExtractions.size(); ++i)
       {
        Extraction lEx = (Extraction)lExtractions.get(i);
        List lList = new ArrayList();
        List lIDList = new ArrayList();
        
        if(AssetChecker.getInstance().canView(pConn, pUserID, lEx.getAssetID()) == false)
        {
           // Leads are added before members here, the reverse of getPermittedUsers; each user goes
           // into both lists in the same step, so index i of the user array and the ID array names
           // the same person.
           List lUsers = ProjectFactory.getInstance().getProjectUsersByType(pConn, pProjectID, String.valueOf(RelationshipTypeFactory.REL_PROJECTLEADBY));
           for (int j=0; j<lUsers.size(); ++j)
           {
              CMEESecUser lUser = (CMEESecUser)lUsers.get(j);
              if(AssetChecker.getInstance().canView(pConn, lUser, lEx.getAssetID()))
              {
                 lIDList.add(String.valueOf(lUser.getID()));
                 lList.add(lUser);
              }            
           }
           
           lUsers = ProjectFactory.getInstance().getProjectUsersByType(pConn, pProjectID, String.valueOf(RelationshipTypeFactory.REL_PROJECTHAS));
           for (int j=0; j<lUsers.size(); ++j)
           {
              CMEESecUser lUser = (CMEESecUser)lUsers.get(j);
              if(AssetChecker.getInstance().canView(pConn, lUser, lEx.getAssetID()))                      
              {
                 lIDList.add(String.valueOf(lUser.getID()));
                 lList.add(lUser);
              }            
           }          
           lEx.setPermittedUsers((CMEESecUser[])lList.toArray(new CMEESecUser[0]));
           // IDs are stored as strings, e.g. user 57 becomes "57", in an array the same length as
           // the user array.
           lEx.setPermittedUserIDs((String[])lIDList.toArray(new String[0]));
           lUsages.add(lEx);
        }         
       }
      return lUsages;
    }
    catch (Exception e)
    {
      throw e;
    }    
  }

  /**
   * Meant for the in-process and accept labels, which take no rejection reason or comments.
   */
  public Extraction setExtractionState(DBconnection pConn, Extraction pExtraction, String pState)
  {
     return setExtractionState(pConn, pExtraction, pState, null, null);
  }
  
  /**
   * Maps a state label to an update of the row with pExtraction's ID: still evaluating clears
   * ACCEPTEDDATE, accept stamps it with the database's current time, and both set 'IN PROCESS' and
   * clear the rejection fields. Rejection sets 'REJECTED', the reason's ID and the rejection date,
   * then writes comments in a second statement. The passed object is returned as given, not
   * reloaded, so its fields do not show the update.
   */
  public Extraction setExtractionState(DBconnection connection, Extraction pExtraction, String pState, Categorization pRejectionReason, String pRejectionComments)
  {
     String sql = null;
     DBcursorEx cursor = null;
     DBcursorEx specialCursor = null;
    
    try
    {
      cursor = connection.getNewCursor("ExtractionState");      
      //Still evaluating
      if (pState.equals(IN_PROCESS))
      {
         sql = "update projectsassets set ACCEPTEDDATE = null, status='IN PROCESS', rejectionreason= null, comments=null, rejectiondate= null where id=" + pExtraction.getID();
      }

      //Tentatively accept for use
      if (pState.equals(ACCEPT))
      {
         sql = "update projectsassets set ACCEPTEDDATE = {fn now()}, status='IN PROCESS', rejectionreason= null, comments=null, rejectiondate= null  where id=" + pExtraction.getID();
      }
      
      //Reject this asset
      if (pState.equals(REJECTED))
      {
     //Uses multiple update actually
         sql = "update projectsassets set status='REJECTED', rejectionreason=" + cursor.format(pRejectionReason.getID()) +
                ", rejectiondate={fn now()} where id=" + pExtraction.getID();
      }
      
      // The status update runs before the comments write, so on rejection the row is already
      // 'REJECTED' even if writing the comments fails.
      cursor.doSQL(sql);
      
      if(pState.equals(REJECTED))
      {
        //the rejection comments are written through a prepared cursor
          sql = "UPDATE projectsassets SET comments = ? WHERE id = ?";
          specialCursor = connection.getNativeConnection().prepareCursor(sql);          
          // Position 1 binds the free-text comments and position 2 the row ID, so the text is
          // never formatted into the SQL string.
          specialCursor.setString(1, pRejectionComments);
          specialCursor.setLong(2, pExtraction.getID());
          specialCursor.doSQL();
      }
   
    }
    catch (Exception e)
    {
       // Failures are only logged and the same object is returned, so the caller cannot tell
       // success from failure by the return value.
       DebugLog.getInstance().printStackTrace(e);
       return pExtraction;
    }
    finally
    {
      if (specialCursor != null) specialCursor.cleanup();
      if (cursor != null) cursor.cleanup();
    }
   
    return pExtraction;
  }
   
   //Sets all deployed assets of the project back to 'IN PROCESS'.
  public void reopenProject(DBconnection pConn, long pProjectID)
    throws Exception
  {
    DBcursorEx lCursor = null;
    
    try 
    {
      lCursor = pConn.getNewCursor();
      
      // Only rows of this project that are 'DEPLOYED' change; they go back to 'IN PROCESS' with
      // the deployment date cleared, while rejected or in-process rows stay as they are.
      String lSql = "UPDATE projectsassets SET status = 'IN PROCESS', deploymentdate = null WHERE ";
      
      lSql += "projectid = " + pProjectID + " AND ";
      lSql += "status = 'DEPLOYED'";
      
      lCursor.doSQL(lSql);
    } 
    catch (Exception e) 
    {
      throw e;
    }
    finally
    {
       if (lCursor != null) lCursor.cleanup();
    }   
  }
  
  /**
   * Writes one projectsassetslog row per event whose extraction ID is 0 and whose event text is
   * not null, each with a new PROJECTSASSETSLOG ID and the database's current time. pExtraction
   * must already have its ID, which becomes projectsassetsid. Example: of three events, one with
   * extraction ID 42 and one with a null event, only the third is inserted. The caller's cursor is
   * used and the caller cleans it up.
   */
  private void insertLogEvents(DBconnection conn, DBcursorEx cursor, Extraction pExtraction)
    throws Exception
  {
     if (pExtraction.getExtractionLogEvents() != null)
     {
        ExtractionLogEvent[] lExtractionLogEvents = pExtraction.getExtractionLogEvents();
        for (int i = 0; i < lExtractionLogEvents.length; i++)
        {
           ExtractionLogEvent lExtractionLogEvent = lExtractionLogEvents[i];
           if(lExtractionLogEvent.getExtractionID() == 0 && lExtractionLogEvent.getEvent() != null)
           {
              long lPALid = conn.getNextID("PROJECTSASSETSLOG");
              String sql = "insert into projectsassetslog (id, projectsassetsid, action, actiondate) values (";
              sql += cursor.format(lPALid) + ", " +
                           cursor.format(pExtraction.getID()) + ", " +
                           cursor.format(lExtractionLogEvent.getEvent()) + ", " +
                           "{fn now()})";
              cursor.doSQL(sql);
           }
        }
     }
  }

  /**
   * Updates the row when the ID is above 0, otherwise inserts a new one, then returns the object
   * reloaded through load by ID. That reload excludes inactive rows and rows whose asset is
   * deleted, so saving an extraction marked inactive returns null. Any failure rolls back the
   * native connection and is rethrown as a RuntimeException.
   */
  public Extraction save(DBconnection conn, Extraction pExtraction)
  {
    boolean ALLOW_REFACTOR_BY_PAU = false;
    
    DBcursorEx cursor = null;
    DBcursorEx specialCursor = null;
    String sql = "";           
    boolean rc = false;

    try
    {
       cursor = conn.getNewCursor();    
       // On update, new log events are written before the row itself, with the same cursor.
       if (pExtraction.getID() > 0) insertLogEvents(conn, cursor, pExtraction);
        
        if (pExtraction.getID() > 0)         
        {
            sql = "update projectsassets set ";
            sql += "projectid=" + cursor.format(pExtraction.getProjectID()) + ", ";
            sql += "assetid=" + cursor.format(pExtraction.getAssetID()) + ", ";
            sql += "addedbyuserid=" + cursor.format(pExtraction.getUserID()) + ", ";
            sql += "status=" + cursor.format(pExtraction.getStatus()) + ", ";
            sql += "extractiondate=" + cursor.format(pExtraction.getExtractionDate()) + ", ";
            // A deployed usage without a deployment date is stamped now, as a rejection is below.
            sql += "deploymentdate=" + (Extraction.STATUS_DEPLOYED.equals(pExtraction.getStatus()) && pExtraction.getDeploymentDate() == null
                ? "{fn now()}" : cursor.format(pExtraction.getDeploymentDate())) + ", ";
            // 'IN PROCESS' and 'DEPLOYED' clear both rejection columns; any other status is
            // treated as a rejection and keeps the given rejection date or stamps the current
            // time. In that branch rejectionreason is not in the update, so the stored reason is
            // kept.
            if(pExtraction.getStatus().equals("IN PROCESS") || pExtraction.getStatus().equals("DEPLOYED"))
            {
               sql += "rejectiondate=NULL, rejectionreason=NULL, ";
            }
            else
            {
                if(pExtraction.getRejectionDate() == null)
                {
                    sql += "rejectiondate={fn now()}, ";                
                }
                else
                {
                    sql += "rejectiondate=" + cursor.format(pExtraction.getRejectionDate()) + ", ";                
                }
            }
            sql += "certifiedsource=" + cursor.format(pExtraction.getCertifiedSource()) + ", ";             
            // The inactive flag is written on every update, which decides whether the reload below
            // can still find the row.
            sql += "inactive=" + cursor.format(pExtraction._isInactive()) + ", ";                
            // updateddate is always set to the database's current time on update, whatever the
            // object holds.
            sql += "updateddate={fn NOW()} ";
            sql += "where id=" + cursor.format(pExtraction.getID());
                                         
            int res = cursor.doSQL(sql);
            
            //the comments are written through a prepared cursor
             sql = "UPDATE projectsassets SET comments = ? WHERE id = ?";
            specialCursor = conn.getNativeConnection().prepareCursor(sql);          
            // Comments are written on every update, so the object's comments replace the stored
            // value even when they were never changed.
            specialCursor.setString(1, pExtraction.getComments());
            specialCursor.setLong(2, pExtraction.getID());
            res = specialCursor.doSQL(); 
            
            //report
            //fire the event to run the report
            MultiUseEvent mue = new MultiUseEvent(new EventThrowerID(pExtraction.getID(), Extraction.class.getName()), "assetUse", pExtraction.getUserID());
            mue.addParameter("assetID", "" + pExtraction.getAssetID());            
            mue.addParameter("assetName", pExtraction.getAssetName());
            mue.addParameter("projectID", "" + pExtraction.getProjectID());
            mue.addParameter("projectName", pExtraction.getProjectName());
            mue.addParameter("userID", "" + pExtraction.getUserID());
            mue.addParameter("userName", pExtraction.getUserName(conn));
            mue.addParameter("newExtraction", "" + "false");
            mue.fire(conn);     
            
            // The reloaded object carries database values such as stamped dates and the joined
            // asset and project names.
            pExtraction = load(conn, pExtraction.getID());
        }
        else
        {
            // The ID is set on the object before the insert, so the insert, the log events and the
            // reload all use the same value.
            pExtraction.setID(conn.getNextID("PROJECTSASSETS"));
            // A new row gets only its ID, project, asset, user and status; comments, dates,
            // certified source and the inactive flag are not written.
            sql = "insert into projectsassets (id, projectid, assetid, addedbyuserid, status) values (";
            sql += cursor.format(pExtraction.getID()) + "," + 
                                 cursor.format(pExtraction.getProjectID()) + "," + 
                                 cursor.format(pExtraction.getAssetID()) + "," + 
                                 cursor.format(pExtraction.getUserID()) + "," + 
                                 cursor.format(pExtraction.getStatus()) +
                                 ")";
            cursor.doSQL(sql);            

            // Log events are written after the insert because each log row refers to the new
            // extraction ID.
            insertLogEvents(conn, cursor, pExtraction);

            pExtraction = load(conn, pExtraction.getID());            
                               
            //fire the event to run the report
            MultiUseEvent mue = new MultiUseEvent(new EventThrowerID(pExtraction.getID(), Extraction.class.getName()), "assetUse", pExtraction.getUserID());
            mue.addParameter("assetID", "" + pExtraction.getAssetID());          
            mue.addParameter("assetName", pExtraction.getAssetName());            
            mue.addParameter("projectID", "" + pExtraction.getProjectID());            
            mue.addParameter("projectName", pExtraction.getProjectName());   
            mue.addParameter("userID", "" + pExtraction.getUserID());
            mue.addParameter("userName", pExtraction.getUserName(conn));
            mue.addParameter("newExtraction", "" + "true");                        
            mue.fire(conn);                
        }
    }
    catch (Exception e)
    {
        // The last SQL built is logged; the rollback's own errors are ignored, and the
        // RuntimeException carries only the message, not the original exception as cause.
        DebugLog.getInstance().log(sql);        
        DebugLog.getInstance().printStackTrace(e);
        try { conn.getNativeConnection().rollback(); } catch (Exception sqe) {}
        throw new RuntimeException(e.getMessage());

    }    
    finally 
    {
        if (cursor != null) cursor.cleanup();
        if(specialCursor != null) specialCursor.cleanup();
    }

    return pExtraction;
  }

   /**
    * Filters by ID only, with no include-inactive key, so inactive rows and rows whose asset is
    * deleted give null. An ID of 0 or less adds no ID filter in load, so it returns the first of
    * all active extractions in status and name order.
    */
   public Extraction load(DBconnection conn, long ID)
   {
      Extraction lExtraction = null;
      
      Map lCriteria = new TreeMap();
      lCriteria.put(ExtractionFactory.CRITERIA_ID, "" + ID);
      
      List lExtractions = getInstance().load(conn, lCriteria);

      if (lExtractions.size() > 0) {
          lExtraction = (Extraction)lExtractions.get(0);
      }
      
      return lExtraction;
   }

    /**
     * Expects exactly one match: none gives null through the IndexOutOfBoundsException, and more
     * than one prints the exception and also gives null. Asset and user IDs of 0 and an empty
     * status drop those filters, but the project ID always filters.
     */
    public Extraction load(DBconnection conn, long pProjectID, long pAssetID, long pUserID, String pStatus)
    {
       Extraction lExtraction = null;
       
       Map lCriteria = new TreeMap();
       lCriteria.put(ExtractionFactory.CRITERIA_PROJECTID, "" + pProjectID);
       lCriteria.put(ExtractionFactory.CRITERIA_ASSETID, "" + pAssetID);
       lCriteria.put(ExtractionFactory.CRITERIA_USERID, "" + pUserID);
       lCriteria.put(ExtractionFactory.CRITERIA_STATUS, pStatus);
       
       List lExtractions = getInstance().load(conn, lCriteria);

       try
       {
          if(lExtractions.size() > 1)
          {
              throw new Exception("Found " + lExtractions.size() + " extractions.  Expected one.");
          }
          lExtraction = (Extraction)lExtractions.get(0);
       }
       catch(IndexOutOfBoundsException e)
       {
           //No extraction was found; null is returned
       }
       catch(Exception e)
       {
           e.printStackTrace();
       }
       
       return lExtraction;
    }
   
    /**
     * True only for an active row with this ID; unlike load, it does not check whether the asset
     * is deleted.
     */
    public boolean exists(DBconnection pConn, long pID)
    throws Exception
    {
      boolean lExist = false;
      String lSQL = "";
      DBcursorEx lCursor = null;
      
      try
      {
        lCursor = pConn.getNewCursor();
        
        lSQL = "SELECT id FROM projectsassets WHERE inactive = 0 AND id = " + pID;
        if (lCursor.selectOne(lSQL))
        {
          lExist = true;        
        }
      }
      catch (Exception e)
      {
        throw e;
      }
      finally
      {
        if (lCursor != null) lCursor.cleanup();
      }
      
      return lExist;
    }    
                
   /**
    * Joins projects, assets and projectsassets, leaving out deleted assets, and adds one filter
    * per known criterion; unknown keys are ignored and only active rows are returned unless
    * include-inactive is "true". Each row then costs two more queries, one for the asset and one
    * for the comments. Rows are ordered by lower-cased status, lower-cased asset name, then
    * version, and on failure the rows gathered so far are returned.
    */
   public List load(DBconnection conn, Map pCriteria)
   {
      long rt = System.currentTimeMillis();

      DBcursorEx cursor = null;
      String sql = "", sql2 = "";
      
      List lExtractions = new ArrayList();
      
      boolean lShowActiveOnly = true;

      try
      {
          cursor = conn.getNewCursor(); 

         //Get the basic asset data
         sql = "select distinct(pa.id) as id, pa.inactive, a.id as assetid, a.name as assetname, a.version as assetversion, p.id as projectid, ";
         sql += "p.name as projectname, pa.addedbyuserid as userID, pa.status as status, pa.extractiondate as extractiondate, pa.accepteddate as accepteddate, ";
         sql += "pa.deploymentdate as deploymentdate, ";
         sql += "pa.rejectiondate as rejectiondate, pa.rejectionreason as rejectionreason, pa.certifiedsource, ";
         // The lower-cased name and status are also selected so that the DISTINCT query can order
         // by them.
         sql += "{fn LCASE(a.name)}, {fn LCASE(pa.status)} ";         
         sql += "from projects p, assets a, projectsassets pa ";
         sql += "where p.id=pa.projectid and a.id=pa.assetid ";
         sql += "and a.activestatus < " + ActiveStatus.DELETED.getID() + " ";  //don't include entries for deleted assets

         Iterator lKeys = pCriteria.keySet().iterator();
         while(lKeys.hasNext())
         {
             String lKey = (String)lKeys.next();
             String lValue = (String)pCriteria.get(lKey);

             if(lKey == ExtractionFactory.CRITERIA_ID)
             {
                 // ID, asset and user filters apply only to values above 0, while the project
                 // filter applies to any value; a value that is not a number throws
                 // NumberFormatException, which the outer catch turns into an empty or partial
                 // list.
                 if (Long.parseLong(lValue) > 0) sql += "and pa.id=" + cursor.format(Long.parseLong(lValue)) + " ";
             }
             else if(lKey == ExtractionFactory.CRITERIA_PROJECTID)
             {
                 sql += "and p.id=" + cursor.format(Long.parseLong(lValue)) + " ";
             }
             else if(lKey == ExtractionFactory.CRITERIA_ASSETID)
             {
                 if (Long.parseLong(lValue) > 0) sql += "and a.id=" + cursor.format(Long.parseLong(lValue)) + " ";
             }
             else if(lKey == ExtractionFactory.CRITERIA_USERID)
             {
                 if (Long.parseLong(lValue) > 0) sql += "and pa.addedbyuserid=" + cursor.format(Long.parseLong(lValue)) + " ";
             }
             else if(lKey == ExtractionFactory.CRITERIA_STATUS)
             {
                 // An empty status string means no status filter.
                 if (lValue.length() > 0) sql += "and pa.status=" + cursor.format(lValue) + " ";
             }
             else if(lKey == ExtractionFactory.CRITERIA_INCLUDE_INACTIVE)
             {
                 // Only the string "true", in any case, turns off the active-only filter; any
                 // other value keeps it.
                 if(Boolean.valueOf(lValue).booleanValue())
                 {
                    lShowActiveOnly = false;
                 }
             }
         }
         if(lShowActiveOnly)
         {
             sql += "and pa.inactive=0 ";
         }

         sql += "order by {fn LCASE(pa.status)}, {fn LCASE(a.name)}, a.version";

         boolean rc = cursor.doSelect(sql);
         while (rc && cursor.fetch())
         {
         Extraction extraction = new Extraction(cursor.getLong("id"),
                                                 cursor.getInt("inactive"),
                                                 cursor.getLong("assetID"),
                                                 cursor.getString("assetName"),
                                                 cursor.getString("assetVersion"),
                                                 cursor.getLong("projectID"),
                                                 cursor.getString("projectName"),
                                                 cursor.getLong("userID"),
                                                 cursor.getString("status"),
                                                 cursor.getDate("extractiondate"),
                                                 cursor.getDate("accepteddate"),
                                                 cursor.getDate("deploymentdate"),
                                                 cursor.getDate("rejectiondate"),
                                                 cursor.getLong("rejectionreason"), 
                                                 null,
                                                 cursor.getString("certifiedSource")
                                                );

         //Get the asset information so that we can display this data in the 
         //Extraction pages.             
         Asset lAsset = AssetFactory.getInstance().get(conn, extraction.getAssetID());
         
         // The registration status and type icon come from the asset loaded just above, not from
         // the joined query.
         extraction.setAssetRegistrationStatus(lAsset.getRegistrationStatus());
         extraction.setAssetTypeIcon(lAsset.getTypeIcon(conn));   
         
         DBcursorEx lCommentsCursor = null;
         try
         {
           //the comments are loaded with a separate query
           lCommentsCursor = conn.getNewCursor();

           String lSql = "SELECT comments FROM projectsassets WHERE id = " + extraction.getID();           
           if(lCommentsCursor.selectOne(lSql))
           {
               extraction.setComments(lCommentsCursor.getString("comments"));
           }          
         }
         catch(Exception e)
         {
           // A failed comments query is only printed; the extraction is still added, with its
           // comments unset.
           e.printStackTrace();
         } 
         finally
         {
           if (lCommentsCursor != null) lCommentsCursor.cleanup();
         }                                             
                 
         lExtractions.add(extraction);
         };
      }
      catch (Exception e)
      {
        // Both SQL strings are logged, though only sql is built here, and the partial list
        // gathered before the failure is returned.
        DebugLog.getInstance().log(sql);
        DebugLog.getInstance().log(sql2);
        DebugLog.getInstance().printStackTrace(e);
        return lExtractions;
      }
      finally 
      {
         if (cursor != null) cursor.cleanup();
      }
     
    return lExtractions;
    }

   /**
    * Returns an array of asset ids for assets that have been accepted for use 
    * by the given project.
    * 
    * @param conn
    * @param projectID
    * @return
    */
    public Long[] getProjectExtractions(DBconnection conn, long projectID)
    {        
      // Delegates with acceptedOnly true, so only accepted assets are returned.
      return getProjectExtractions(conn, projectID, true);
    }
    
   /**
    * Returns an array of asset ids for assets associated with the given project.
    * If the acceptedOnly parameter is true, only assets that have been 
    * accepted for use are returned.
    * 
    * @param conn
    * @param projectID
    * @return
    */
    public Long[] getProjectExtractions(DBconnection conn, long projectID, boolean acceptedOnly)
    {        
        Long[] assetIDs = new Long[0];
        List assetIDList = new ArrayList();
        DBcursorEx cursor = null;
      
        try
        {
             cursor = conn.getNewCursor();
             
            String sql = "select assetid from projectsassets where projectid=" + cursor.format(projectID);
            // Accepted means an accepted date is set and the status is 'IN PROCESS', which is what
            // the accept label in setExtractionState writes. Inactive rows are not filtered out
            // and repeated asset IDs are kept.
            if (acceptedOnly) sql += " and ACCEPTEDDATE is not null and status='IN PROCESS'";
            
            boolean rc = cursor.doSelect(sql);
            while (rc && cursor.fetch())
            {
               assetIDList.add(new Long(cursor.getLong("assetid")));
            }

            // The array is sized to the list, and on error an empty array is returned.
            assetIDs = (Long[])assetIDList.toArray(new Long[assetIDList.size()]);
        }
        catch (Exception e)
        {
           DebugLog.getInstance().printStackTrace(e);
           return assetIDs;
        }
        finally
        {
            if (cursor != null) { cursor.cleanup(); cursor = null; }
        }
        
        return assetIDs;
    }    
    
   /**
      * Get the hash values of the assets of all of the extractions associated with the given project.
      * 
    * @param conn
    * @param projectID
    * @return
    */
   public List getHashesByProject(DBconnection conn, long projectID)
   {        
      List hashes = new ArrayList();
      DBcursorEx cursor = null;      
      String sql = null;
      
      try
      {
         sql = "select ah.hashvalue as hashvalue from projectsassets pa, assethashes ah";
         // Hashes are matched by asset ID with no status or inactive filter, so an asset with two
         // hashes gives two entries, and an asset used twice in the project gives each of its
         // hashes twice.
         sql += " where ah.assetid=pa.assetid and pa.projectid=?";
         
         // The project ID is bound as a parameter of a prepared cursor from the native connection,
         // rather than being formatted into the SQL string.
         cursor = conn.getNativeConnection().prepareCursor(sql);
         cursor.setLong(1, projectID);
                  
         boolean rc = cursor.doSelect();
         while (rc && cursor.fetch())
         {
            hashes.add(cursor.getString("hashvalue"));
         }
      }
      catch (Exception e)
      {
         DebugLog.getInstance().printStackTrace(e);
         return hashes;
      }
      finally
      {
          if (cursor != null) { cursor.cleanup(); }
      }
     
      return hashes;
   }    
   
   /**
    * Collects problems in a Results object instead of throwing: an unknown row ID and an unknown
    * project and asset pair each add one error, and an exception during the checks is recorded as
    * an error with its message.
    */
   public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict)
   {
      Results lResults = new Results();
      
      try
      {
         if(!(pObjectToValidate instanceof Extraction))
         {
            lResults.addError("Object", "Not instance of Extraction");            
         }
         Extraction extraction = (Extraction) pObjectToValidate;
         if (extraction == null)
         {
             lResults.addError("Extraction", "The Extraction passed does not exist");           
         }
                 
         // Both lookups ignore the inactive flag and asset state, so an inactive or rejected row
         // still counts as existing.
         if (validateID(pConn, extraction.getID()) == null)
         {
             lResults.addError("ID", "'" + extraction.getID() + "' does not exist.");            
         }
         if (validateID(pConn, extraction.getProjectID(), extraction.getAssetID()) == null)
         {
             lResults.addError("ProjectID and AssetID", "Extraction does not exist.");            
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         lResults.addError("ExtractionFactory", "ExtractionFactory.validateExtraction() threw an exception: " + e.getMessage());                     
      }
      
      return lResults;
   }
         
    /**
     * Used only as a found flag: returns a placeholder with just the ID set when a row has this
     * ID, otherwise null, also on a logged database error.
     */
    private Extraction validateID(DBconnection conn, long id)
    {
      Extraction extraction = null;
      DBcursorEx cursor = null;
      
      try
      {
          cursor = conn.getNewCursor();
          
         String sql = "select id from projectsassets where id=" + cursor.format(id);

         boolean rc = cursor.doSelect(sql);
         while (rc && cursor.fetch())
         {
            extraction = new Extraction();
            extraction.setID(id);
         }
      }
      catch (Exception e)
      {
         DebugLog.getInstance().printStackTrace(e);
         return extraction;
      }  
      finally
      {
          if (cursor != null) { cursor.cleanup(); cursor = null; }
      }
    
      
      return extraction;
    }
    
    /**
     * Returns a placeholder holding only the project and asset IDs when at least one row matches
     * the pair; several matching rows still give a single placeholder, and a database error is
     * logged and gives null.
     */
    private Extraction validateID(DBconnection conn, long projectID, long assetID)
    {
      Extraction extraction = null;
      DBcursorEx cursor = null;
      
      try
      {
          cursor = conn.getNewCursor();       
        
         String sql = "select id from projectsassets where projectid=" + cursor.format(projectID) + " and assetid=" + cursor.format(assetID);
         
         boolean rc = cursor.doSelect(sql);
         while (rc && cursor.fetch())
         {
            extraction = new Extraction();
            extraction.setProjectID(projectID);
            extraction.setAssetID(assetID);
         }
      }
      catch (Exception e)
      {
         DebugLog.getInstance().printStackTrace(e);
         return extraction;
      }
      finally
      {
          if (cursor != null) { cursor.cleanup(); cursor = null; }
      }
    
    
      return extraction;
    }    
}
