/*
 * Deletes records for asset types, categorization types, assets, projects, departments,
 * extractions and users by id, removing rows in dependent tables before the row that owns them.
 * Each entity except users has two overloads. The id-only form opens its own DBconnection, calls
 * the connection-taking form, commits, rolls back on failure and always cleans up. The
 * connection-taking form only issues the deletes, so the caller decides when to commit and can
 * group several deletions into one unit of work. Asset, project and department deletions also
 * evict the entry from the matching factory cache.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.department.DepartmentFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so any instance behaves the same and the methods can be called in any order.
 */
public class UnitTestingDeleter {

   /**
    * Opens a connection, runs the deletes on it and commits only if all of them succeed; the catch
    * rolls back and rethrows, and the finally releases the connection on every path.
    */
   public void utDeleteAssetType(long pID) throws Exception {
      DBconnection lConn = null;
      try {
         lConn = new DBconnection("DeleteAssetTypeTest");
         utDeleteAssetType(lConn, pID);
         // The commit happens here rather than in the connection-taking overload, so callers that
         // pass their own connection keep control of the commit.
         lConn.getNativeConnection().commit();
      } catch (Exception e) {
         // A failed rollback is printed and swallowed so that the caller receives the original
         // exception and not the rollback error.
         if (lConn != null) {try {lConn.getNativeConnection().rollback();} catch (SQLException sqle) { sqle.printStackTrace();}}
         e.printStackTrace();
         throw e;
      } finally {
         if (lConn != null) {
            lConn.cleanup();
         }
      }
   }

   /**
    * Deletes the schema, archetype and XML-index rows keyed by assettypeid before the assettypes
    * row itself; it never commits, and any exception is printed and rethrown to the caller.
    */
   public void utDeleteAssetType(DBconnection pConn, long pID) throws Exception {
      DBcursorEx lCursor = null;
      try {
         lCursor = pConn.getNewCursor();
         String sql = null;
         // Starting the transaction before the first delete puts all four statements under the
         // outcome the caller chooses with commit or rollback.
         pConn.getNativeConnection().beginTransaction();
         sql = "delete from assettypeschema where assettypeid = " + pID;
         lCursor.doSQL(sql);
         sql = "DELETE from assettypearchetype WHERE assettypeid = " + pID;
         lCursor.doSQL(sql);
         sql = "DELETE from assetxmlindex WHERE assettypeid = " + pID;
         lCursor.doSQL(sql);
         sql = "DELETE from assettypes WHERE id = " + pID;
         lCursor.doSQL(sql);
      } catch (Exception e) {
         e.printStackTrace();
         throw e;
      } finally {
         if (lCursor != null) {
            lCursor.cleanup();
         }
      }
   }

   /**
    * Same open, delegate, commit or roll back, clean up pattern as the asset-type wrapper, applied
    * to categorization types.
    */
   public void utDeleteCategorizationType(long pID) throws Exception {
      DBconnection lConn = null;
      try {
         lConn = new DBconnection("DeleteAssetTest");
         utDeleteCategorizationType(lConn, pID);
         lConn.getNativeConnection().commit();
      } catch (Exception e) {
         if (lConn != null) {try {lConn.getNativeConnection().rollback();} catch (SQLException sqle) { sqle.printStackTrace();}}
         e.printStackTrace();
         throw e;
      } finally {
         if (lConn != null) {
            lConn.cleanup();
         }
      }
   }

   /**
    * Clears asset links and index rows for every categorization of the type, then the
    * categorizations, then the type row.
    */
   public void utDeleteCategorizationType(DBconnection pConn, long pID) throws Exception {
      DBcursorEx lCursor = null;
      try {
         lCursor = pConn.getNewCursor();
         String sql = null;
         pConn.getNativeConnection().beginTransaction();
         // The subquery finds this type's categorizations, so it must run before the
         // categorizations delete below; run afterwards, it would match nothing and leave the
         // assetcategorizations rows behind.
         sql = "DELETE from assetcategorizations WHERE catid IN (SELECT catid FROM categorizations WHERE typeid = " + pID + ")";
         lCursor.doSQL(sql);
         sql = "DELETE from categorizationsindex WHERE catid IN (SELECT catid FROM categorizations WHERE typeid = " + pID + ")";
         lCursor.doSQL(sql);
         sql = "DELETE from categorizations WHERE typeid = " + pID;
         lCursor.doSQL(sql);
         sql = "DELETE from categorizationtypes WHERE id = " + pID;
         lCursor.doSQL(sql);
      } catch (Exception e) {
         e.printStackTrace();
         throw e;
      } finally {
         if (lCursor != null) {
            lCursor.cleanup();
         }
      }
   }

