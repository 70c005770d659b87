package com.renrevik.cmee.factory;

import com.bea.aler.uuid.UUIDFactory;
import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.sfid.SFIDFactory;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.asset.AssetUnSubmissionEvent;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.audit.Audit;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.relationships.ILink;
import com.renrevik.log4j.Category;
import com.renrevik.util.PerformanceTimer;
import com.renrevik.util.Results;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Asset Factory
 * 
 * Provides Factory operations for Asset Objects.
 * 
 */
public class AssetFactory implements IAssetFactory {

	/**
	 * cache
	 */
	protected ICache cache = CacheFactory.getInstance().getNewCache(
			"com.renrevik.cmee.factory.Assets");

	/**
	 * settings broker
	 */
	protected static SettingsBroker settingsBroker;

	/**
	 * Logger
	 */
	private static Category sLog;

	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#getForAssetSearch(com.renrevik.db.DBconnection, long, boolean)
	 */
	public Asset getForAssetSearch(DBconnection conn, long id, boolean clone)
			throws Exception {
		// Same lookup as get, but a cached asset is not synched against cas.
		return get(conn, id, -1, clone, false);
	}

	/**
	 * Return an asset object given the id
	 * 
	 * @param conn
	 *            database
	 * @param id
	 *            asset id
	 * @return the asset object
	 * @throws Exception
	 *             thrown if there are execution errors
	 */
	public Asset get(DBconnection conn, long id) throws Exception {
		// userid -1 skips the per-file download check, and the result is a clone.
		return get(conn, id, -1, true, true);
	}

	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#get(com.renrevik.db.DBconnection, long, long)
	 */
	public Asset get(DBconnection conn, long id, long userid) throws Exception {
		return get(conn, id, userid, true, true);
	}

	/**
	 * Return an asset object given the id
	 * 
	 * @param conn
	 *            database
	 * @param id
	 *            asset id
	 * @param clone
	 *            true if the clone of the asset is to be returned
	 * @return the asset object
	 * @throws Exception
	 *             thrown if there are execution errors
	 */
	public Asset get(DBconnection conn, long id, boolean clone)
			throws Exception {
		return get(conn, id, -1, clone, true);
	}

	/**
	 * Return an asset object given the id
	 * 
	 * @param conn
	 *            database
	 * @param id
	 *            asset id
	 * @param userid
	 *            userid
	 * @param clone
	 *            true if the clone of the asset is to be returned
	 * @param pSynchCas
	 *            flag indicating whether a cached asset must be synched
	 *            against cas
	 * @return the asset object
	 * @throws Exception
	 *             thrown if there are execution errors
	 */
	public Asset get(DBconnection conn, long id, long userid, boolean clone,
			boolean pSynchCas) throws Exception {
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		Asset asset = null;
		Long assetid = new Long(id);

		// A freshly loaded asset is cached and returned without synchCas. Only a cache hit is
		// synched, and only when pSynchCas is set.
		if (!cache.containsKey(conn.getTransaction(), assetid)) {
			// not in cache get a new one
			asset = loadAsset(conn, id);
			// cache it
			addToCache(conn, assetid, asset);
		} else {
			asset = (Asset) cache.get(conn.getTransaction(), assetid);
			if (pSynchCas) {
			    synchCas(conn,asset);
			}
		}

		if (asset != null) {
			if (clone) {
				// The cached instance is cloned before files are filtered, so removing files the
				// user may not download never alters the shared cached copy. With clone false the
				// cached object itself is returned and no download filtering happens, whatever
				// userid is.
				asset = (Asset) asset.clone();
				if (userid >= 0) {
					// remove references if user cannot download
					FileInfo[] lfileinfos = asset.getFiles();
					for (int i = 0; i < lfileinfos.length; i++) {
						if (!AssetChecker.getInstance().canDownload(conn,
								userid, asset, lfileinfos[i].getID())) {
							asset.removeFile(lfileinfos[i]);
						}
					}
				}
				lTimer.printTimeToLog(sLog, "-- AssetFactory.get1");
				return asset;
			} else {
                lTimer.printTimeToLog(sLog, "-- AssetFactory.get2");
				return asset;
			}
		} else {
			lTimer.printTimeToLog(sLog, "-- AssetFactory.get3");
			return null;
		}
	}

