package com.renrevik.cmee.factory;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetUsage;
import com.renrevik.cmee.entity.asset.AssetUsageType;
import com.renrevik.cmee.entity.asset.LogEntry;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.errors.ErrorItem;
import com.renrevik.geneva.errors.ErrorsMap;
import com.renrevik.geneva.errors.ValidationException;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.util.formatter.Formatter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Database reads and writes for assets, their registrar notes and their usage records, on a
 * connection the caller supplies.
 */
public class AssetFactory implements IAssetFactory {

  /**
   * Read by assetUniqueElementExists. It must be assigned before that method runs.
   */
  protected static SettingsBroker settingsBroker;
  
  /**
   * add a registrar note to an asset
   */
  
  public void addRegistrarNote(DBconnection pConn, long pAssetID,
                                      long pUserID, String pNotes) {
    DBcursorEx cursor = null;
    DBcursorEx specialCursor = null;
    String sql = "";
    try {
      cursor = pConn.getNewCursor("addRegistrarNote");
      long noteid = pConn.getNextID("REGISTRARNOTES");
      sql = "insert into registrarnotes(id, assetid, userid) values (" +
          cursor.format(noteid) + ", ";
      sql += cursor.format(pAssetID) + ", ";
      sql += cursor.format(pUserID) + ") ";
      // Each statement must touch exactly one row. Any other count becomes a LoggableException.
      if (cursor.doSQL(sql) != 1) {
        throw new Exception("Database error");
      }
      
      // The note text is written in a second statement as a bound parameter, not through
      // cursor.format. The row must already exist, so this runs after the insert, keyed by noteid.
      sql = "UPDATE registrarnotes SET comments = ? WHERE id = ?";
      
      specialCursor = pConn.getNativeConnection().prepareCursor(sql);
      specialCursor.setString(1, pNotes);
      specialCursor.setLong(2, noteid);
      if (specialCursor.doSQL() != 1) {
        throw new Exception("Database error");
      }

    }
    catch (Exception e) {
      DebugLog.getInstance().printStackTrace(e);
      throw new LoggableException("Error saving asset.", e);
    }
    finally {
      if (specialCursor != null) {
        specialCursor.cleanup();
      }
      if (cursor != null) {
        cursor.cleanup();
      }
      
    }
    
  } /* end addRegistrarNote */
  

  /**
   * get the registrar notes of an asset, ordered by creation date
   *
   * @return the notes as log entries
   */
  
  public LogEntry[] getRegistrarNotes(DBconnection pConn,
                                      long pAssetID) {
 
    DBcursorEx cursor = null;
    List lNoteList = new ArrayList();
    try {
      cursor = pConn.getNewCursor("getRegistrarNotes");
      String sql = "select registrarnotes.createddate, userid, comments from registrarnotes ";
      sql += "where assetid=" + pAssetID;
      sql += " order by registrarnotes.createddate";
      boolean rc = cursor.doSelect(sql);

      while (rc && cursor.fetch()) {
        LogEntry lLogEntry = new LogEntry();
        
        // Every registrar note is reported as log type 1.
        lLogEntry.setType(1);
        lLogEntry.setTypeString("Note");  //No Localization
        lLogEntry.setSubmittedDate(cursor.getDate("createddate"));
        lLogEntry.setSubmitterID(cursor.getLong("userid"));
        lLogEntry.setComments(cursor.getString("comments"));
        lNoteList.add(lLogEntry);
      }
      
    }
    catch (Exception e) {
      // Failures are only logged. The caller gets the notes read so far, or an empty array, never
      // null.
      DebugLog.getInstance().printStackTrace(e);
    }
    finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
    
    LogEntry lLogEntries[] = null;
    lLogEntries = (LogEntry[]) 
      lNoteList.toArray(new LogEntry[lNoteList.size()]);
    
    return lLogEntries;
    
  } /* end getRegistrarNotes */
  