   /**
    * Wrapper for asset deletion with its own connection, commit, rollback on failure and cleanup.
    */
   public void utDeleteAsset(long pId) throws Exception {
      DBconnection lConn = null;
      try {
         lConn = new DBconnection("DeleteAssetTest");
         utDeleteAsset(lConn, pId);
         lConn.getNativeConnection().commit();
      } catch (Exception e) {
         if (lConn != null) {try {lConn.getNativeConnection().rollback();} catch (SQLException sqle) { sqle.printStackTrace();}}
         e.printStackTrace();
         throw e;
      } finally {
         if (lConn != null) {
            lConn.cleanup();
         }
      }
   }

   /**
    * Evicts every asset related to this one in either direction from the AssetFactory cache,
    * deletes all rows keyed by the asset id in the dependent tables, deletes the asset row, and
    * evicts the asset itself; there is no catch, so the first failing statement propagates
    * straight to the caller.
    */
   public void utDeleteAsset(DBconnection pConn, long pId) throws SQLException {
      DBcursorEx lCursor = null;
      try {
         lCursor = pConn.getNewCursor();

         String sql = null;
         pConn.getNativeConnection().beginTransaction();

         // Related ids must be read here, before the assetrelationships rows are deleted further
         // down; afterwards both lookups would return nothing.
         sql = "select primaryid from assetrelationships where secondaryid=" + lCursor.format(pId);
         boolean rc = lCursor.doSelect(sql);
         // A false rc means the select produced no result set, so the loop is skipped and no cache
         // entry is evicted.
         while (rc && lCursor.fetch()) {
            AssetFactory.getInstance().removeFromCache(pConn, new Long(lCursor.getLong(1)));
         }

         sql = "select secondaryid from assetrelationships where primaryid=" + lCursor.format(pId);
         rc = lCursor.doSelect(sql);
         while (rc && lCursor.fetch()) {
            AssetFactory.getInstance().removeFromCache(pConn, new Long(lCursor.getLong(1)));
         }

         sql = "delete from assetxml where assetid=" + lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from assetxmlindex where assetid=" + lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from assetcategorizations where assetid=" +
               lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from assetcontacts where assetid=" +
               lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from assetfiles where assetid=" +
               lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from assetkeywords where assetid=" +
               lCursor.format(pId);
         lCursor.doSQL(sql);

         // Relationship rows are removed from both sides, where the asset is primary and where it
         // is secondary.
         sql = "delete from assetrelationships where primaryid=" +
               lCursor.format(pId);
         lCursor.doSQL(sql);
         sql = "delete from assetrelationships where secondaryid=" +
               lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from assethashes where assetid=" +
               lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from projectsassets where assetid=" +
               lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from registrarqueues where assetid=" +
               lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from assetassignees where assetid=" + lCursor.format(pId);
         lCursor.doSQL(sql);

         // Event handlers are matched on both the id and the fully qualified Asset class name, so
         // handlers for other entity types that share the numeric id are kept.
         sql = "delete from eventhandlers where (originentityid=" +
        		  lCursor.format(pId) + " and originentitytype=" +
               lCursor.format(Asset.class.getName()) + ")";
         lCursor.doSQL(sql);
         sql = "delete from eventhandlers where (interestedentityid=" +
        		  lCursor.format(pId) + " and interestedentitytype=" +
               lCursor.format(Asset.class.getName()) + ")";
         lCursor.doSQL(sql);

         // Entity links identify the asset by the literal type 'asset' rather than by a class
         // name, and again both link directions are cleared.
         sql = "DELETE FROM entitylinks WHERE primaryentitytype = 'asset' AND primaryentityid = " + lCursor.format(pId);
         lCursor.doSQL(sql);
         sql = "DELETE FROM entitylinks WHERE secondaryentitytype = 'asset' AND secondaryentityid = " + lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from UNIQUEELEMENTVALUES where assetid=" +
        		 lCursor.format(pId);
        	 lCursor.doSQL(sql);

         // The assets row goes last, after every row that refers to it.
         sql = "delete from assets where id=" +
               lCursor.format(pId);
         lCursor.doSQL(sql);

         // The asset's own cache entry is evicted only after its row has been deleted.
         AssetFactory.getInstance().removeFromCache(pConn, new Long(pId));

      } finally {
         if (lCursor != null) {
            lCursor.cleanup();
         }
      }
   }

