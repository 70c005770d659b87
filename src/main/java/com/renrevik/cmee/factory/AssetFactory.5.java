package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.asset.FileType;
import com.renrevik.cmee.entity.asset.PolicyAssertion;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.asset.ComplianceTemplateAppliedEvent;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.rbac.base.CasHelper;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleContextSummary;
import com.renrevik.geneva.relationships.EntityLinksLinkBroker;
import com.renrevik.geneva.relationships.ILink;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.relationships.LinkBroker;
import com.renrevik.geneva.relationships.RelatedEntity;
import com.renrevik.log4j.Category;
import com.renrevik.util.PerformanceTimer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AssetFactory implements IAssetFactory {
   private static Category sLog;

   /**
    * This runs only when "cmee.project.producing.enabled" is true. When it does, every producing
    * project link of the new asset is passed in one call, as an empty list if there are none. The
    * method returns true unless an exception propagates.
    */
   protected boolean saveOrUpdate_ProducingProjects(DBconnection pCon, Asset pNewAsset, Asset pOldAsset, long userid) throws Exception {
		//START: DEBUG-LOG
			PerformanceTimer lTimer = new PerformanceTimer();
			lTimer.startTimer();
		//END: DEBUG-LOG

			if ( SettingsBroker.getInstance().getBooleanSetting("cmee.project.producing.enabled")) {
				EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
				List projectsList = new ArrayList();
				
				//----- Producing Projects -----//
				Project project;
				Iterator producingProjectsItr = pNewAsset._getProducingProjects(pCon).iterator();
				while (producingProjectsItr.hasNext()) {
					ILink lLink = (ILink)producingProjectsItr.next();
					project = (Project) lLink.getSecondaryEntity().getEntity();
					RelatedEntity relatedProject = new RelatedEntity(pCon, "project", project.getID(), 103L);
					
					projectsList.add(relatedProject);	
				}
				ILinkedEntity lEntity =  LinkBroker.getLinkedEntity(pNewAsset);
				lEntity.setEntityUserID(userid);
				linkBroker.setLinkedEntities(pCon,lEntity, "project", projectsList);
			}

				//START: DEBUG-LOG
				lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_ProducingProjects");
				//END: DEBUG-LOG

			return true;
	}

	protected boolean saveOrUpdate_ComplianceTemplates(DBconnection pCon, Asset pNewAsset, Asset pOldAsset, long pUserID) throws Exception {

		//START: DEBUG-LOG
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
	   //END: DEBUG-LOG

	   EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
		
	   // Switch the type of this asset for the time being in order to save link info 
	   // under compliance templates vs. assets.
		pNewAsset.setEntityType("compliancetemplate");
		List projectsList = new ArrayList();
		
		Project project;

		//----- Compliance Templates -----//
		Iterator lProjectsItr = pNewAsset._getAppliedComplianceTemplateProjects(pCon).iterator();
		while (lProjectsItr.hasNext()) {
			ILink lLink = (ILink)lProjectsItr.next();
			project = (Project) lLink.getSecondaryEntity().getEntity();
			RelatedEntity relatedProject = new RelatedEntity(pCon, "project", project.getID(), 115L);
			// The date and user are copied from the existing link, so a template applied earlier
			// keeps its original date and user. pUserID is set only on the owning entity.
			relatedProject.setEntityDate(lLink.getEntityDate());
			relatedProject.setEntityUserID(lLink.getEntityUserID());
			
			projectsList.add(relatedProject);
			
			//Fire Compliance Template Application Event, if it has not already been done
			List lEntities = linkBroker.getLinkedEntity(pCon, pNewAsset, "project", project.getID());
			// The lookup runs before setLinkedEntities below, so it still sees the links stored
			// before this save. An empty result means this project is newly applied, and only then
			// is the event fired. Moving the lookup after the save would find a link for every
			// project and never fire the event.
			if(lEntities.size() == 0) {
				IEvent event = new ComplianceTemplateAppliedEvent(new EventThrowerID(pNewAsset.getID(),Asset.class.getName()), project.getID(), pUserID);
				event.fire(pCon);
			}	
		}	
		// The linked entity is taken while the entity type is still "compliancetemplate", so the
		// links are written under that type. The reset to "asset" has to come after
		// setLinkedEntities.
		ILinkedEntity lEntity =  LinkBroker.getLinkedEntity(pNewAsset);
		lEntity.setEntityUserID(pUserID);
		linkBroker.setLinkedEntities(pCon,lEntity, "project", projectsList);
   
		// Set the entity type back to asset. 
		pNewAsset.setEntityType("asset");
		
		//START: DEBUG-LOG
			lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_ComplianceTemplates");
		//END: DEBUG-LOG

		return true;
	}

  /*
   often objects are saved to a cursor via a list.  When the objects contained in
   the list are owned by a parent object, it it important for the saving of those
   objects to be aware of the status of the delta between what is already in the
   database and what is being saved.  This function will partition the "newList"
   into to list that represent the items that currently need to be inserted,
   and items that need to be updated.  It will also partition the "oldList" into
   lists that indicative of the frOld a save perspective.
  */
   protected void partition(List newList, List oldList, List insertList, List deleteList, List updateList) {
	   // The three output lists are cleared first, so callers can pass in reused lists. Matching
	   // uses List.contains, so the elements' equals() decides membership, at a cost of about n*m
	   // comparisons. Items found in both lists go to the update list as the instance from
	   // newList. For example, old [A, B] and new [B, C] give delete [A], update [B], insert [C].
	   insertList.clear();
      deleteList.clear();
      updateList.clear();
//It is not a very fast algorithm for large lists, but that should be OK
      Object thisFile;
      Iterator oldFilesItr = oldList.iterator();
      while(oldFilesItr.hasNext()) {
        thisFile = oldFilesItr.next();
        if (newList.contains(thisFile)) continue;
        deleteList.add(thisFile);
      }
   
      Iterator newFilesItr = newList.iterator();
      while(newFilesItr.hasNext()) {
        thisFile = newFilesItr.next();
        if (oldList.contains(thisFile))
          updateList.add(thisFile);
        else
          insertList.add(thisFile);
      }
   }
   /**
    * This method is similar to the partition method, except that it will work with the ids of contained
    * IEntity implementing objects. <p>  The delete and insert lists will only contain IEntitiy objects
    * of their origination list. The update list  <b> will</b> contain IEntity objects of their
    * destination list <p>  Use this method when you are saving objects of the same class to the database 
    * based upon some action from the gui tier. This will give you the ability to utilize deletes for any 
    * objects that have been removed, dbcursor insert() for new objects which have not been added, and 
    * dbcursor update() for the new objects which already existed prior to the user action.
    * @param newList
    * @param oldList
    * @param insertList
    * @param deleteList
    * @param updateList
    */
   protected void partitionByID(List newList, List oldList, List insertList, List deleteList, List updateList) throws Exception {
	   // Entities are matched only by getID(). The delete and insert lists keep objects from their
	   // own source list, and the update list gets the object from newList. For example, old ids
	   // {1, 2} and new ids {2, 3} give delete [1], update [the new 2], insert [3].
	   insertList.clear();
      deleteList.clear();
      updateList.clear();
      
      try {
      	Iterator oldListItr = oldList.iterator();
      	while(oldListItr.hasNext()) {
      		IEntity oldListEntity = (IEntity)oldListItr.next();
      		// Only the size of containsList is read, and it serves as a found flag. The inner loop
      		// stops at the first entity with the same id.
      		List containsList = new ArrayList();
      
      		Iterator newListItr = newList.iterator();
      		while(newListItr.hasNext()) {
      			IEntity newListEntity = (IEntity)newListItr.next();
      			if(newListEntity.getID() == oldListEntity.getID()) {
      				containsList.add(newListEntity);
      				break;
      			}
      		}
      
      		if(containsList.size() <= 0) {
      			deleteList.add(oldListEntity);
      		}
      	}
      }
      catch(ClassCastException cce) {
      	throw new ClassCastException("Lists must only contain IEntity types.");
      }
      catch(Exception e) {
      	throw new Exception("Error determining delete list.", e);
      }
      
      /**********************************************************
       * At this point we know what's off the first list.       *
       * It is now time to determine what needs to be inserted  *
       * and updated in the database. To do this we iterate     * 
       * over the new list. For each new one that exists in the *
       * old list means that it needs to be updated, and the    *
       * rest need to be inserted.                              *   
       **********************************************************/
      try {  
      	Iterator newListItr = newList.iterator();
      	while(newListItr.hasNext()) {
      		IEntity newListEntity = (IEntity)newListItr.next();
      		List containsList = new ArrayList();
      
      		Iterator oldListItr = oldList.iterator();
      		while(oldListItr.hasNext()) {
      			IEntity oldListEntity = (IEntity)oldListItr.next();
      
      			if(oldListEntity.getID() == newListEntity.getID()) {
      				containsList.add(oldListEntity);
      				break;
      			}
      		}
      
      		if(containsList.size() > 0) {
      			updateList.add(newListEntity);
      		} else {
      			insertList.add(newListEntity);
      		}
      	}
      }
      catch(ClassCastException cce) {
      	throw new ClassCastException("Lists must only contain IEntity types.");
      }
      catch(Exception e) {
      	throw new Exception("Error determining update and insert lists.", e);
      }
   }
   
   //Use this function to determine if any insert or updates are required
   protected boolean dirtyCheck(List pNewList, List pOldList) throws Exception {
      List lInsertList = new ArrayList();
      List lDeleteList = new ArrayList();
      List lUpdateList = new ArrayList();
      
      try {			
         partition(pNewList, pOldList, lInsertList, lDeleteList, lUpdateList);
      }
      catch(Exception e) {
         throw new Exception("Error partitioning list during dirty check.", e);
      }
   
      // The update list is ignored, so only added or removed elements make the lists dirty. For
      // example, [A, B] against [B, A] returns false, and an element that is equal but has changed
      // fields also returns false.
      if((lInsertList.size() <= 0) && (lDeleteList.size() <= 0))
         return false;
      else
         return true;
   }
   
   //Use this function to determine if any insert or updates are required
   protected boolean dirtyCheckByID(List pNewList, List pOldList) throws Exception {
      List lInsertList = new ArrayList();
      List lDeleteList = new ArrayList();
      List lUpdateList = new ArrayList();
      
      try {			
         partitionByID(pNewList, pOldList, lInsertList, lDeleteList, lUpdateList);
      }
      catch(Exception e) {
         throw new Exception("Error partitioning list during dirty check.", e);
      }
      
      // As in dirtyCheck, only inserts and deletes count. An entity whose id already exists in the
      // old list but whose other fields changed returns false.
      if((lInsertList.size() <= 0) && (lDeleteList.size() <= 0))
         return false;
      else
         return true;
   }
   
   /**
    * Verifies that the length of the File URI is not
    * too long for the database to handle.
    * 
    * @param file File containing the URI
    * 
    * @throws Exception if the URI is too long, exception will specify the problem.
    */
   protected void validateFileURILength(FileInfo file)
   throws Exception {
   	// A null URI passes. A URI of 1024 characters passes, and one of 1025 throws.
   	if (file.getURI() != null && file.getURI().length() > 1024) {
   		throw new Exception( "File location must be less than 1024 characters.  \"" + file.getURI() + "\" is " + file.getURI().length() + " characters");
   	}
   }
   
   protected void updatePolicyAssertions(DBconnection conn, Asset asset, DBcursorEx cursor, long assetid, Asset oldAsset, long userid) throws SQLException, Exception {
      String sql = null;
      
   	long itemid;
   	List newItems = asset._getPolicyAssertions();
   	List oldItems = oldAsset._getPolicyAssertions();
      DBcursorEx specialCursor = null;
      
   	PolicyAssertion item;
   	
   	List deletedItems = new ArrayList();
   	List addedItems = new ArrayList();
   	List updatedItems = new ArrayList();
   	
   	//Partition the items into different lists( added(new), deleted, updated, in that order, for saving to the database)
   	partition(newItems, oldItems, addedItems, deletedItems, updatedItems);
   	
   	//Update the added items
   	Iterator addedItemsItr = addedItems.iterator();
      while (addedItemsItr.hasNext()) {
         item = (PolicyAssertion)addedItemsItr.next();
         // Each new assertion gets its own id. The id is set on the item so the caller's asset
         // holds the stored id after the save.
         itemid = conn.getNextID("POLICYASSERTIONS");
         sql = "insert into " + "policyassertions" + " (id, policyassetid, assertiontypeid, name) values (";
         sql += cursor.format(itemid) + ", ";
         sql += cursor.format(assetid) + ", ";
         sql += cursor.format(item.getAssertionTypeID()) + ", ";
         sql += cursor.format(item.getName()) + " ";
         sql += ")";
         item.setID(itemid);
         cursor.doSQL(sql);
      			
         // The technical definition and description are written through a prepared statement.
         try {
            // This second statement binds the technical definition and description as parameters.
            // It matches on the id just inserted, so it must run after the insert above.
            sql = "UPDATE policyassertions SET technicaldefinition = ?, description = ? WHERE id = ?";
            specialCursor = conn.getNativeConnection().prepareCursor(sql);
            specialCursor.setString(1, item.getTechnicalDefinition());
            specialCursor.setString(2, item.getDescription());
            specialCursor.setLong(3, itemid);					
            specialCursor.doSQL();
         }
         catch(Exception e) {
            e.printStackTrace();
            throw new Exception("Error updating the policy");
         }
         finally {
            if( specialCursor != null ) {
               specialCursor.cleanup();
            }
         }
      }
      
   	//Next, do the update items
   	Iterator updatedItemsItr = updatedItems.iterator();
      while (updatedItemsItr.hasNext()) {
         item = (PolicyAssertion)updatedItemsItr.next();
         itemid = item.getID();
         // An item in the update list matched an old item, so it must already carry a stored id.
         // An id below 1 stops the save before anything is written for that item.
         if( itemid < 1 ) {
         //We probably have a serious internal error
            throw new Exception("Logic Error, this is an existing item, but it has a new id");
         }
         sql = "update policyassertions set ";
         sql += "policyassetid=" + cursor.format(assetid) + ", ";
         sql += "assertiontypeid=" + cursor.format(item.getAssertionTypeID()) + ", ";
         sql += "name=" + cursor.format(item.getName()) + " ";
         sql += "where id=" + cursor.format(itemid);
         cursor.doSQL(sql);
      
         // The technical definition and description are written through a prepared statement.
         try {
            sql = "UPDATE policyassertions SET technicaldefinition = ?, description = ? WHERE id = ?";
            specialCursor = conn.getNativeConnection().prepareCursor(sql);
            specialCursor.setString(1, item.getTechnicalDefinition());
            specialCursor.setString(2, item.getDescription());
            specialCursor.setLong(3, itemid);					
            specialCursor.doSQL();
         }
         catch( Exception e ) {
            throw new Exception("Error updating policy assertion");
         }
         finally {
            if( specialCursor != null ) {
               specialCursor.cleanup();
            }
         }
      }
      
   	//Lastly, do the delete items
   	if( deletedItems.size() > 0 ) {
         // The list is built only when there are deletions, so the IN clause always holds at least
         // one id. For example, ids 7 and 9 give "(7, 9)".
         StringBuffer deleteListSB = new StringBuffer("(");
         for(int i=0; i < deletedItems.size(); i++) {
            if(i > 0) {
               deleteListSB.append(", ");
            }
            item = (PolicyAssertion)deletedItems.get(i);
            itemid = item.getID();
            deleteListSB.append(itemid);
         }
         deleteListSB.append(")");
         String deleteListString = deleteListSB.toString();         
         
         // Result rows that point at the deleted assertions are removed before the assertions
         // themselves.
         sql = "delete from policyassertionresults where policyassertionid in " + deleteListString;
         cursor.doSQL(sql);
         
         sql = "delete from policyassertions where id in " + deleteListString;
         cursor.doSQL(sql);
      }
   }
   
   
   public static List getSecuritySettings(DBconnection pConn, Asset pAsset) {
   	return getSecuritySettings(pConn, pAsset.getID());
	}
	
	public static List getSecuritySettings(DBconnection pConn, long pAssetId) {
		// A null or empty summary list gives an empty list of names, never null.
		List lListCasSummaries = CasHelper.getInstance().getCasLinker(Asset.class.getName(), "ASSET_CAS").getCasSummaryList(pConn, pAssetId, false);
		List lListCasNames = new LinkedList();
		if (lListCasSummaries != null && !lListCasSummaries.isEmpty()) {
			Iterator lIterator = lListCasSummaries.iterator();
			while (lIterator.hasNext()) {
				lListCasNames.add(new String(((RoleContextSummary) lIterator.next()).getName()));
			}
		}
		return lListCasNames;
	}
      /**
       * Gets security settings for the file identified by fileID
       * @param pConn
       * @param asset
       * @param fileID
       * @return
       * @throws Exception
       */
      public static List getSecuritySettings(DBconnection pConn, Asset asset, long fileID) throws Exception {
         // This reads the CAS names for the given file id. An empty list is returned when there
         // are none.
         List lListCasSummaries = CasHelper.getInstance().getCasLinker(FileInfo.class.getName(), "FILE_CAS").getCasSummaryList(pConn, fileID);
         List lListCasNames = new LinkedList();
         if (lListCasSummaries != null && !lListCasSummaries.isEmpty()) {
            Iterator lIterator = lListCasSummaries.iterator();
            while (lIterator.hasNext()) {
               lListCasNames.add(new String(((RoleContextSummary) lIterator.next()).getName()));
            }
         }
         return lListCasNames;
      }
      
      /**
       * Saves the security settings information about a new or existing <code>Asset</code>
       * to the database.
       * 
       * @param pConn The connection to the database
       * @param isNewAsset Whether the asset is new
       * @param pNewAsset The new asset that is to be saved to the database.
       * @param pOldAsset The old asset that is currently in the database.
       * @param userid This is the current user id
       * 
       * @throws LoggableException if an error occurs while attempting to perform this operation.
       */
      protected void saveSecuritySettings(DBconnection pConn, boolean isNewAsset, Asset pNewAsset, Asset pOldAsset, long userid) throws LoggableException {
      	//No CAS Settings for an asset
      }


   /**
    * Saves the new CAS settings for the given asset.
    * @param pConn The connection to the database
    * @param pAsset The asset to apply the changes to.
    * 
    * @throws LoggableException if the operation fails.
    */
   public void saveCAS(DBconnection pConn, Asset pAsset)
	throws LoggableException {
   	if (RBACHelper.getInstance().isAssetCasEnabled()) {
   		// All existing CAS links are removed before the current ones are added, so afterwards the
   		// stored set matches _getCustomAccessSettings exactly. Nothing changes when asset CAS is
   		// disabled.
   		CasHelper.getInstance().getCasLinker(Asset.class.getName(), "ASSET_CAS").removeAllCas(pConn, pAsset.getID());
   		List lCasIds = pAsset._getCustomAccessSettings();
   		CasHelper.getInstance().getCasLinker(Asset.class.getName(), "ASSET_CAS").addMultipleCas(pConn, pAsset.getID(), lCasIds);
   	}
   
   }


   /**
    * Saves the security settings information about a new or existing <code>File</code>
    * to the database.  The originating user must be an admin or be allowed to edit the
    * asset's security settings in order for the security settings to be changed when the
    * <code>File</code> already exists in the database.
    * 
    * @param pConn The connection to the database
    * @param pNewFile Whether the file is new.
    * @param asset The asset that this file belongs to
    * @param file The file whose settings are saved.
    * @param userid This is the current user id
    * 
    * @throws LoggableException if an error occurs while attempting to perform this operation.
    */
   protected void saveSecuritySettings(DBconnection pConn, boolean pNewFile, Asset asset, FileInfo file, long userid) throws LoggableException {
   if (RBACHelper.getInstance().isFileCasEnabled()) {
   	// For an existing file, only an admin or a user who may edit the asset's security settings
   	// changes the file's CAS. A new file always gets its settings. In every other case the call
   	// returns without changing anything and without an error.
   	if (RBACHelper.getInstance().isAdmin(userid) || AssetChecker.getInstance().canEditSecuritySettings(pConn, userid, asset) || pNewFile) {
   		// Remove first, then add, so the stored settings match _getSecuritySettings exactly.
   		CasHelper.getInstance().getCasLinker(FileInfo.class.getName(), "FILE_CAS").removeAllCas(pConn, file.getID());
   		List lCasIds = file._getSecuritySettings();
   		CasHelper.getInstance().getCasLinker(FileInfo.class.getName(), "FILE_CAS").addMultipleCas(pConn, file.getID(), lCasIds);
   	}
   }
}

   protected void clearSecuritySettings(DBconnection pConn, FileInfo file) throws LoggableException {
   	// This runs whether or not file CAS is enabled, unlike saveSecuritySettings.
   	CasHelper.getInstance().getCasLinker(FileInfo.class.getName(), "FILE_CAS").removeAllCas(pConn, file.getID());

   }

   /**
    * The checks run in order and the first match wins. A registered date together with a non-zero
    * registering user gives REGISTERED, even when a rejection date is set. A user id of 0 counts
    * as no user. PENDING_REVIEW needs an active status at or below RETIRED, and REJECTED needs one
    * at or above DELETED plus a non-empty rejection date.
    */
   private int determineRegistrationStatus(Asset asset) {
      // Determines the registration status from the date/by combinations of the asset.
      int ret = 0;
      boolean lIsRejected = false;
      String lRejectionDate = asset.getCustomDataString("/custom-data/rejection/rejection-date");
      // A non-empty rejection date marks the asset as rejected.
      if (lRejectionDate != null && lRejectionDate.length() > 0) {
      	lIsRejected = true;
      }
      Integer lRegStatusID;
      // REGISTERED: if registered and registered by
      if ((asset.getRegisteredDate() != null) && (asset.getRegisteredByID() != 0)) {
         lRegStatusID = RegistrationStatusFactory.REGISTERED;
      } else if ((asset.getAcceptedDate() != null) && (asset.getAcceptedByID() != 0)  &&
         (asset.getRegisteredDate() == null) && (asset.getRegisteredByID() == 0)) {
         // UNDER REVIEW: if reviewed and reviewed by but not registered yet
         lRegStatusID = RegistrationStatusFactory.UNDER_REVIEW;
      } else if ((asset.getActiveStatus() <= ActiveStatus.RETIRED.getID() ) &&
         (asset.getAcceptedDate() == null) && (asset.getAcceptedByID() == 0) &&
         (asset.getSubmittedDate() != null) && (asset.getSubmittedByID() != 0)) {
         // PENDING REVIEW: if not reviewed and not registered, but submitted and by
         lRegStatusID = RegistrationStatusFactory.PENDING_REVIEW;
      } else if (asset.getActiveStatus() >= ActiveStatus.DELETED.getID() && lIsRejected) {
      	// REJECTED: if the asset active status is >= DELETED and has a rejection date
         lRegStatusID = RegistrationStatusFactory.REJECTED;
      } else {
	      // UNSUBMITTED: all other cases
	      lRegStatusID = RegistrationStatusFactory.UNSUBMITTED;
      }
      ret = ((Integer)lRegStatusID).intValue();
      // Besides returning the status, this method stores it on the asset.
      asset._setRegistrationStatus(ret);
      return ret;
   }

   public FileType getFileType(DBconnection conn, long id)
   throws Exception {
      DBcursorEx cursor = null;
      FileType lFileType = new FileType();
    	try {
         cursor = conn.getNewCursor();
         // When no row has this id, the returned FileType has no id, label, type or rules class
         // set.
         String sql = "SELECT label, type, rulesclass FROM fileinfotypes WHERE id = " + id;
         boolean rc = cursor.selectOne(sql);
         if (rc) {
            lFileType.setID(id);
            lFileType.setLabel(cursor.getString("label"));
            lFileType.setType(cursor.getString("type"));
            lFileType.setRulesClass(cursor.getString("rulesclass"));
         }
    	}
      catch(Exception e) {
      	e.printStackTrace();
      }
    	finally {
         if (cursor != null)
            cursor.cleanup();
      }
   	// The result is never null, even when the query fails.
   	return lFileType;
   }
}