  /**
   * determine if the unique element exists
   *
   * @return true if another active asset has the same unique element value,
   *         or if an error occurred.
   */
  public boolean assetUniqueElementExists(DBconnection pConn, Asset pAsset) {
    DBcursorEx cursor = null;
    
    try {
      // Given a unique element and asset, this method determines if the 
      // unique element exists once or more.
      String sql = "select count(*) as c from UNIQUEELEMENTVALUES u, ASSETS a "
          +"where u.VALUE like ? ";
      sql += "and a.activestatus < "+ActiveStatus.DELETED.getID()+" ";
      // Leaves out the asset's own row. An unsaved asset with id 0 is compared against every
      // stored value.
      sql += "and a.id=u.assetid and u.assetid<>?";
      // The extra placeholder and its binding below are guarded by the same setting. Both checks
      // must stay in step or the parameter count no longer matches the SQL.
      if (settingsBroker.getBooleanSetting("cmee.unique-element.per-assettype")) {
        sql += " and u.assettypeid=?";
      }
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setString(1, pAsset.getUniqueElement().getValue());
      cursor.setLong(2, pAsset.getID());
      if (settingsBroker.getBooleanSetting("cmee.unique-element.per-assettype")) {
        cursor.setLong(3, pAsset.getTypeID());
      }
      boolean rc = cursor.doSelect();      
      if (rc && cursor.fetch()) {
        return cursor.getInt("c")!=0;
      }
    }
    catch (Exception e) {
      DebugLog.getInstance().printStackTrace(e);
      // A failure counts as a duplicate, so callers refuse the value rather than accept it. That
      // includes a null settingsBroker.
      return true;
    }
    finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
    return false;
  }

  /**
   * determine if the asset exists
   *
   * @return true if an active asset with the name and version exists.
   */
  public boolean assetExists(DBconnection pConn, String name, String version) {
    // An excludeID of 0 leaves out no stored row as long as no saved asset has id 0; modify uses 0
    // to mark an unsaved asset.
    return assetExists(pConn, name, version, 0);
  }
  

