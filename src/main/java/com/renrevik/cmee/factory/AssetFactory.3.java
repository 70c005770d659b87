package com.renrevik.cmee.factory;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssignedUser;
import com.renrevik.cmee.entity.asset.Contact;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.asset.SubmissionFileInfo;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.asset.AssetAssignEvent;
import com.renrevik.cmee.event.asset.AssetUnAssignEvent;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.rbac.base.CasHelper;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.log4j.Category;
import com.renrevik.util.PerformanceTimer;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Saves the parts of an asset that live in their own tables: submission files, file entries,
 * security settings, assigned users, contacts and policy assertions. Each saveOrUpdate_ method
 * compares the new asset with the old one and returns whether it wrote anything.
 */
public class AssetFactory implements IAssetFactory
{
	// Log4J logger.
	private static Category sLog;

	/**
	* SettingsBroker for property based settings
	*/
	protected static SettingsBroker settingsBroker;

	/**
	 * Adds a file entry for each submission file marked for import and removes from disk each one
	 * marked for delete. Nothing happens unless both the upload path and the upload repository
	 * setting are non-empty. Always returns true when no exception is thrown.
	 */
	protected boolean saveOrUpdate_SubmissionFiles(DBconnection pCon,Asset pNewAsset, Asset pOldAsset) throws Exception
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		try {
			String uploadRepositoryName = settingsBroker.getStringSetting("cmee.server.paths.upload-repository");
			String uploadPath = settingsBroker.getStringSetting("cmee.server.paths.upload");
			// submission files are only handled with valid settings
			if (uploadPath != null && !uploadPath.equals("")
			&& uploadRepositoryName != null && !uploadRepositoryName.equals(""))
			{
				List submissionfilelist = pNewAsset._getSubmissionFiles();
				Iterator submissionfiles = submissionfilelist.iterator();
				// Example: with repository "uploads", asset 42 and file "a.zip", the URI is
				// FileInfo.PROTOCOL + "uploads/42/a.zip".
				String submissionpath = FileInfo.PROTOCOL + uploadRepositoryName + "/" + pNewAsset.getID() + "/";
				while (submissionfiles.hasNext())
				{
					SubmissionFileInfo submissionfile = (SubmissionFileInfo)submissionfiles.next();
					if (submissionfile.isMarkedForImport())
					{
						FileInfo newfileinfo = new FileInfo();
						newfileinfo.setName(submissionfile.getName());
						newfileinfo.setURI(submissionpath + submissionfile.getName());
						// add a default CAS
						newfileinfo.addDefaultCustomAccessSetting();
						pNewAsset.addFile(newfileinfo);				
					}
					if (submissionfile.isMarkedForDelete())
					{
						File rootdir = new File(uploadPath);
						File assetdir = new File(rootdir,String.valueOf(pNewAsset.getID()));
						File submissionfileFile = new File(assetdir,submissionfile.getName());
						boolean success = false;
						// The delete runs only when the file resolves inside this asset's own
						// folder, so a name holding ".." cannot reach other files.
						if (isInsideFolder(assetdir, submissionfileFile) && submissionfileFile.delete())
						{
							success = true;
						} else {
							success = false;
						}
					}
				}
			}
		} catch(Exception e) {
			throw new Exception("Error saving submission files.", e);         
		}             
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_SubmissionFiles");
		return true;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
	 * keeps "/up/12" from matching "/up/123/x"; the folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File pFolder, File pFile) throws IOException
	{
		String lFolderPath = pFolder.getCanonicalPath();
		String lFilePath = pFile.getCanonicalPath();
		return lFilePath.startsWith(lFolderPath + File.separator);
	}

	/**
	 * Returns false only when CAS is enabled and the old and new settings match. The "cmee" CAS is
	 * added in the finally block on every path, including that early return and a failure; errors
	 * from that add are dropped.
	 */
	protected boolean saveOrUpdate_SecuritySettings(DBconnection pCon,Asset pNewAsset, Asset pOldAsset, long userid, boolean pIsNewAsset) throws Exception
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		try
		{
			if (RBACHelper.getInstance().isAssetCasEnabled())
			{
				// containsAll in both directions compares the lists as sets, so order and repeats
				// do not count as a change.
				if ( !pNewAsset._getCustomAccessSettings().containsAll(pOldAsset._getCustomAccessSettings())
						|| !pOldAsset._getCustomAccessSettings().containsAll(pNewAsset._getCustomAccessSettings()) )
				{
					// A new asset may always set its CAS. For an existing asset, a user without
					// edit rights leaves the stored CAS untouched, and the method still returns
					// true.
					if (AssetChecker.getInstance().canEditSecuritySettings(pCon,userid,pNewAsset)
							|| pIsNewAsset)
					{
						// clear out old cas
						CasHelper.getInstance().getCasLinker(Asset.class.getName(),"ASSET_CAS").removeAllCas(pCon,pNewAsset.getID());
						// add new cas
						List lCasIds = pNewAsset._getCustomAccessSettings();
						CasHelper.getInstance().getCasLinker(Asset.class.getName(),"ASSET_CAS").addMultipleCas(pCon,pNewAsset.getID(),lCasIds);
					}
				}
				else
				{
					// the security settings are unchanged
					return false;
				}
			}
		}
		catch (Exception e)
		{
			throw new LoggableException(e);
		}
		// no matter what, assign the cmee CAS
		finally
		{
			try
			{
				CasHelper.getInstance().getCasLinker(Asset.class.getName(),"ASSET_CAS").addCas(pCon,pNewAsset.getID(),"cmee");
			}
			catch (Exception e)
			{
			}
		}
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_SecuritySettings");
		return true;
	}
		
	/**
	 * Splits files into added, updated and deleted, then writes each group. Added and deleted
	 * groups make the result true; updated files set it from their own comparison.
	 */
	protected boolean saveOrUpdate_Files(DBconnection pCon, Asset pNewAsset, Asset pOldAsset, long userid) throws Exception
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();

		DBcursorEx  cursor          = null;
		String      sql             = null;
		String      sqlConfigfile   = null;

		List  newFiles = pNewAsset._getFiles();
		List  oldFiles = pOldAsset._getFiles();
		List  deletedFiles = new ArrayList();
		List  addedFiles = new ArrayList();
		List  updatedFiles = new ArrayList();

		FileInfo   file;
		SFIDInfo   sfids[] = pNewAsset.getSFIDInfos();
		long       oldfileid;
		long       fileid;

		boolean lRet = false;

		DBcursorEx  cursorConfigfile= null;
		boolean    rc = false;

		try
		{
			cursor = pCon.getCursor();
			cursorConfigfile = pCon.getNewCursor();
			partition(newFiles,oldFiles,addedFiles,deletedFiles,updatedFiles);

			// Added Files
			Iterator addedFilesItr = addedFiles.iterator();
			while(addedFilesItr.hasNext())
			{
				lRet = true;

				file = (FileInfo)addedFilesItr.next();
				validateFileURILength(file);

				// The id held before the insert is a temporary one. The first SFID pointing at it
				// is moved to the new database id.
				oldfileid = file.getID();
				fileid = pCon.getNextID("FILES");

				// set the files id to the sfids
				for (int i=0;i<sfids.length;i++)
				{
					if (sfids[i].getFileInfoID() == oldfileid)
					{
						sfids[i].setFileInfoID(fileid);
						break;
					}
				}

				// insert into the files table
				sql = "insert into files (id, securitylevel, activestatus, name, description, relativeuri, location) values (";
				sql +=  cursor.format(fileid)               + ", ";
				sql +=  cursor.format(0L)                   + ", ";
				sql +=  cursor.format(file.getActiveStatus())           + ", ";
				sql +=  cursor.format(file.getName())       + ", ";
				sql +=  cursor.format(file.getDescription())+ ", ";
				sql +=  cursor.format(file.getRelativeUri())+ ", ";
				sql +=  cursor.format(file.getURI())        + " )";
			
				// The id is set on the object before the insert so that later steps and callers
				// see the stored id.
				file.setID(fileid);

				cursor.doSQL(sql);

				if (!file.getFileStorage().equals(""))
				{
					// insert lob file
					pCon.getNativeConnection().saveBlob("fileinfostorage","fileid",fileid,"fileinfo",file.getFileStorage());

					// udpate the type, only a numeric type id goes into the statement
					String addedfileinfotype = null;
					// A missing or non-numeric type id leaves this null, and the statement then
					// sets fileinfotypeid = null.
					try {
						addedfileinfotype = "" + Long.parseLong(file.getFileTypeID());
					} catch (Exception skip) {}
					sql = "update fileinfostorage set fileinfotypeid = " + addedfileinfotype + " where fileid = " + fileid;
					cursor.doSQL(sql);
				}
				// Add to the xref table
				sql = "insert into assetfiles(assetid, fileid) values (";
				sql = sql + cursor.format(pNewAsset.getID()) + ", ";
				sql = sql + cursor.format(fileid) + ") ";
				cursor.doSQL(sql);

				// add the security settings
				saveSecuritySettings(pCon,true,pNewAsset,file,userid);
			}

			// Updated Files 
			Iterator updatedFilesItr = updatedFiles.iterator();
			while(updatedFilesItr.hasNext())
			{
				file = (FileInfo)updatedFilesItr.next();
				validateFileURILength(file);

				FileInfo oldFile = null;
				for (int i=0; oldFiles != null && i < oldFiles.size(); i++)
				{
					if (oldFiles.get(i).equals(file))
					{
						oldFile = (FileInfo)oldFiles.get(i);
						break;
					}
				}
				if (isLogSameFileInfo(file,oldFile))
				{
					lRet = false;
				}
				else
				{
					lRet = true;
				}

				fileid = file.getID();
				if (fileid < 1){
					// Files in the updated group must already carry a database id of 1 or more.
					throw new Exception("Logic Error, this is an existing file, but it has a new id");
				}

				// update files
				sql = "update files set ";
				sql = sql + "activestatus=" + cursor.format(file.getActiveStatus())           + ", ";
				sql = sql + "name=" + cursor.format(file.getName())         + ", ";
				sql = sql + "description=" + cursor.format(file.getDescription())  + ", ";
				sql = sql + "location=" + cursor.format(file.getURI())      + " ";
				sql = sql + "where id=" + cursor.format(fileid);
				cursor.doSQL(sql);
				// Drops the cached entry so later reads see the row just written.
				FileInfoFactory.getInstance().removeFileInfoFromCache(pCon,new Long(fileid));

				if (file.getFileStorage() != null 
					&& !file.getFileStorage().equals(""))
				{
					// update the lob file
					pCon.getNativeConnection().saveBlob("fileinfostorage","fileid",fileid,"fileinfo",file.getFileStorage());

					// update the file type of the lob
					String fileinfotype = null;
					// Same null rule as for added files: a non-numeric type id writes
					// fileinfotypeid = null.
					try {
						fileinfotype = "" + Long.parseLong(file.getFileTypeID());
					} catch (Exception skip) {}
					sql = "update fileinfostorage set fileinfotypeid = " + fileinfotype + " where fileid = " + fileid;
					cursor.doSQL(sql);
				} else {
					// no lob content any more, remove a stored lob
					sqlConfigfile = "select fileid as c from fileinfostorage where fileid=";
					sqlConfigfile = sqlConfigfile + fileid;
					rc = cursorConfigfile.doSelect(sqlConfigfile);
					while (rc && cursorConfigfile.fetch()) {
						cursorConfigfile.getLong("c");
						if (fileid == cursorConfigfile.getLong("c")) {
							sql = "delete from fileinfostorage where fileid=";
							sql = sql + fileid ;
							cursor.doSQL(sql);
						}
					}
				}

				// add the security settings
				saveSecuritySettings(pCon,false,pNewAsset,file,userid);
			}

			// Deleted Files
			if (deletedFiles.size()>0)
			{
				lRet = true;

				// build a list for the delete
				StringBuffer deleteListSB = new StringBuffer("(");
				for (int i=0; i<deletedFiles.size(); i++)
				{
					if (i>0) deleteListSB.append(", ");

					file = (FileInfo)deletedFiles.get(i);
				
					// clear out the security settings
					clearSecuritySettings(pCon,file);

					fileid = file.getID();
					deleteListSB.append(fileid);

					// set the fileid to zero on the submission file.
					for (int j=0;j<sfids.length;j++)
					{
						if (sfids[j].getFileInfoID() == fileid)
						{
							// An SFID that pointed at a deleted file is reset to 0.
							sfids[j].setFileInfoID(0);
							break;
						}
					}
				}
				deleteListSB.append(")");
				String deleteListString = deleteListSB.toString();

				// Rows that refer to the file id go before the files row.
				sql = "delete from assetfiles where fileid in " + deleteListString;
				cursor.doSQL(sql);

				sql = "delete from fileinfostorage where fileid in " + deleteListString;
				cursor.doSQL(sql);

				sql = "delete from files where id in " + deleteListString;
				cursor.doSQL(sql);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (cursorConfigfile != null) cursorConfigfile.cleanup();

			if (cursor != null)    cursor.cleanup();
		}
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_Files");
		return lRet;
	}
	
	protected boolean isLogSameFileInfo(FileInfo pNew, FileInfo pOld)
	{
		boolean lBaseEqual = true;

		lBaseEqual =  pNew.getID() == pOld.getID() ? lBaseEqual : false;

		// the string params need extra work to avoid NULLposs
		lBaseEqual =  (this.isLogSameString(pNew.getName(),pOld.getName()))                 ? lBaseEqual : false;
		lBaseEqual =  (this.isLogSameString(pNew.getDescription(),pOld.getDescription()))   ? lBaseEqual : false;
		lBaseEqual =  (this.isLogSameString(pNew.getURI(),pOld.getURI()))                   ? lBaseEqual : false;

		return lBaseEqual;
	}

	protected boolean isLogSameString(String pNew, String pOld)
	{
		// both null or empty counts as equal
		if ((pNew==null || pNew.length() == 0)
			&& (pOld==null || pOld.length() == 0))
		{
			return true;
		}

		// now then if either are null they are not equal
		if ((pNew==null && pOld != null)
				|| (pNew!=null && pOld==null))
		{
			return false;
		}
	
		// neither is NULL, see if they are equal
		return pNew.equals(pOld);
	}


	/**
	 * Rewrites the asset's assignees only when the id lists differ. When events are requested, it
	 * fires assign and unassign events for the difference.
	 */
	protected boolean saveOrUpdate_AssignedUsers(DBconnection pCon, Asset pNewAsset, Asset pOldAsset,boolean pFireEvents, long pUserID) throws SQLException,Exception
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		DBcursorEx  lcursor = null;
		DBcursorEx  cursor = null;

		try
		{
			List newAssignedUsersList = pNewAsset._getAssignedUsers();
			List oldAssignedUsersList = pOldAsset._getAssignedUsers();

			if (!dirtyCheckByID(newAssignedUsersList,oldAssignedUsersList))
			{
				return false;  /* do nothing if ids are same */
			}

			String sql = null;
			/*
			** now get the pre save list for later compare
			*/
			List  lOriginal = new ArrayList();
			List  lNew = new ArrayList();

			// The stored assignees are read before the delete so the change can be worked out
			// afterwards.
			sql = "SELECT assigntoid FROM assetassignees WHERE assetid = ?";
			cursor = pCon.getNativeConnection().prepareCursor(sql);
			cursor.setLong(1, pNewAsset.getID());
			boolean rc = cursor.doSelect();
			while (rc && cursor.fetch())
			{
				// Both lists hold ids as decimal strings, so contains() compares them the same
				// way.
				lOriginal.add(cursor.getString("assigntoid"));
			}
			cursor.cleanup();

			// clear out the old
			sql = "DELETE FROM assetassignees WHERE assetid = ?";
			cursor = pCon.getNativeConnection().prepareCursor(sql);
			cursor.setLong(1, pNewAsset.getID());
			cursor.doSQL();

			// insert the new
			sql = "INSERT INTO assetassignees(assigntoid, assetid, assigneddate) ";
			sql += "VALUES (?, ?, ?)";
			lcursor = pCon.getNativeConnection().prepareCursor(sql);

			// loop and add each assigned user
			for(int i=0;i<pNewAsset.getAssignedUsers().length;i++)
			{
				AssignedUser lUser = pNewAsset.getAssignedUsers()[i];
				// A user with no assigned date is stored with the current date.
				Date lDate = lUser.getAssignedDate() != null ? lUser.getAssignedDate() : new Date();
				lcursor.setLong(1,lUser.getUserID());
				lcursor.setLong(2,pNewAsset.getID());
				lcursor.setDate(3,new java.sql.Date(lDate.getTime()));
				lcursor.addBatch();
				// add the assigneduser id to the new list
				lNew.add(String.valueOf(lUser.getUserID()));
			}
			// actually insert the data
			lcursor.executeBatch();


			/*
			** Fire the NEW event
			*/
			List  lAssignIDs = new ArrayList();
			// Example: stored {1, 2} and new {2, 3} give an assign event for [3] and an unassign
			// event for [1].
			for (int i=0;i<lNew.size();i++)
			{
				if (!lOriginal.contains(lNew.get(i)))
				{
					lAssignIDs.add(lNew.get(i));
				}
			}
			if (pFireEvents && lAssignIDs.size() > 0)
			{
				IEvent event = new AssetAssignEvent(new EventThrowerID(pNewAsset.getID(),Asset.class.getName()),pUserID,lAssignIDs);
				event.fire(pCon);
			}
			
			// generate unassign as well
			List  lUnassignIDs = new ArrayList();
			for (int i=0;i<lOriginal.size();i++)
			{
				if (!lNew.contains(lOriginal.get(i)))
				{
					lUnassignIDs.add(lOriginal.get(i));
				}
			}
			if (pFireEvents && lUnassignIDs.size() > 0)
			{
				IEvent event = new AssetUnAssignEvent(new EventThrowerID(pNewAsset.getID(),Asset.class.getName()),pUserID,lUnassignIDs);
				event.fire(pCon);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			if (e.getNextException() != null)
			{
				e.getNextException().printStackTrace();
			}
			throw new Exception("Error saving assigned users.", e);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new Exception("Error saving assigned users.", ex);
		}
		finally
		{
			if (cursor != null)   cursor.cleanup();
			if (lcursor != null)   lcursor.cleanup();
		}
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_AssignedUsers");
		return true;
	}
	
	/**
	 * Dirty when the sizes differ, when a contact in the second list has no ID match in the first,
	 * or when any compared field differs. A null field is treated as an empty string.
	 */
	private boolean dirtyCheckContacts(List<Contact> pOldList, List<Contact> pNewList)
	{
		// if the lists are unequal sizes, the are definitely dirty
		if (pOldList.size() != pNewList.size())
			return true;
			
		// null values are compared as empty strings
		for (Contact lNewContact : pNewList) {
			boolean lContactFound = false;
			for (Contact lOldContact : pOldList) {
				if (lNewContact.getID() != lOldContact.getID())
					continue;
				lContactFound = true;
				if (!(lNewContact.getCity() == null ? "" : lNewContact.getCity()).equals(lOldContact.getCity() == null ? "" : lOldContact.getCity()))
					return true;
				if (!(lNewContact.getCompany() == null ? "" : lNewContact.getCompany()).equals(lOldContact.getCompany() == null ? "" : lOldContact.getCompany()))
					return true;
				if (!(lNewContact.getCountry() == null ? "" : lNewContact.getCountry()).equals(lOldContact.getCountry() == null ? "" : lOldContact.getCountry()))
					return true;
				if (!(lNewContact.getDisplayName() == null ? "" : lNewContact.getDisplayName()).equals(lOldContact.getDisplayName() == null ? "" : lOldContact.getDisplayName()))
					return true;
				if (!(lNewContact.getEmail() == null ? "" : lNewContact.getEmail()).equals(lOldContact.getEmail() == null ? "" : lOldContact.getEmail()))
					return true;
				if (!(lNewContact.getFaxNumber() == null ? "" : lNewContact.getFaxNumber()).equals(lOldContact.getFaxNumber() == null ? "" : lOldContact.getFaxNumber()))
					return true;
				if (!(lNewContact.getName() == null ? "" : lNewContact.getName()).equals(lOldContact.getName() == null ? "" : lOldContact.getName()))
					return true;
				if (!(lNewContact.getPhoneNumber() == null ? "" : lNewContact.getPhoneNumber()).equals(lOldContact.getPhoneNumber() == null ? "" : lOldContact.getPhoneNumber()))
					return true;
				if (!(lNewContact.getState() == null ? "" : lNewContact.getState()).equals(lOldContact.getState() == null ? "" : lOldContact.getState()))
					return true;
				if (!(lNewContact.getStreet1() == null ? "" : lNewContact.getStreet1()).equals(lOldContact.getStreet1() == null ? "" : lOldContact.getStreet1()))
					return true;
				if (!(lNewContact.getStreet2() == null ? "" : lNewContact.getStreet2()).equals(lOldContact.getStreet2() == null ? "" : lOldContact.getStreet2()))
					return true;
				if (!(lNewContact.getType() == null ? "" : lNewContact.getType()).equals(lOldContact.getType() == null ? "" : lOldContact.getType()))
					return true;
				if (!(lNewContact.getZip() == null ? "" : lNewContact.getZip()).equals(lOldContact.getZip() == null ? "" : lOldContact.getZip()))
					return true;

				// the matching contact is unchanged
				break;
			}
			// if we got to the end of the list and didn't find a matcing id, we are DIRTY
			if (!lContactFound)
				return true;
		}

		return false;
	}

	/**
	 * Replaces all contact links of the asset when the contacts changed. Each contact is saved
	 * first so that its id is known for the link row.
	 */
	protected boolean saveOrUpdate_Contacts(DBconnection pCon,Asset pNewAsset, Asset pOldAsset) throws SQLException,Exception
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		DBcursorEx  cursor = null;
		try
		{
			List<Contact> newContactsList = pNewAsset._getContacts();
			List<Contact> oldContactsList = pOldAsset._getContacts();

			// if they are the same, don't do anything
			if (!dirtyCheckContacts(newContactsList,oldContactsList))
			{
				return false;  // do nothing
			}

			cursor = pCon.getCursor();
			String      sql             = null;

			// Remove all from Asset Contacts
			sql = "delete from assetcontacts where assetid=" + cursor.format(pNewAsset.getID());
			cursor.doSQL(sql);
			cursor.cleanup();

			// Sync Contacts
			Contact     lContacts[] = pNewAsset.getContacts();

			sql = "insert into assetcontacts (assetid, contactid, contacttype) values (?, ?, ?)";
			cursor = pCon.getNativeConnection().prepareCursor(sql);

			// loop through all the contacts
			for (int i=0; i<lContacts.length; i++)
			{
				Contact contact = lContacts[i];
				// save the contact
				contact = ContactFactory.getInstance().save(pCon,contact);

				// set the type from the newasset
				contact.setType(lContacts[i].getType());

				cursor.setLong(1, pNewAsset.getID());
				cursor.setLong(2, contact.getID());
				cursor.setString(3,contact.getType());
				cursor.addBatch();
			}
			// actually insert the data
			cursor.executeBatch();
		}
		catch(Exception e)
		{
			throw new Exception("Error saving contacts.", e);         
		}
		finally
		{
			if (cursor != null)   cursor.cleanup();
		}
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_Contacts");
		return true;
	}

	/**
	 * Does nothing when cmee.asset-policy.enable is off, and still returns true.
	 */
	protected boolean saveOrUpdate_PolicyAssertions(DBconnection pCon, Asset pAsset, Asset oldAsset, long userid) throws Exception 
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();

		DBcursorEx cursor = null;
		try
		{
			// check to see is feature enabled
			if (SettingsBroker.getInstance().getBooleanSetting("cmee.asset-policy.enable"))
			{
				cursor = pCon.getCursor();
				updatePolicyAssertions(pCon, pAsset, cursor, pAsset.getID(), oldAsset, userid);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (cursor != null) cursor.cleanup();
		}
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_PolicyAssertions");
		return true;
	}
}