   /**
    * Wrapper for project deletion with its own connection, commit, rollback on failure and
    * cleanup.
    */
   public void utDeleteProject(long pId) throws Exception {
      DBconnection lConn = null;
      try {
         lConn = new DBconnection("DeleteProjectTest");
         utDeleteProject(lConn, pId);
         lConn.getNativeConnection().commit();
      } catch (Exception e) {
         if (lConn != null) {try {lConn.getNativeConnection().rollback();} catch (SQLException sqle) { sqle.printStackTrace();}}
         e.printStackTrace();
         throw e;
      } finally {
         if (lConn != null) {
            lConn.cleanup();
         }
      }
   }

   /**
    * Deletes surveys and event handlers tied to the project's projectsassets rows, then those
    * rows, categorizations, entity links and usage rows, then the project row, and finally evicts
    * the project from the ProjectFactory cache.
    */
   public void utDeleteProject(DBconnection pConn, long pId) throws SQLException {
      DBcursorEx lCursor = null;
      try {

         lCursor = pConn.getNewCursor();

         String sql = null;

         // Remove surveys that were taken for extraction evaluation
         sql = "DELETE FROM cmeesurveys WHERE entitypkvalue IN ";
         // The projectsassets ids serve as the survey entitypkvalue, so this delete must come
         // before the projectsassets rows are removed.
         sql += "(SELECT id FROM projectsassets WHERE projectid = " + lCursor.format(pId) + ")";
         lCursor.doSQL(sql);

         // Remove any event handlers assoicated with surveys taken for extractions
         // that belong to the project being deleted
         sql = "DELETE FROM eventhandlers WHERE originentitytype = 'com.renrevik.cmee.entity.extraction.Extraction' ";
         sql += "AND originentityid IN (SELECT id FROM projectsassets WHERE ";
         sql += "projectid = " + lCursor.format(pId) + ")";
         lCursor.doSQL(sql);

         // Runs only after both subquery-based deletes above have used these rows.
         sql = "delete from projectsassets where projectid = " + lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from projectcategorizations where projectid = " + lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from entitylinks where primaryentitytype = 'project' ";
         sql += "and primaryentityid = " + lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "delete from entitylinks where secondaryentitytype = 'project' ";
         sql += "and secondaryentityid = " + lCursor.format(pId);
         lCursor.doSQL(sql);

         sql = "DELETE FROM assetusage WHERE projectid = " + lCursor.format(pId);
         lCursor.doSQL(sql);

         // The project row is deleted after every table keyed by projectid has been cleared.
         sql = "delete from projects where id=" + lCursor.format(pId);
         lCursor.doSQL(sql);

         ProjectFactory.getInstance().removeProjectFromCache(pConn, new Long(pId));

      } finally {
         if (lCursor != null) {
            lCursor.cleanup();
         }
      }
   }

   /**
    * Wrapper for department deletion with its own connection, commit, rollback on failure and
    * cleanup.
    */
   public void utDeleteDepartment(long pId) throws Exception {
      DBconnection lConn = null;
      try {
         lConn = new DBconnection("DeleteDepartmentTest");
         utDeleteDepartment(lConn, pId);
         lConn.getNativeConnection().commit();
      } catch (Exception e) {
         if (lConn != null) {try {lConn.getNativeConnection().rollback();} catch (SQLException sqle) { sqle.printStackTrace();}}
         e.printStackTrace();
         throw e;
      } finally {
         if (lConn != null) {
            lConn.cleanup();
         }
      }
   }

   /**
    * Deletes only the departments row and evicts it from the DepartmentFactory cache; no other
    * table is touched here.
    */
   public void utDeleteDepartment(DBconnection pConn, long pId) throws SQLException {
      DBcursorEx lCursor = null;
      try {

         lCursor = pConn.getNewCursor();

         String sql = null;

         sql = "delete from departments where id = " + lCursor.format(pId);
         lCursor.doSQL(sql);

         DepartmentFactory.getInstance().removeFromCache(pConn, new Long(pId));

      } finally {
         if (lCursor != null) {
            lCursor.cleanup();
         }
      }
   }

   /**
    * Wrapper for extraction deletion with its own connection, commit, rollback on failure and
    * cleanup.
    */
   public void utDeleteExtraction(long pId) throws Exception {
      DBconnection lConn = null;
      try {
         lConn = new DBconnection("DeleteExtractionTest");
         utDeleteExtraction(lConn, pId);
         lConn.getNativeConnection().commit();
      } catch (Exception e) {
         if (lConn != null) {try {lConn.getNativeConnection().rollback();} catch (SQLException sqle) { sqle.printStackTrace();}}
         e.printStackTrace();
         throw e;
      } finally {
         if (lConn != null) {
            lConn.cleanup();
         }
      }
   }