  /**
   * Returns true if any active asset other than excludeID has the same name and version, compared
   * without regard to case. Any failure is rethrown as a RuntimeException.
   */
  public boolean assetExists(DBconnection pConn, String name, String version, long excludeID) {

    DBconnection lConn = null;
    DBcursorEx cursor = null;
    boolean lStatus = false;
    boolean lAssetExists = false;
    // -99 means the isolation level was never read. The finally block only restores a level that
    // was actually read.
    int lTransactionIsolation = -99;
    boolean usePassedConnection = false;

    try {
      lConn = new DBconnection("AssetFactory.assetExists");
      
      lTransactionIsolation = 
        lConn.getNativeConnection().getConnection().getTransactionIsolation();
      
      // Picks the connection for the query. If the private connection accepts READ_UNCOMMITTED,
      // the query runs there inside its own transaction. If it refuses, the query runs on pConn at
      // that connection's current isolation. A null pConn always forces the private connection.
      usePassedConnection =  !(lConn.getNativeConnection().setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED));

      //if pConn is null, then we ignore usePassedConnection to make sure a tx gets started
      if ( pConn == null ){
        usePassedConnection = false;
      }
      
      if ( !usePassedConnection ){
        lConn.getNativeConnection().beginTransaction();
      }

      StringBuffer lSql = new StringBuffer();
      lSql.append("select id from assets ");
      lSql.append(" where {fn lcase(name)} = ? ");
      lSql.append("  and id != ? ");
      if (version != null && !version.equals("")) {
        lSql.append("  and {fn lcase(version)} = ? ");
      }
      else {
        // Placeholder 3 is present in both branches, so it is always bound. With a null version it
        // is bound as NULL, so the comparison is never true and only rows with a null version
        // match. With "" it also matches stored versions that lower-case to "".
        lSql.append("  and (version is null or {fn lcase(version)} = ?)");
      }
      lSql.append("  and activestatus < " + ActiveStatus.DELETED.getID());

      if ( !usePassedConnection ){
        cursor = lConn.getNativeConnection().prepareCursor(lSql.toString());
      }
      else{
        cursor = pConn.getNativeConnection().prepareCursor(lSql.toString());        
      }

      if (name != null) {
        cursor.setString(1, name.toLowerCase());
      } else {
        // A null name binds NULL, and "= NULL" never matches, so the result is false.
        cursor.setNull(1, Types.VARCHAR);
      }
      
      cursor.setLong(2, excludeID);
      
      if (version != null) {
        cursor.setString(3, version.toLowerCase());
      } else {
        cursor.setNull(3, Types.VARCHAR);
      }

      lStatus = cursor.doSelect();
      if (lStatus && cursor.fetch()) {
        lAssetExists = true;
      }

      return lAssetExists;
    } catch (Exception e) {
      DebugLog.getInstance().printStackTrace(e);
      throw new java.lang.RuntimeException("AssetFactory::assetExists - " + e.getMessage());
    } finally {
      // commit and restore the previous transaction isolation level
      if ( !usePassedConnection ){
        try{
          lConn.getNativeConnection().commit();
        }catch(Exception e3){

        }
        
        try {
          // Restoring the level and committing apply only to the private connection. pConn is
          // never committed or changed here.
          if (lTransactionIsolation != -99) {
            lConn.getNativeConnection().
              getConnection().setTransactionIsolation(lTransactionIsolation);
          }
        }
        catch (Exception e2) {
          // do nothing
        }
      }
      
      // clean up the cursor and connection
      
      if (cursor != null) {
        cursor.cleanup();
      }
      if (lConn != null) {
        lConn.cleanup();
      }
    }
  }  
  
  /**
   * determine if the asset exists
   *
   * @return true if an active asset with the id exists, or if an error occurred.
   */
  public boolean assetExists(DBconnection pConn, long pID) {
    DBcursorEx cursor = null;
    
    try {
      cursor = pConn.getNewCursor("assetExists");
      String sql = "select count(*) as c from assets where id = " + pID +" ";
      sql += "and activestatus < "+ActiveStatus.DELETED.getID()+" ";
      cursor.selectOne(sql);
      return cursor.getInt("c")>0;      
    }
    catch (Exception e) {
      DebugLog.getInstance().printStackTrace(e);
      // A failure is reported as "exists".
      return true;
    }
    finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
  }  


  /**
   * find an asset based on name and version.
   *
   * @return the matching asset, or null if one is not found.
   *           
   */
  public Asset findAsset(DBconnection pConn, String name, String version)
                         throws SQLException, Exception {
    DBcursorEx cursor = null;
    
    try {
      cursor = pConn.getNewCursor("findAsset");
      Asset ret = null; 

      // A null name is searched as "" instead of failing on toLowerCase.
      if (name == null) {
        name = "";
      }
      String sql = "select id from assets where {fn lcase(name)} = " +
        cursor.format(name.toLowerCase()) + " and ";
      // An empty or null version matches only rows whose version is null.
      sql += (version != null && version.length() > 0)
        ? " {fn lcase(version)} = " + cursor.format(version.toLowerCase())
        : " version is null ";
      sql += " and activestatus < "+ActiveStatus.DELETED.getID();
      boolean rc = cursor.doSelect(sql);
      
      if (rc && cursor.fetch()) {
        ret = get(pConn, cursor.getLong("id"));
      }
      
      return ret;
    }
    catch (Exception e) {
      // Failures are logged and returned as null, the same as "not found".
      DebugLog.getInstance().printStackTrace(e);
      return null;
    }
    finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
  }
  
  /**
   * implement modify
   *
   * @return modified entity
   *           
   */
  public IEntity modify(ISecUser mSecUser, ILinkedEntity pLinkedEntity,
                        Map pModifications) throws EntityException{

    Asset lAsset = (Asset) pLinkedEntity.getEntity();
    
    ErrorsMap lErrorsMap = new ErrorsMap();
    
    //if this is a create, set all of the created meta data
    long assetID = 0;
    try {
      // A missing or non-numeric id parses to 0, and 0 means this call creates the asset.
      assetID = Long.parseLong((String)pModifications.get("id")); //no localization
    } catch (NumberFormatException nfe) { }
    

    if(assetID ==0){
      lAsset.setID(0);
      lAsset.setSubmittedByID(mSecUser.getID());
      lAsset.setSubmittedByName(mSecUser.getUserName());
      lAsset.setSubmittedDate(new Date());
    }
    
    long assetTypeID = 0;
    try {
      assetTypeID = Long.parseLong((String)pModifications.get("assettypeid")); //no localization
    } catch (NumberFormatException nfe) { }
    
    // 0 and -1 both mean no type was chosen.
    if (assetTypeID == 0 || assetTypeID == -1) {
      lErrorsMap.put("assettypeid", new ErrorItem("assettypeid", "You must select a type")); //no localization      

    } else {
      lAsset.setTypeID(assetTypeID);
    }
    lAsset.setName((String)pModifications.get("name")); //no localization
    lAsset.setVersion((String)pModifications.get("version")); //no localization
    lAsset.setDescription((String)pModifications.get("description")); //no localization
    String customdata = "<custom-data>\r\n"; //no localization
    // Comments and location are escaped before being embedded in the XML text.
    customdata += "<comments>" + Formatter.formatForXML((String)pModifications.get("comments")) + "</comments>\r\n";
    customdata += "<location>" + Formatter.formatForXML((String)pModifications.get("locationurl")) + "</location>\r\n";
    customdata += "</custom-data>";
    lAsset.setCustomData(customdata);
    
    // Every field has been copied onto lAsset before this check. The entity stays changed even
    // when validation throws.
    if (lErrorsMap.size() > 0) {
      throw new ValidationException(lErrorsMap);
    }

    return lAsset;
  }
  
  /**
   * get a list of projects that a asset has been extracted into. 
   *
   * @param assetID the id of the asset. 
   * @return a list of projects.
   */
  public List getExtractedProjects(DBconnection conn, long assetID) {
    // Defaults to including projects that rejected the asset.
    return getExtractedProjects(conn, assetID, true);
  }
  
  /**
   * get a list of projects that a asset has been extracted into. 
   *
   * @param assetID the id of the asset. 
   * @param includeRejected if false, projects that have rejected the asset are left out. 
   * @return a list of projects.
   */
  public List getExtractedProjects(DBconnection conn, long assetID, boolean includeRejected) {
    DBcursorEx cursor = null;
      
    ArrayList projects = new ArrayList();
    try { 
      cursor = conn.getNewCursor();
      // distinct keeps a project that holds the asset more than once from appearing twice.
      String sql = "select distinct(projectid) from projectsassets where assetid=" + assetID;
      if (!includeRejected) {
        sql += " and status!='REJECTED'";
      }         
      boolean rc = cursor.doSelect(sql);
      
      while (rc && cursor.fetch()) {             
        projects.add(ProjectFactory.getInstance().getProject(conn, cursor.getLong("projectid")));        
      }
    } catch (Exception e){
      // Failures are only logged, and the projects gathered so far are returned.
      DebugLog.getInstance().printStackTrace(e);
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }        
    return projects;
  }
  
  /**
   * Save asset usage information to storage.
   *
   * @param conn A database connection.
   * @param pAssetUsage Asset usage to save to storage.
   * @return true; a failure is thrown as a RuntimeException.
   */
  public boolean saveAssetUsage(DBconnection conn, AssetUsage pAssetUsage) {
    DBcursorEx cursor = null;
    StringBuffer sql = new StringBuffer();
    
    try {
      cursor = conn.getNewCursor();
      sql.append("SELECT count(*) total FROM assetusage WHERE assetid = " + pAssetUsage.getAssetID() +
        " AND projectid = " + pAssetUsage.getProjectID() + " ");
      sql.append("AND assetusagetypeid = " + pAssetUsage.getAssetUsageTypeID());
        
      cursor.selectOne(sql.toString());
        
      // (assetid, projectid, assetusagetypeid) keys a usage row. A zero count inserts it;
      // otherwise the existing row's value, quantity and date are overwritten.
      if (cursor.getInt("total") == 0)
      {
        conn.getNextID("PROJECTS");
        sql = new StringBuffer();
        sql.append("INSERT INTO assetusage (assetid, projectid, assetusagetypeid, usagevalue, updateddate, quantity) values (");
        sql.append(cursor.format(pAssetUsage.getAssetID())).append(", ");
        sql.append(cursor.format(pAssetUsage.getProjectID())).append(", ");
        sql.append(cursor.format(pAssetUsage.getAssetUsageTypeID())).append(", ");
        sql.append(cursor.format(pAssetUsage.getUsageValue())).append(", ");
        sql.append("{fn NOW()}").append(", ");
        sql.append(cursor.format(pAssetUsage.getQuantity())).append(")");
        cursor.doSQL(sql.toString());
      }
      else {
        sql = new StringBuffer();
        sql.append("UPDATE assetusage SET ");
        sql.append("updateddate=").append("{fn NOW()}").append(", ");
        sql.append("usagevalue=").append(cursor.format(pAssetUsage.getUsageValue())).append(", ");
        sql.append("quantity=").append(cursor.format(pAssetUsage.getQuantity()));
        sql.append(" WHERE assetid=").append(cursor.format(pAssetUsage.getAssetID())).append(" ");
        sql.append(" AND projectid=").append(cursor.format(pAssetUsage.getProjectID())).append(" ");
        sql.append(" AND assetusagetypeid=").append(cursor.format(pAssetUsage.getAssetUsageTypeID()));
        cursor.doSQL(sql.toString());
      }
    } catch (Exception e){
      DebugLog.getInstance().printStackTrace(e);
      throw new RuntimeException(e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
    // Only true is ever returned. Failures are thrown as a RuntimeException carrying the message
    // alone.
    return true;
  }

  /**
   * Retrieve a list of AssetUsageType from storage.
   *
   * @param conn A database connection.
   * @return List of type AssetUsageType.
   * @throws Exception An unknown exception occurred.
   */
  
  public List loadAssetUsageTypes(DBconnection conn)
    throws Exception {
    
    DBcursorEx cursor = null;
    boolean rc = false;
    List lAssetUsageTypes = new ArrayList();
    
    try {
    
      cursor = conn.getNewCursor();
      String lSql = "select id, name, surveychoiceid from assetusagetypes";
      rc = cursor.doSelect(lSql);
      while (rc && cursor.fetch()) {
        AssetUsageType lType = new AssetUsageType();
        lType.setID(cursor.getLong("id"));
        lType.setName(cursor.getString("name"));
        lType.setSurveyChoiceID(cursor.getLong("surveychoiceid"));
        lAssetUsageTypes.add(lType);
      }
      
    } catch (Exception e) {
      throw e;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }    
    return lAssetUsageTypes;
    
  } /* end loadAssetUsageTypes */

  /**
   * Retrieve the AssetUsageType of a survey choice from storage.
   *
   * @param pConn A database connection.
   * @param pID Survey choice ID
   * @return AssetUsageType.
   * @throws Exception An unknown exception occurred.
   */
  public AssetUsageType loadAssetUsageType(DBconnection pConn, long pID)
    throws Exception {
    
    DBcursorEx cursor = null;
    boolean rc = false;
    AssetUsageType lType = new AssetUsageType();
    
    try {
    
      cursor = pConn.getNewCursor();
      String lSql = "select id, name, surveychoiceid from assetusagetypes WHERE surveychoiceid = " + pID;
      rc = cursor.doSelect(lSql);
      // If several rows share the survey choice, the last one fetched wins. With none, a blank
      // AssetUsageType is returned, not null.
      while (rc && cursor.fetch()) {
        lType.setID(cursor.getLong("id"));
        lType.setName(cursor.getString("name"));
        lType.setSurveyChoiceID(cursor.getLong("surveychoiceid"));
      }
      
    } catch (Exception e) {
      throw e;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }    
    return lType;
    
  } /* end loadAssetUsageType */

  /**
   * Obtain the total usage of an asset in a project.
   *
   * @param conn A database connection.
   * @param pAssetID Asset ID.
   * @param pProjectID Project ID.
   * @return float Total usage value, NaN if no usage exists.
   * @throws Exception An unknown exception occurred.
   */  
  public float getAssetUsageTotal(DBconnection conn, long pAssetID, long pProjectID)
    throws Exception {

    DBcursorEx cursor = null;
    boolean rc = false;
    float total = Float.NaN;

    try
    {
      cursor = conn.getNewCursor();
      String lSql = "SELECT count(*), sum(usagevalue) usagevalue FROM assetusage WHERE projectid = " + pProjectID + " ";
      lSql += "AND assetid = " + pAssetID;

      rc = cursor.doSelect(lSql);
      // count(*) tells "no rows" apart from a real sum. Without it, SUM over no rows yields NULL,
      // which would read back as a number. The aggregate returns one row, so the loop runs at most
      // once. Example: usage values 2.5 and 1.5 give 4.0; no rows give NaN.
      while (rc && cursor.fetch() && cursor.getInt(1) != 0) {
        total = cursor.getFloat(2);
      }
    }
    catch(Exception e)
    {
      throw e;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }

    return total;
  }

  /**
   * Determine if asset usage exists.
   *
   * @param pConn A database connection.
   * @param pAssetID Asset ID.
   * @param pProjectID Project ID.
   * @return List of AssetUsage.
   * @throws Exception An unknown exception occurred.
   */
  public List assetUsageExists(DBconnection pConn, long pAssetID, long pProjectID)
    throws Exception {

    DBcursorEx cursor = null;
    boolean rc = false;
    List lAssetUsages = new ArrayList();

    try {

      cursor = pConn.getNewCursor();
      // Returns the usage rows themselves; an empty list means none exist.
      String lSql = "SELECT projectid, assetid, quantity, assetusagetypeid, usagevalue FROM assetusage WHERE projectid = " + pProjectID + " ";
      lSql += "AND assetid = " + pAssetID;

      rc = cursor.doSelect(lSql);
      while (rc && cursor.fetch()) {
        AssetUsage lUsage = new AssetUsage();
        lUsage.setProjectID(cursor.getLong("projectid"));
        lUsage.setAssetID(cursor.getLong("assetid"));
        lUsage.setQuantity(cursor.getInt("quantity"));
        lUsage.setAssetUsageTypeID(cursor.getLong("assetusagetypeid"));
        lUsage.setUsageValue(cursor.getFloat("usagevalue"));
        lAssetUsages.add(lUsage);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
    return lAssetUsages;

  } /* end assetUsageExists */

  /**
   * Determines if new asset usage exists.  Can be used to determine if updated
   * information exists.
   *
   * @param pConn A database connection.
   * @param pAssetID Asset ID.
   * @param pProjectID Project ID.
   * @return true if new asset usage exists, false otherwise.
   * @throws Exception An unknown exception occurred.
   */
  public boolean newAssetUsageExists(DBconnection pConn, long pAssetID, long pProjectID)
    throws Exception {

    DBcursorEx cursor = null;
    DBcursorEx cursor2 = null;
    boolean rc = false;
    Date lLastSave = new Date();

    try {

      cursor = pConn.getNewCursor();
      String lSql = "SELECT updateddate FROM assetusage WHERE projectid = " + pProjectID + " ";
      lSql += "AND assetid = " + pAssetID + " ORDER BY updateddate ASC";

      // Sorted ascending, so the first row read is the oldest update date. A survey is "new" only
      // if it was taken after that.
      if (cursor.selectOne(lSql)) {
        lLastSave = cursor.getDate("updateddate");

        lSql = "SELECT id FROM projectsassets WHERE projectid = " + pProjectID + " ";
        lSql += "AND assetid = " + pAssetID;

        // Reuses cursor for the second query. lLastSave has already been read, so replacing the
        // first result set is harmless.
        rc = cursor.doSelect(lSql);

        lSql = "SELECT count(*) FROM cmeesurveys cs, entsurveystaken e ";
        lSql += "WHERE entitytable = 'PROJECTSASSETS' AND entitypkvalue = ? ";
        lSql += "AND cs.takenid = e.id AND takentime > " + cursor.format(lLastSave) + " ";

        // Prepared once, then re-bound for each extraction id in the loop below.
        cursor2 = pConn.getNativeConnection().prepareCursor(lSql);

        // Returns true at the first extraction with any newer survey. If none has one, the method
        // falls through to false.
        while (rc && cursor.fetch()) {
          long id = cursor.getLong("id");

          cursor2.setLong(1, id);

          try {
            cursor2.doSelect();

            if (cursor2.fetch() && cursor2.getInt(1) > 0)
              return true;			  
          } catch (Exception e) {
            throw e;
          }
        }
      } else {
        //if no usage records exist, assume it is new
        return true;
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (cursor2 != null) {
        cursor2.cleanup();
      }
      if (cursor != null) {
        cursor.cleanup();
      }
    }
    return false;
  } /* end newAssetUsageExists */ 
  
  /**
   * Determines if new asset usage exists by extraction ID.  Can be used to determine if updated
   * information exists.
   *
   * @param pConn A database connection.
   * @param pAssetID Asset ID.
   * @param pProjectID Project ID.
   * @param pExtractionID Extraction ID.
   * @return true if new asset usage exists, false otherwise.
   * @throws Exception An unknown exception occurred.
   */
  public boolean newAssetUsageExists(DBconnection pConn, long pAssetID, long pProjectID, long pExtractionID)
    throws Exception {

    DBcursorEx cursor = null;
    Date lLastSave = new Date();

    try {

      cursor = pConn.getNewCursor();
      String lSql = "SELECT updateddate FROM assetusage WHERE projectid = " + pProjectID + " ";
      // Sorted by createddate, but the update date of that first row is the value compared.
      lSql += "AND assetid = " + pAssetID + " ORDER BY createddate ASC";

      if (cursor.selectOne(lSql)) {
        lLastSave = cursor.getDate("updateddate");

        lSql = "SELECT takentime FROM cmeesurveys cs, entsurveystaken e ";
        lSql += "WHERE entitytable = 'PROJECTSASSETS' AND entitypkvalue = " + pExtractionID + " ";
        lSql += "AND cs.takenid = e.id ORDER BY takentime DESC";

        if (cursor.selectOne(lSql)) {
          Date lTakenTime = new Date();
          lTakenTime = cursor.getDate("takentime");
          // Strictly after: a survey taken at exactly the same time is not counted as new.
          if (lTakenTime.after(lLastSave)) {
            return true;
          } else {
            return false;
          }
        } else {
          // No survey for this extraction, or no usage row above, both count as new usage.
          return true;
        }
      } else {
        return true;
      }

    } catch (Exception e) {
      throw e;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }

  } /* end newAssetUsageExists */

  /**
   * create an asset with the given name, version, type and creator.
   * @return The newly created asset.
   * @throws Exception An unknown exception occurred.
   */
  public Asset assetCreate(DBconnection pConn, long pUserID, String pName, String pVersion,
    long pAssetTypeID)
    throws Exception {

    Asset asset = new Asset();
    asset.setName(pName);
    asset.setVersion(pVersion);
    asset.setTypeID(pAssetTypeID);
    asset.setCreatedByID(pUserID);
    Asset lRet = null;
    saveAsset(pConn, asset, pUserID);
    // saveAsset must leave the new id on asset, since the stored copy is read back by that id.
    lRet = get(pConn, asset.getID());

    return lRet;

  } /* end assetCreate*/
  /**
   * create an asset with the given name, version, type, creator and UUID.
   * @return The newly created asset.
   * @throws Exception An unknown exception occurred.
   */
  public Asset assetCreate(DBconnection pConn, long pUserID, String pName, String pVersion,
    long pAssetTypeID, String pUUID)
    throws Exception {

    Asset asset = new Asset();
    asset.setName(pName);
    asset.setVersion(pVersion);
    asset.setTypeID(pAssetTypeID);
    asset.setCreatedByID(pUserID);
    asset.setUUID(pUUID);
    Asset lRet = null;
    saveAsset(pConn, asset, pUserID);
    lRet = get(pConn, asset.getID());

    return lRet;

  } /* end assetCreate*/

  /**
   * Create an asset from an XML string
   * @return The newly created asset.
   * @throws Exception Indicates an unknown exception occurred.
   */
  public Asset assetCreate(DBconnection pConn, String assetXML, long userID) throws Exception {
    Asset newAsset = new Asset();
    boolean exist = true;
    newAsset.fromXML(pConn, assetXML);
    Asset tempAsset = null;
    
    if (newAsset.getUUID() != null && newAsset.getUUID().length() > 0) {
      tempAsset = assetCreate(pConn, userID, newAsset.getName(), newAsset.getVersion(), newAsset.getTypeID(), newAsset.getUUID());
    } else {
      tempAsset = assetCreate(pConn, userID, newAsset.getName(), newAsset.getVersion(), newAsset.getTypeID());
    }
    // Two saves: the first creates a row with name, version and type, plus UUID when one is given,
    // to obtain an id. The second stores the full parsed asset under that id.
    newAsset.setID(tempAsset.getID());

    // A false result from saveAsset is turned into an exception.
    exist = saveAsset(pConn, newAsset, userID);
    if (!exist) {
      throw new Exception("Unable to save asset");
    }
    return get(pConn, newAsset.getID());
  } /* end assetCreate*/
}