	/**
	 * Returns a list of IDs wrapped as Longs
	 * 
	 * @param pConn
	 *            The DBConnection
	 * @return a list of IDs wrapped as Longs
	 */
	public List getAllAssetIDs(DBconnection pConn) {
		// Defaults to active status 0 with no type filter.
		return getAllAssetIDs(pConn, new Integer(0),
				null);
	}

	/**
	 * Returns a list of IDs wrapped as Longs
	 * 
	 * @param pConn
	 *            The DBConnection
	 * @param pStatus
	 *            The status
	 * @param pAssetTypeId
	 *            The asset type id
	 * @return a list of IDs wrapped as Longs
	 */
	public List getAllAssetIDs(DBconnection pConn, Integer pStatus,
			Long pAssetTypeId) {
		DBcursorEx cursor = null;
		List assetIDs = new ArrayList();
		try {
			cursor = pConn.getNewCursor("assetFactory.getAll");
			String sql = "select id from assets";

			// The where clause is built only from the filters given. Both give "where
			// activestatus=... and assettypeid = ...", one gives just its own condition, and none
			// selects every asset.
			if ((pStatus != null) || (pAssetTypeId != null)) {
				sql += " where";
			}
			if (pStatus != null) {
				sql += " activestatus=" + cursor.format(pStatus.intValue());
			}
			if ((pStatus != null) && (pAssetTypeId != null)) {
				sql += " and";
			}
			if (pAssetTypeId != null) {
				sql += " assettypeid = " + cursor.format(pAssetTypeId.longValue());
			}
			boolean rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
				assetIDs.add(new Long(cursor.getLong("id")));
			}
		} catch (Exception e) {
			// Errors are logged and swallowed. The caller gets the IDs fetched so far, possibly an
			// empty list.
			DebugLog.getInstance().printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return assetIDs;
	}

	/**
	 * Get a given asset in xml form
	 * 
	 * @param pConn
	 *            The DBConnection
	 * @param id
	 *            The asset ID
	 * @return the asset as xml
	 * @throws Exception
	 *             if the method could not be executed successfully
	 */
	public String getXML(DBconnection pConn, long id) throws Exception {
		Asset asset = get(pConn, id);
		return asset.toXML(pConn);
	}

	/**
	 * Send a submission notification email for an Asset to the registrar
	 * 
	 * @param connection
	 *            DBConnection
	 * @param asset
	 *            The submitted Asset
	 * @param letterName
	 *            The Name of the letter for the email
	 * @throws LoggableException
	 *             If the method could not be executed successfully
	 */
	public static void sendSubmissionNotification(DBconnection connection,
			Asset asset, String letterName) throws LoggableException {
		CMEESecUser user = null;
		FormLetter formletter = null;
		try {
			user = CMEESecUserFactory.getInstance().load(connection,
					asset.getSubmittedByID(), false);
			formletter = new FormLetter();
			// If the letter cannot be initialised, nothing is sent and no error is raised.
			if (formletter.init(connection, letterName)) {
				String producingProjects = convertProducingProjectsToString(
						connection, asset);
				formletter.set("producingprojects.names", producingProjects);

				// Get the registrar email address
				String regEmail = settingsBroker
						.getStringSetting("cmee.registrar.email");
				formletter.set("registrar.email", regEmail);

				// A missing submitter leaves the user fields unset, while a null email or name
				// becomes an empty string.
				if (user != null) {
					formletter.set("user.email",
							user.getEmailAddress() != null ? user
									.getEmailAddress() : "");
					formletter.set("user.name",
							user.getDisplayName() != null ? user
									.getDisplayName() : "");
				}
				formletter.set("asset.name", asset.getLongName());
				// The only recipient is the registrar address from settings.
				formletter.addRecipient(regEmail);
				formletter.send();
			}
		} catch (Exception e) {
			// Any failure, including the user load, is logged and rethrown as LoggableException.
			// The letter is cleaned up either way.
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		} finally {
			if (formletter != null) {
				formletter.cleanup();
			}
		}
	}