   /**
    * Deletes a user's audit records, auth tokens, surveys, projectsassets rows it added, role
    * links, cookies and user rows on the caller's connection; it has no id-only wrapper, so
    * committing is left entirely to the caller.
    */
   public void utDeleteUser(DBconnection pConn, long pID) throws Exception
   {
	   DBcursorEx lCursor = null;
	   String lSql = "";

	   try
	   {
		   lCursor = pConn.getNewCursor();

		   //these three sql statements are designed to delete user audit records.
		   lSql = "DELETE FROM entusersaudit WHERE userid = " + pID;
		   lCursor.doSQL(lSql);
		   // Audit messages are located through entaudit, so they must be deleted before the
		   // entaudit rows on the next statement.
		   lSql = "DELETE FROM entauditmsg WHERE auditid in (SELECT id FROM entaudit WHERE createdbyid =  " + pID + ")";
		   lCursor.doSQL(lSql);
		   lSql = "DELETE FROM entaudit WHERE createdbyid = " + pID;
		   lCursor.doSQL(lSql);
		   lSql = "DELETE FROM entauthtokens WHERE entsecuserid = " + pID;
		   lCursor.doSQL(lSql);
		   lSql = "DELETE FROM cmeesurveys WHERE userid = " + pID;
		   lCursor.doSQL(lSql);
		   lSql = "DELETE FROM projectsassets WHERE addedbyuserid = " + pID;
		   lCursor.doSQL(lSql);
		   lSql = "DELETE FROM entsecuserroletypes WHERE secuserid = " + pID;
		   lCursor.doSQL(lSql);
		   lSql = "DELETE FROM entusercookies WHERE userid = " + pID;
		   lCursor.doSQL(lSql);
		   // The cmeeusers row is removed before the entsecusers row it points to through
		   // entsecuserid.
		   lSql = "DELETE FROM cmeeusers WHERE entsecuserid = " + pID;
		   lCursor.doSQL(lSql);
		   lSql = "DELETE FROM entsecusers WHERE id = " + pID;
		   lCursor.doSQL(lSql);
	   }
	   catch (Exception e)
	   {
		   throw e;
	   }
	   finally
	   {
		   if (lCursor != null)
		   {
			   lCursor.cleanup();
		   }
	   }
   }

   /**
    * Treats the id both as the extraction's projectsassets id and as the cmeesurveys
    * entitypkvalue; it deletes the answers, then the surveys, then each taken survey, then the
    * extraction row.
    */
   public void utDeleteExtraction(DBconnection pConn, long pID) throws SQLException {
      DBcursorEx lCursor = null;
      List lTakenIDs = new ArrayList();

      try {

         lCursor = pConn.getNewCursor();

         String lSql = null;

         // Remove any survey answers associated with surveys taken for extractions
         lSql = "DELETE FROM entsurveyanswers WHERE takenid IN (SELECT takenid FROM cmeesurveys ";
         lSql += "WHERE entitypkvalue = " + pID + ")";
         // The answers subquery reads cmeesurveys, so it has to run while those rows still exist.
         lCursor.doSQL(lSql);

         // We need this list of taken IDs so we can delete the taken surveys below
         lSql = "SELECT takenid FROM cmeesurveys WHERE entitypkvalue = " + pID;
         boolean rc = lCursor.doSelect(lSql);
         while (rc && lCursor.fetch()) {
            // The taken ids are read as strings and later concatenated into SQL unquoted.
            lTakenIDs.add(lCursor.getString("takenid"));
         }

         // Remove any surveys associated with the extraction
         lSql = "DELETE FROM cmeesurveys WHERE entitypkvalue = " + pID;
         lCursor.doSQL(lSql);

         // Remove the surveys taken for the extraction
         for (int i = 0; i < lTakenIDs.size(); i++) {
            lSql = "DELETE FROM entsurveystaken WHERE id = " + lTakenIDs.get(i);
            lCursor.doSQL(lSql);
         }

         // Lastly, remove the extraction
         lSql = "DELETE FROM projectsassets WHERE id = " + pID;
         lCursor.doSQL(lSql);

      } finally {
         if (lCursor != null) {
            lCursor.cleanup();
         }
      }
   }


}