	/**
	 * Convert Producing Projects to a delimited String
	 * 
	 * @param cxn
	 *            DBConnection
	 * @param asset
	 *            The Asset that contains the Producing Projects
	 * @return a delimited String
	 */
	public static String convertProducingProjectsToString(DBconnection cxn,
			Asset asset) {

		Iterator producingProjectItr = asset._getProducingProjects(cxn)
				.iterator();
		StringBuffer producingProjectsSB = new StringBuffer();
		while (producingProjectItr.hasNext()) {
			ILink lEntity = (ILink) producingProjectItr.next();
			Project thisProject = (Project) lEntity.getSecondaryEntity()
					.getEntity();
			producingProjectsSB.append(thisProject.getName());
			// The separator goes only between names, e.g. projects "A" and "B" give "A, B".
			if (producingProjectItr.hasNext()) {
				producingProjectsSB.append(", ");
			}
		}
		// An asset with no producing projects yields the placeholder text, never an empty string.
		if (producingProjectsSB.length() == 0) {
			producingProjectsSB.append("<No Producing Projects>");
		}
		return (producingProjectsSB.toString());
	}

	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#saveAsset(com.renrevik.db.DBconnection, com.renrevik.cmee.entity.asset.Asset, long)
	 */
	public boolean saveAsset(DBconnection conn, Asset asset, long userid)
			throws Exception {
		return saveAsset(conn, asset, userid, false, true);
	}

	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#saveAsset(com.renrevik.db.DBconnection, com.renrevik.cmee.entity.asset.Asset, long, boolean)
	 */
	public boolean saveAsset(DBconnection conn, Asset asset, long userid,
			boolean forceinsert) throws Exception {
		return saveAsset(conn, asset, userid, forceinsert, true);
	}

	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#saveAsset(com.renrevik.db.DBconnection, com.renrevik.cmee.entity.asset.Asset, long, boolean, boolean)
	 */
	public boolean saveAsset(DBconnection conn, Asset pAssetToSave,
			long userid, boolean forceinsert, boolean pFireEvents)
			throws Exception {
		return saveAsset(conn, pAssetToSave, userid, forceinsert, pFireEvents,
				null);
	}

	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#saveAsset(com.renrevik.db.DBconnection, com.renrevik.cmee.entity.asset.Asset, long, boolean, boolean, java.util.List)
	 */
	public boolean saveAsset(DBconnection conn, Asset pAssetToSave,
			long userid, boolean forceinsert, boolean pFireEvents,
			List<Long> pExistingRelationshipTypeIds) throws Exception {

		AssetType lType = pAssetToSave._getType(conn);
		// Validation runs before any write. A failed validation throws before the try, so the
		// cache is left untouched.
		Results lResults = validate(conn, pAssetToSave, lType, false);
		if (!lResults.isSuccess()) {
			throw new FactoryValidationException(lResults);
		}
		boolean saveok = false;
		// Audit Log messages
		List lUpdateList = new ArrayList();
		// for Diff
		Asset oldAsset = null;
		boolean lIsNewAsset = false;

		try {
			try {
				if (forceinsert || pAssetToSave.getID() == 0L) {
					lIsNewAsset = true;
					// new one
					if (pAssetToSave.getID() == 0L) {
						oldAsset = new Asset();
					} else {
						// load the old one anyway if it exists
						try {
							// An exception here falls back to an empty Asset with ID 0, which lets
							// saveOrUpdate_BaseAsset keep the caller's ID for the insert.
							oldAsset = get(conn, pAssetToSave.getID());
						} catch (Exception notFound) {
							// not found - use an empty old asset
							oldAsset = new Asset();
						}
					}
				} else {
					// updateAsset
					oldAsset = get(conn, pAssetToSave.getID());
					// On update, the creation fields and UUID always come from the stored asset,
					// so a caller cannot change them through save.
					if (oldAsset != null) {
						pAssetToSave.setCreatedByEmail(oldAsset
								.getCreatedByEmail());
						pAssetToSave.setCreatedByID(oldAsset.getCreatedByID());
						pAssetToSave.setCreatedByName(oldAsset
								.getCreatedByName());
						pAssetToSave.setCreatedDate(oldAsset.getCreatedDate());
						pAssetToSave.setUUID(oldAsset.getUUID());
					}
				}
				saveAssetDoWork(conn, userid, lIsNewAsset, pAssetToSave,
						oldAsset, forceinsert, pFireEvents, lUpdateList,
						pExistingRelationshipTypeIds);

				// Log to Audit
				Audit lAudit = null;
				if (lIsNewAsset) {
					lAudit = pAssetToSave._getAudit(conn, "Audit Log", false);
				} else {
					lAudit = pAssetToSave._getAudit(conn, "Audit Log");
				}
				if (lIsNewAsset) {
					// Asset was Created
					String[] args = { pAssetToSave.getDisplayName(),
							lType.getDisplayName() };
					lAudit.log(conn, 1, 0, 1005, args, "", userid);

					// Fire Events
					if (pFireEvents) {
						// Events for a new asset get a null old asset.
						fireAssetChangedEvents(conn, null, pAssetToSave, userid);
					}

				} else {
					// Diff and log update
					String lDiff = diff(oldAsset, pAssetToSave, lUpdateList);
					// lUpdateList holds labels such as "Keywords" that saveAssetDoWork added for
					// sections reporting a change. It is passed to diff together with both
					// versions.
					lAudit.log(conn, 1, 0, 1302,
							new String[] { lDiff }, "", userid);
					// Fire Events
					if (pFireEvents) {
						fireAssetChangedEvents(conn, oldAsset, pAssetToSave,
								userid);
					}
				}
			}
			catch (Exception ex) {
				// clear the index cache
				try {
					// Any error from clearing the index cache is ignored, so it cannot hide the
					// original exception.
					AssetXmlIndexFactory.getInstance().clearIndexCache();
				} catch (Exception ex2) {
				}

				ex.printStackTrace();
				try {
					// If even the XML dump fails, the original exception is still the one thrown.
					System.err.println(pAssetToSave.toXML(conn));
				} catch (Exception ex2) {
					throw ex;
				}
				throw ex; // ... rethrow it anyway
			}
			saveok = true;
		} finally {
			// clear default caches.
			removeFromCache(conn, new Long(pAssetToSave.getID()));
		}
		return saveok;
	}

	/**
	 * Fire Asset Changed Events. Separated from the saveAsset method so that
	 * the firing is kept in one place.
	 *
	 * @param cxn The DBConnection to use
	 * @param oldAsset The Old Asset Data
	 * @param newAsset New Asset Data
	 * @param pUpdatedByID The ID of the user who updated the Asset
	 * @throws Exception If there are problems firing the events
	 */
	private void fireAssetChangedEvents(DBconnection cxn, Asset oldAsset, Asset newAsset,
			long pUpdatedByID) throws Exception {
		PerformanceTimer lTimer_Events = new PerformanceTimer();
		lTimer_Events.startTimer();

		// Events
		AssetSaveEvents.fire(cxn, oldAsset, newAsset, pUpdatedByID);

		lTimer_Events.printTimeToLog(sLog,
				"-- AssetFactory.fireAssetChangedEvents");
	}

	/**
	 * Save the asset, calling each individual saving routine.
	 *
	 * @param conn The DBConnection to use
	 * @param userid The user performing the save
	 * @param lIsNewAsset A Flag indicating that the saved Asset is New
	 * @param pAssetToSave The Asset that is being saved
	 * @param oldAsset The Old Asset data
	 * @param forceinsert The flag for Forcing an Insert
	 * @param pFireEvents The flag for whether the savings methods should fire
	 * events
	 * @param lUpdateList A temporary list of Updates that have taken place
	 * @param pExistingRelationshipTypeIds A List of Relationship Type IDs
	 *            that exist on the Asset
	 * @throws Exception If this method cannot execute successfully
	 */
	protected void saveAssetDoWork(DBconnection conn, long userid,
			boolean lIsNewAsset, Asset pAssetToSave, Asset oldAsset,
			boolean forceinsert, boolean pFireEvents, List lUpdateList,
			List<Long> pExistingRelationshipTypeIds) throws Exception {
		// Captured before saveOrUpdate_BaseAsset assigns the ID of a new asset. lID <= 0 later
		// tells the index save that the asset is new.
		long lID = pAssetToSave.getID();

		// Runs before any database write, so the exported XML shows the asset as submitted, e.g.
		// with ID 0 for a new asset.
		saveExportFile(conn, pAssetToSave, userid);

		// Must stay first among the saves, because it assigns the ID and UUID that the following
		// routines write against. For an existing asset it also removes all SFIDs, so
		// saveOrUpdate_SFIDInfos has to run after it.
		saveOrUpdate_BaseAsset(conn, pAssetToSave, oldAsset, forceinsert,
				userid, true, pFireEvents);
		saveOrUpdate_SubmissionFiles(conn, pAssetToSave, oldAsset);
		saveOrUpdate_SecuritySettings(conn, pAssetToSave, oldAsset, userid,
				lIsNewAsset);
		if (saveOrUpdate_Files(conn, pAssetToSave, oldAsset, userid)) {
			lUpdateList.add("File Information");
		}
		saveOrUpdate_PolicyAssertions(conn, pAssetToSave, oldAsset, userid);
		if (saveOrUpdate_AssignedUsers(conn, pAssetToSave, oldAsset,
				pFireEvents, userid)) {
			lUpdateList.add("Assigned Users");
		}
		if (saveOrUpdate_Contacts(conn, pAssetToSave, oldAsset)) {
			lUpdateList.add("Contacts");
		}
		saveOrUpdate_PolicyAssertionResults(conn, pAssetToSave, oldAsset);
		saveOrUpdate_SFIDInfos(conn, pAssetToSave, oldAsset);
		saveOrUpdate_Categorizations(conn, pAssetToSave, oldAsset);
		saveOrUpdate_Relationships(conn, pAssetToSave, oldAsset, userid,
				pExistingRelationshipTypeIds);
		if (saveOrUpdate_Keywords(conn, pAssetToSave, oldAsset)) {
			lUpdateList.add("Keywords");
		}
		if (saveOrUpdate_UniqueElement(conn, pAssetToSave, oldAsset)) {
			lUpdateList.add("Unique Element");
		}
		saveOrUpdate_CustomData(conn, pAssetToSave, oldAsset);
		saveOrUpdate_ProducingProjects(conn, pAssetToSave, oldAsset, userid);
        saveOrUpdate_ComplianceTemplates(conn, pAssetToSave, oldAsset, userid);

		// xml index last
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		// Indexing runs last so it sees every part saved above.
		AssetXmlIndexFactory.getInstance().saveAssetIndexes(conn, pAssetToSave,
				lID <= 0);
		lTimer.printTimeToLog(sLog,
				"-- AssetFactory.saveAssetDoWork {Indexing}");
	}

    /**
     * Updates only the updated date of the asset
     * @param pConn The DBconnection to use
     * @param pAsset The asset whose date is updated
     * @return true if the update was executed
     * @throws Exception If the update fails
     */
    public boolean saveAssetDate(DBconnection pConn, Asset pAsset) throws Exception {
        DBcursorEx lCursor = null;
        try {
            lCursor = pConn.getNewCursor();
            // Touches only updateddate. Rows affected are not checked, so an unknown ID still
            // returns true.
            lCursor.doSQL("UPDATE assets SET updateddate={fn now()} WHERE id=" + pAsset.getID());
            return true;
        }
        catch (Exception e) {
            throw e;
        } finally {
            if (lCursor != null)
                lCursor.cleanup();
        }
    }

	/**
	 * Save the Asset as an export file if the configuration setting is active.
	 *
	 * @param pCon The DBconnection to use
	 * @param pAsset The Asset that is being Saved
	 * @param pUserid The user who is performing the Save
	 * @return true if the Export has been successful
	 * @throws Exception If the method could not be executed Successfully
	 */
	protected boolean saveExportFile(DBconnection pCon, Asset pAsset,
			long pUserid) throws Exception {
        PerformanceTimer lTimer = new PerformanceTimer();
        lTimer.startTimer();

		String saveExportFilename = settingsBroker
				.getStringSetting("cmee.asset.logging.filename");

		// A null or empty filename setting turns the export off, and the method still returns
		// true.
		if (saveExportFilename != null && !saveExportFilename.equals("")) {

			try {
				StringBuffer line = new StringBuffer();
				line.append("***********************************************************"
						+ File.separator);
				line.append("userid=" + pUserid + " at " + new Date().toString()
						+ File.separator);
				line.append(pAsset.toXML(pCon));
				line
						.append("***********************************************************"
								+ File.separator);

				// The file is appended to (second FileOutputStream argument true) in UTF-8.
				// Locking on the runtime Class keeps writers of the same class in this JVM from
				// interleaving entries; a subclass locks its own Class.
				synchronized (getClass()) {
					BufferedWriter os = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(
									saveExportFilename, true), "UTF-8"));

					os.write(line.toString());
					os.newLine();
					os.flush();
					os.close();
				}

			} catch (Exception e) {
				// Errors are only logged unless cmee.asset.logging.failonerror is true. In that
				// case the save fails before any database write.
				DebugLog.getInstance().log(
						"Save of asset xml to: " + saveExportFilename
								+ " - failed:");
				DebugLog.getInstance().printStackTrace(e);

				// keep these exceptions quiet
				// unless the system is configured to crash on this point...
				boolean failOnError = settingsBroker.getBooleanSetting("cmee.asset.logging.failonerror");
				if (failOnError) {
					throw e;
				}
			}
		}
        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveExportFile");
        return true;
	}

	/**
	 * Find an Asset by UUID
	 *
	 * @param pConn The DBconnection to use
	 * @param pUUID The UUID of the Asset to find
	 * @return The Asset that matches the UUID
	 * @throws Exception If the Method cannot be executed successfully
	 */
	public Asset findAssetByUUID(DBconnection pConn, String pUUID)
			throws Exception {
		DBcursorEx lCursor = null;
		Asset lAsset = null;
		try {
			lCursor = pConn.getNewCursor("AssetFactory.findAssetByUUID");
			String lSql = "select id from assets" + " where uuid="
					+ lCursor.format(pUUID);
			boolean rc = lCursor.doSelect(lSql);
			// If several rows share the UUID, the last one fetched wins. No match returns null.
			while (rc && lCursor.fetch()) {
				long lId = lCursor.getLong("id");
				// get asset
				lAsset = get(pConn, lId);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
		}
		return lAsset;
	}

    /**
     * Save/Update the base asset data
     *
     * @param pCon The DBConnection
     * @param pAsset The current version of the Asset
     * @param oldAsset The old version of the Asset
     * @param pForceInsert A flag for forcing an Insert
     * @param pUserID The User who is performing the Save
     * @param pClearSFID A flag that indicates whether or not the SFID will be
     *            cleared
     * @param pFireEvents A flag that indicates whether or not this method
     *            should fire events.
     * @return The status of the save
     * @throws Exception If the the method cannot be executed successfully
     */
	protected boolean saveOrUpdate_BaseAsset(DBconnection pCon, Asset pAsset,
			Asset oldAsset, boolean pForceInsert, long pUserID,
			boolean pClearSFID, boolean pFireEvents) throws Exception {
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		DBcursorEx cursor = null;
		DBcursorEx prepStmt = null;
		String sql = null;
		try {
			cursor = pCon.getCursor();

			// existing asset
			if (!pForceInsert && pAsset.getID() != 0) {

                // Validate file contents if they are populated
                pAsset = validateFileInfos(pCon, pUserID, oldAsset, pAsset);

				// pAsset may now be the object returned by validateFileInfos, and every statement
				// below writes from it.
				if (pClearSFID) {
					// disconnect any SFID information
					SFIDFactory.getInstance().removeAllSFIDs(pCon,
							pAsset.getID());
				}
			} else {
				// insert asset
				if (oldAsset.getID() == 0 && pAsset.getID() > 0) {
					// Keeps a caller-supplied ID when no stored asset was found for it, i.e.
					// oldAsset has ID 0. This setID leaves the value unchanged.
					pAsset.setID(pAsset.getID());
				}
				// generate new ID
				else {
					// Otherwise a new ID comes from the ASSETS sequence, even when forceinsert was
					// given an ID that already has a stored asset.
					pAsset.setID(pCon.getNextID("ASSETS"));
				}
				// add the default custom access setting
				pAsset.addDefaultCustomAccessSetting(pCon);

				// generate UUID if necessary
				if (pAsset.getUUID() == null || pAsset.getUUID().equals("")
						|| !UUIDFactory.getInstance().verifyUUID(pAsset.getUUID())) {
					// A UUID that is missing, empty or fails verification is replaced. Up to 10
					// candidates are checked against stored assets, and if all 10 collide the last
					// one is used anyway.
					String lNewUUID = null;
					boolean lUUIDOk = false;
					int lAttempts = 10;
					while (!lUUIDOk && lAttempts-- > 0) {
						lNewUUID = UUIDFactory.getInstance().generateUUID();

						sql = "select count(*) c from assets where uuid="
								+ cursor.format(lNewUUID);
						boolean rc = cursor.doSelect(sql);
						while (rc && cursor.fetch()) {
							if (cursor.getLong("c") == 0) {
								lUUIDOk = true;
							}
						}
					}
					pAsset.setUUID(lNewUUID);
				}

				// The insert writes only core columns; the update below fills the rest for new and
				// existing assets alike. UUIDs are stored lower-cased. createdbyid falls back to
				// the submitter when no creator ID above 0 is set.
				sql = "insert into assets(id, uuid, name, assettypeid, activestatus, quicksubmit, createdbyid, createddate";
				sql += ") values (";
				sql += cursor.format(pAsset.getID()) + ", ";
				sql += cursor.format(pAsset.getUUID().toLowerCase()) + ", ";
				sql += cursor.format(pAsset.getName()) + ", ";
				sql += cursor.format(pAsset._getType(pCon).getID()) + ", ";
				sql += cursor.format(pAsset.getActiveStatus()) + ", ";
				sql += cursor.format(pAsset.isQuickSubmit() ? 1 : 0) + ", ";
				sql += (pAsset.getCreatedByID() > 0) ? cursor
						.format(pAsset.getCreatedByID())
						+ ", " : cursor.format(pAsset.getSubmittedByID()) + ", ";
				sql += "{fn now()})";
				cursor.doSQL(sql);
				pAsset.setCreatedByID(pUserID);

				// Fire event if the asset is created in an unsubmitted state
				if (pFireEvents
						&& pAsset.getRegistrationStatus() < RegistrationStatusFactory.SUBMITTED.intValue()) {
					// Only when pFireEvents is set, a new asset whose registration status is below
					// SUBMITTED fires an unsubmission event.
					AssetUnSubmissionEvent event = new AssetUnSubmissionEvent(
							pAsset, new EventThrowerID(pAsset.getID(), Asset.class.getName()),
							pAsset.getCreatedByID(), pAsset.getSubmittedByID(),
							null);
					event.fire(pCon);
				}
			}

			// runs for old OR new...
			long vendorid = pAsset.getVendorID();

			// generate UUID if necessary
			if (pAsset.getUUID() == null || pAsset.getUUID().equals("")) {
				pAsset.setUUID(UUIDFactory.getInstance()
						.generateUUID());
			}

			// Runs for both paths, so a new asset gets its version, notification email and
			// updateddate here.
			sql = "update assets set ";
			sql += "activestatus=" + cursor.format(pAsset.getActiveStatus())
					+ ", ";
			sql += "quicksubmit="
					+ cursor.format(pAsset.isQuickSubmit() ? 1 : 0) + ", ";
			sql += "uuid=" + cursor.format(pAsset.getUUID().toLowerCase())
					+ ", ";
			sql += "name=" + cursor.format(pAsset.getName()) + ", ";
			if (pAsset._getType(pCon) != null) {
				sql += "assettypeid="
						+ cursor.format(pAsset._getType(pCon).getID()) + ", ";
			}
			sql += "version=" + cursor.format(pAsset.getVersion()) + ", ";

			sql += "notificationemail="
				+ cursor.format(pAsset.getNotificationEmail()) + ", ";

			// A vendor ID of 0 or less leaves the stored vendorid as it is. Likewise, a null type
			// leaves assettypeid unchanged.
			if (vendorid > 0) {
				sql += "vendorid=" + cursor.format(vendorid) + ", ";
			}
			sql += "updateddate={fn NOW()} ";
			sql += "where id=" + cursor.format(pAsset.getID());
			int rowsAffected = cursor.doSQL(sql);

			// Exactly one row must match. Zero rows means the ID is not in assets.
			if (rowsAffected != 1) {
				throw new LoggableException("The asset with id = \""
						+ pAsset.getID() + "\" does not exist");
			}

			// The description is written through a bound parameter in a separate statement rather
			// than concatenated into the update.
			sql = "update assets set description=? where id=?";
			prepStmt = pCon.getNativeConnection().prepareCursor(sql);
			prepStmt.setString(1, pAsset.getDescription());
			prepStmt.setLong(2, pAsset.getID());
			prepStmt.doSQL();

			if (prepStmt != null) {
				prepStmt.cleanup();
			}

		} catch (Exception e) {
			// Every failure, including the missing-asset check, reaches the caller as this generic
			// exception with the original as cause.
			throw new Exception("Error saving base asset.", e);
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}

			if (prepStmt != null) {
				prepStmt.cleanup();
			}
		}
        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_BaseAsset");
        return true;
	}

}
