/*
 * Stores and reads two kinds of records over a DBconnection that the caller supplies. The first is
 * asset hash rows in assethashes, carried as SFIDInfo and tied to an asset ID. The second is SFID
 * candidate rows in SFIDCANDIDATES, with multi-valued name/value attributes in SFIDCANDIDATEATTRS.
 * One lazily created instance keeps no per-call state: methods that run SQL open their own
 * cursors, release them in finally, and wrap database failures in LoggableException. Saving a
 * candidate first runs validate, then either inserts it or, when a stored candidate has the same
 * identifying columns, turns the save into an update that raises the seen count. Candidate
 * attributes are written one row per value and regrouped by name on load, while findSFIDInfos
 * matches candidates against asset hashes for findUnmatchedSFIDCandidates.
 */
package com.renrevik.cmee.entity.sfid;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.util.interfaces.Validation;
import com.renrevik.log4j.Category;
import com.renrevik.util.HashMapList;
import com.renrevik.util.Results;
import com.renrevik.util.formatter.Formatter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Factory to handle the relationship maintenance between assets and sfids
 * and sfid candidates.
 */
public class SFIDFactory implements Validation {

	/**
	 * Logger the candidate methods use to record an exception before wrapping it in a
	 * LoggableException.
	 */
	private static final Category sLog = Category.getInstance(SFIDFactory.class);

	/**
	 * Upper length limits that validate applies to the candidate field of the same name; a longer
	 * value adds an error to the Results instead of being cut short.
	 */
	public static final int SIZE_SFIDCANDIDATE_FILEPATH = 256;
	public static final int SIZE_SFIDCANDIDATE_SFIDVALUE = 64;
	public static final int SIZE_SFIDCANDIDATE_SFIDALGORITHM = 32;
	public static final int SIZE_SFIDCANDIDATE_SOURCE = 64;
	public static final int SIZE_SFIDCANDIDATE_HOSTNAME = 256;
	public static final int SIZE_SFIDCANDIDATE_HOSTIP = 64;
	
	/**
	 * Shared instance, created on first use; getInstance is synchronized, so two threads making
	 * the first call cannot each build one.
	 */
	protected static SFIDFactory mInstance = null;

	/**
	 * Private, so code outside this class gets the object only through getInstance.
	 */
	private SFIDFactory() {
	}

	/**
	 * Get an instance of the handler for the asset hash.
	 * 
	 */
	public synchronized static SFIDFactory getInstance() {
		if (mInstance == null) {
			mInstance = new SFIDFactory();
		}
		return mInstance;
	}

	/**
	 * Add a SFIDInfo object for an asset.
	 * 
	 * @param pConn The current database connection
	 * @param pSFID The SFIDInfo object to save
	 * @param pAssetID The asset ID for the asset that contains this SFIDInfo
	 *            object.
	 */
	public void addSFIDInfo(DBconnection pConn, SFIDInfo pSFID, long pAssetID) {
		// Wraps the single object in a one-element array so it goes through the same
		// look-up-then-insert-or-update path as a batch.
		SFIDInfo[] lSFIDs = { pSFID };
		this.addSFIDInfos(pConn, lSFIDs, pAssetID);
	}

	/**
	 * Add a number of SFIDInfo objects for an asset.
	 * 
	 * @param pConn The current database connection
	 * @param pSFIDs The array of SFIDInfo objects to save
	 * @param pAssetID The asset ID for the asset that contains these SFIDInfo
	 *            objects.
	 */
	public void addSFIDInfos(DBconnection pConn, SFIDInfo[] pSFIDs, long pAssetID) {

		DBcursorEx lCursor = null;
		String sql = "";

		try {

			// One cursor from the connection is reused for every statement in the loop; each value
			// passes through lCursor.format before being spliced into the SQL text.
			lCursor = pConn.getNewCursor("AssetHashes.save");

			for (int i = 0; i < pSFIDs.length; i++) {
				SFIDInfo pSFID = pSFIDs[i];
				// Null slots in the array are skipped, so a sparse array is accepted without
				// error.
				if (pSFID != null) {

					// Whether a row already exists is decided by asset ID plus hash value, so the
					// same hash on two different assets gives two rows.
					SFIDInfo lExistingSFIDInfo = getSFIDInfo(pConn, pAssetID, pSFID.getSFIDValue());

					if (lExistingSFIDInfo == null) {
						// A new ID is drawn from the connection's ASSETHASHES sequence and written
						// back onto the caller's object before the insert, so the caller sees the
						// stored ID.
						long nextID = pConn.getNextID("ASSETHASHES");
						pSFID.setID(nextID);

						sql = "insert into assethashes (id, assetid, fileinfoid, hashvalue, hashtype, hashcomment, activestatus, generateddate, source) values (";
						sql = sql + lCursor.format(pSFID.getID()) + ", ";
						sql = sql + lCursor.format(pAssetID) + ", ";
						sql = sql + lCursor.format(pSFID.getFileInfoID()) + ", ";
						sql = sql + lCursor.format(pSFID.getSFIDValue()) + ", ";
						sql = sql + lCursor.format(pSFID.getType()) + ", ";
						sql = sql + lCursor.format(pSFID.getComment()) + ", ";
						sql = sql + lCursor.format(pSFID.getActiveStatus()) + ", ";
						sql = sql + lCursor.format(pSFID.getGeneratedDate()) + ", ";
						sql = sql + lCursor.format(pSFID.getSource()) + ")";

						lCursor.doSQL(sql);
					}
					else {
						
						sql = "update assethashes set ";
						sql = sql + "assetid=" + lCursor.format(pAssetID) + ", ";
						sql = sql + "fileinfoid=" + lCursor.format(lExistingSFIDInfo.getFileInfoID()) + ", ";
						sql = sql + "hashvalue=" + lCursor.format(lExistingSFIDInfo.getSFIDValue()) + ", ";
						sql = sql + "hashtype=" + lCursor.format(lExistingSFIDInfo.getType()) + ", ";
						sql = sql + "hashcomment=" + lCursor.format(lExistingSFIDInfo.getComment()) + ", ";
						sql = sql + "activestatus=" + lCursor.format(lExistingSFIDInfo.getActiveStatus()) + ", ";
						sql = sql + "generateddate=" + lCursor.format(lExistingSFIDInfo.getGeneratedDate()) + ", ";
						sql = sql + "source=" + lCursor.format(lExistingSFIDInfo.getSource()) + ", ";
						// The JDBC escape {fn now()} makes the database clock supply the update
						// timestamp.
						sql = sql + "updateddate={fn now()} ";
						// The row is addressed by the ID of the stored row found by the lookup,
						// not by any ID on pSFID.
						sql = sql + "where id=" + lExistingSFIDInfo.getID();

						lCursor.doSQL(sql);
					}
				}
			}
		}
		catch (Exception e) {
			// Any failure, including one raised inside getSFIDInfo, is rewrapped here; no commit
			// or rollback is issued, so statements already run in the loop stay as the
			// connection's transaction leaves them.
			throw new LoggableException("Error adding SFID Candidate.", e);
		}
		finally {

			// The null check covers a failure inside getNewCursor itself; otherwise the cursor is
			// released on both the normal and the failing path.
			if (lCursor != null) {
				lCursor.cleanup();
			}
		}
	}

	/**
	 * Retrieve an SFIDInfo object by the ID
	 * @param pConn Database connection
	 * @param pSFIDInfoID ID to load
	 * @return SFIDInfo
	 */
	public SFIDInfo getSFIDInfo(DBconnection pConn, long pSFIDInfoID) {

		DBcursorEx lCursor = null;
		// Uses the shared column list so every column that loadSFIDInfo reads by name is present
		// in the result.
		String sql = "select " + getSFIDInfoFieldList() + " from assethashes where id=?";
		boolean rc;
		SFIDInfo info = null;

		try {

			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			lCursor.setLong(1, pSFIDInfoID);
			rc = lCursor.doSelect();

			// Each fetched row replaces the previous result, so with several rows the last one
			// wins, and with no rows the method returns null.
			while (rc && lCursor.fetch()) {
				info = loadSFIDInfo(lCursor);
			}
		}
		catch (Exception e) {
			throw new LoggableException("Error with SFID Candidate.", e);
		}
		finally {

			if (lCursor != null) {
				lCursor.cleanup();
			}
		}

		return info;
	}


	/**
	 * Retrieve an SFIDInfo object by the assetID and SFID
	 * @param pConn Database connection
	 * @param pAssetID the assetID to load
	 * @param pHashValue value to load
	 * @return SFIDInfo
	 */
	public SFIDInfo getSFIDInfo(DBconnection pConn, long pAssetID, String pHashValue) {

		DBcursorEx lCursor = null;
		// Both the asset ID and the hash value are bound as parameters; addSFIDInfos relies on
		// this lookup to choose between insert and update.
		String sql = "select " + getSFIDInfoFieldList() + " from assethashes where assetid=? and hashvalue=?";
		boolean rc;
		SFIDInfo info = null;

		try {

			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			lCursor.setLong(1, pAssetID);
			lCursor.setString(2, pHashValue);
			rc = lCursor.doSelect();

			// As with the ID lookup, the last fetched row is returned, or null when the asset has
			// no row with this hash.
			while (rc && lCursor.fetch()) {
				info = loadSFIDInfo(lCursor);
			}
		}
		catch (Exception e) {
			throw new LoggableException("Error with SFID Candidate.", e);
		}
		finally {

			if (lCursor != null) {
				lCursor.cleanup();
			}
		}

		return info;
	}

	/**
	 * Retrieve the SFIDInfo object for a file info ID
	 * 
	 * @param pConn
	 *            the database connection
	 * @param pFileInfoID
	 *            the file info ID of the attachment
	 * @return the SFIDInfo object for the file info, or null if none exists
	 */
	public SFIDInfo getSFIDInfoByFileInfo(DBconnection pConn, long pFileInfoID) {

		DBcursorEx lCursor = null;
		// Looks up by fileinfoid; if several hash rows share one file info ID, only the last
		// fetched is returned.
		String sql = "select " + getSFIDInfoFieldList() + " from assethashes where fileinfoid=?";
		boolean rc;
		SFIDInfo info = null;

		try {

			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			lCursor.setLong(1, pFileInfoID);
			rc = lCursor.doSelect();

			while (rc && lCursor.fetch()) {
				info = loadSFIDInfo(lCursor);
			}
		}
		catch (Exception e) {
			throw new LoggableException("Error with SFID Candidate.", e);
		}
		finally {

			if (lCursor != null) {
				lCursor.cleanup();
			}
		}

		return info;
	}

	/**
	 * Returns a comma-delimited list of fields from the assetHashes table to
	 * include in any query that will later be processed by loadSFIDInfo()
	 * 
	 * @return list of fields
	 */
	private String getSFIDInfoFieldList() {
		// Every column loadSFIDInfo reads must appear here; assetid is selected but loadSFIDInfo
		// does not copy it onto the object.
		return "id, assetid, fileinfoid, hashvalue, hashtype, hashcomment, activestatus, source, generateddate, updateddate, createddate";
	}

	/**
	 * Retrieve all SFIDs for an asset.
	 * 
	 * @param pConn The current database connection
	 * @param pAssetID The asset ID for the asset.
	 */
	public List getSFIDInfos(DBconnection pConn, long pAssetID) {

		DBcursorEx lCursor = null;
		String sql = "select " + getSFIDInfoFieldList() + " from assethashes where assetid=?";
		boolean rc;
		// Starts empty, so an asset with no hash rows yields an empty list, never null.
		List lSFIDs = new ArrayList();

		try {

			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			lCursor.setLong(1, pAssetID);
			rc = lCursor.doSelect();

			while (rc && lCursor.fetch()) {
				SFIDInfo info = loadSFIDInfo(lCursor);
				lSFIDs.add(info);
			}
		}
		catch (Exception e) {
			throw new LoggableException("Error with SFID Candidate.", e);
		}
		finally {

			if (lCursor != null) {
				lCursor.cleanup();
			}
		}

		return lSFIDs;
	}

	/**
	 * Check existence of an SFID in the asset hashes table
	 * 
	 * @param pConn
	 *            The current database connection
	 * @param pHash
	 *            the hash value to check
	 * @return true if a matching sfid exists in the repository
	 */
	public boolean sfidExists(DBconnection pConn, String pHash) {

		DBcursorEx lCursor = null;
		boolean lExists = false;
		String sql = "";

		try {

			// A count query always returns one row, so lExists becomes true exactly when at least
			// one row in the whole table has this hash value, whatever the asset.
			sql = "select count(*) from assethashes where hashvalue=?";
			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			lCursor.setString(1, pHash);
			boolean rc = lCursor.doSelect();

			while (rc && lCursor.fetch()) {
				if (lCursor.getLong(1) > 0) {
					lExists = true;
				}
			}
		}
		catch (Exception e) {
			throw new LoggableException("Error with SFID Candidate.", e);
		}
		finally {

			if (lCursor != null) {
				lCursor.cleanup();
			}
		}

		return lExists;
	}

	/**
	 * Load the SFIDInfo object from a DBcursorEx object.
	 * 
	 * @param pCursor The DBcursorEx instance containing the SFIDs
	 * @return An SFIDInfo instance.
	 * @throws SQLException
	 */
	private SFIDInfo loadSFIDInfo(DBcursorEx pCursor) throws SQLException {

		// Builds a fresh object per row and reads columns by name, so column order in the select
		// does not matter, only that each name is present.
		SFIDInfo info = new SFIDInfo();
		info.setID(pCursor.getLong("id"));
		info.setSFIDValue(pCursor.getString("hashvalue"));
		info.setFileInfoID(pCursor.getLong("fileinfoid"));
		info.setType(pCursor.getString("hashtype"));
		info.setComment(pCursor.getString("hashcomment"));
		info.setActiveStatus(pCursor.getInt("activestatus"));
		info.setSource(pCursor.getString("source"));
		// The three dates come straight from the row; createddate and updateddate are never
		// written by the insert in addSFIDInfos, so their values depend on the table.
		info.setGeneratedDate(pCursor.getDate("generateddate"));
		info.setCreatedDate(pCursor.getDate("createddate"));
		info.setUpdatedDate(pCursor.getDate("updateddate"));

		return info;
	}

	/**
	 * Remove all SFIDInfo objects for the given asset from the database.
	 * 
	 * @param pConn The current database connection
	 * @param pAssetID The asset ID
	 */
	public void removeAllSFIDs(DBconnection pConn, long pAssetID) {

		DBcursorEx lCursor = null;
		String sql = "";

		try {
			
			// Removes every hash row for the asset in one statement; an asset with no rows simply
			// affects nothing.
			sql = "delete from assethashes where assetid=?";
			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			lCursor.setLong(1, pAssetID);
			lCursor.doSQL();
		}
		catch (Exception e) {
			throw new LoggableException("Error with SFID Candidate.", e);
		}
		finally {

			if (lCursor != null) {
				lCursor.cleanup();
			}
		}
	}

	/**
	 * Remove the given SFIDInfo object from the database.
	 * 
	 * @param pConn The current database connection
	 * @param pSFIDInfo The SFIDInfo object to remove
	 */
	public void removeSFID(DBconnection pConn, SFIDInfo pSFIDInfo) {

		DBcursorEx lCursor = null;
		String sql = "";

		try {
			
			sql = "delete from assethashes where id=?";
			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			// Only the object's ID is used; its other fields play no part in choosing the row.
			lCursor.setLong(1, pSFIDInfo.getID());
			lCursor.doSQL();
		}
		catch (Exception e) {
			throw new LoggableException("Error with SFID Candidate.", e);
		}
		finally {

			if (lCursor != null) {
				lCursor.cleanup();
			}
		}
	}
	
	/* SFIDCandidate APIs */
	
	/**
	 * Save a SFIDCandidate either calling to update or create new
	 * @param pConn database connection
	 * @param pCandidate candidate to save
	 * @param pForce boolean to force save
	 * @throws FactoryValidationException
	 */
	public void saveSFIDCandidate(DBconnection pConn, SFIDCandidate pCandidate, boolean pForce) throws FactoryValidationException {
		// An ID of 0 marks a candidate not yet saved; even then the save-new path may become an
		// update if an identical candidate is already stored.
		if (pCandidate.getID() == 0) {
			sfidCandidateSaveNew(pConn, pCandidate, pForce);
		}
		else {
			sfidCandidateUpdateExisting(pConn, pCandidate, pForce);
		}
	}
	
	/**
	 * Querying candidates is not supported; always returns null.
	 */
	public SFIDCandidate[] querySFIDCandidates(DBconnection pConn, SearchTermGroup pParameters) {
		return null;
	}

	/**
	 * Retrieve a specific SFID candidate by ID
	 * @param pConn database connection
	 * @param pID ID of the candidate to load
	 * @return the candidate, or null if none exists
	 */
	public SFIDCandidate loadSFIDCandidate(DBconnection pConn, long pID) {
		DBcursorEx lCursor = null;
		SFIDCandidate lRet = null;
		try {
			// Selects every candidate column so the full object, including host details and dates,
			// can be filled in.
			lCursor = pConn.getNativeConnection().prepareNewCursor("SELECT id, filepath, generatedby, generateddate, updateddate, hostip, hostname, numseen, sfidvalue, sfidalgorithm, source FROM sfidcandidates WHERE id = ?");
			lCursor.setLong(1, pID);
			boolean rc = lCursor.doSelect();

			while (rc && lCursor.fetch()) {
				lRet = new SFIDCandidate();
				lRet.setID(lCursor.getLong("id"));
				lRet.setFilepath(lCursor.getString("filepath"));
				
				// UserLoad
				try {
					// generatedby holds a user ID that is resolved to a user name; any failure
					// here, including a null user, falls back to "Unknown" instead of aborting the
					// load.
					SecUser lUser = SecUserFactory.getInstance().load(pConn, lCursor.getLong("generatedby"), false);
					lRet.setGeneratedBy(lUser.getUserName());
				}
				catch (Exception e) {
					lRet.setGeneratedBy("Unknown");
				}
				
				lRet.setGeneratedDate(lCursor.getDate("generateddate"));
				lRet.setUpdatedDate(lCursor.getDate("updateddate"));
				lRet.setHostIP(lCursor.getString("hostip"));
				lRet.setHostname(lCursor.getString("hostname"));
				lRet.setNumSeen(lCursor.getLong("numseen"));
				lRet.setSFID(lCursor.getString("sfidvalue"));
				lRet.setSFIDAlgorithm(lCursor.getString("sfidalgorithm"));
				lRet.setSource(lCursor.getString("source"));
			}
			// Runs even when no row matched; sfidAttributesLoad returns at once for a null
			// candidate, so an unknown ID yields null without error.
			this.sfidAttributesLoad(pConn, lRet);
		}
		catch (LoggableException le) {
			// A LoggableException, for example from the attribute load, is rethrown unchanged so
			// its message is not wrapped a second time.
			throw le;
		}
		catch (Exception e) {
			sLog.error(e);
			throw new LoggableException("Error updating SFID Candidate.", e);
		}
		finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
		}
		return lRet;
	}

	/**
	 * Builds a filtered candidate list from a criteria map; only entries whose key text contains
	 * "filepath" add a condition, other keys are ignored, and with no usable entries every
	 * candidate row is returned.
	 */
	public List search(DBconnection pConn, Map pCriteria) {

		List lResults = new ArrayList();

		DBcursorEx lCursor = null;
		String lSql = "";
		boolean rc = false;
		
		String lSqlWhere = "";
		boolean lEscape = false;

		try {

			lCursor = pConn.getNewCursor();

			Set set = pCriteria.entrySet();

			// id, filepath, sfidvalue, numseen
			lSql = "SELECT id, filepath, sfidvalue, numseen FROM sfidcandidates ";

			List lSearchItems = new ArrayList();

			Iterator iter = set.iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();

				String lEntryValue = "";

				// Entries with empty text are skipped; for a String[] value this length test sees
				// the array's own toString text, so arrays always pass and only their first
				// element is used.
				if (entry.getValue().toString().length() > 0) {

					if (entry.getValue() instanceof String[]) {
						String[] lArray = (String[]) entry.getValue();
						lEntryValue = lArray[0];
					}
					else {
						lEntryValue = entry.getValue().toString();
					}

					// Escapes LIKE wildcards so they match literally, and adds the ESCAPE clause
					// only when something was escaped. For example, "a_b%" becomes "a\_b\%" and
					// the condition is like '%a\_b\%%' ESCAPE '\'.
					lEscape = false;
					if (lEntryValue.indexOf('%') >= 0) {
						lEntryValue = Formatter.replaceStrings(lEntryValue, "%", "\\%");
						lEscape = true;
					}
					if (lEntryValue.indexOf('_') >= 0) {
						lEntryValue = Formatter.replaceStrings(lEntryValue, "_", "\\_");
						lEscape = true;
					}

					// Case-insensitive substring match: the column is lowercased in SQL and the
					// trimmed, lowercased value is wrapped in % on both sides.
					if (entry.getKey().toString().indexOf("filepath") >= 0) {
						lSearchItems.add(" {fn lcase(filepath) } like " + lCursor.format("%" + lEntryValue.toLowerCase().trim() + "%") + (lEscape ? " ESCAPE '\\'" : "") + " ");
					}
				}
			}
			
			// Joins the conditions so the first is prefixed with WHERE and each later one with
			// AND; for two file path entries the text reads " WHERE cond1 AND cond2".
			int lCount = 0;

			for (int i = 0; i < lSearchItems.size(); i++) {
				if (lCount > 0) {
					lSqlWhere = lSqlWhere + " AND ";
				}
				else {
					lSqlWhere = lSqlWhere + " WHERE ";
				}
				lSqlWhere = lSqlWhere + lSearchItems.get(i);
				lCount++;
			}

			lSql = lSql + lSqlWhere;

			// do search.
			rc = lCursor.doSelect(lSql);

			while (rc && lCursor.fetch()) {

				long lID = lCursor.getLong("id");

				SFIDCandidate lCandidate = new SFIDCandidate();
				lCandidate.setID(lID);
				lCandidate.setFilepath(lCursor.getString("filepath"));
				lCandidate.setSFID(lCursor.getString("sfidvalue"));
				lCandidate.setNumSeen(lCursor.getLong("numseen"));

				lResults.add(lCandidate);
			}
		}
		catch (Exception e) {
			throw new LoggableException("Error with SFID Candidate.", e);
		}
		finally {

			if (lCursor != null) {
				lCursor.cleanup();
			}
		}

		return lResults;
	}
	
	/**
	 * Returns every candidate with the same four columns as search, as an array that is empty, not
	 * null, when the table has no rows.
	 */
	public SFIDCandidate[] loadAllSFIDCandidate(DBconnection pConn) {
		DBcursorEx lCursor = null;
		List lList = new ArrayList();
		String lSql = "";
		try {
			lSql = "SELECT id, filepath, sfidvalue, numseen FROM SFIDCANDIDATES";
			lCursor = pConn.getNativeConnection().prepareCursor(lSql);
			boolean rc = lCursor.doSelect();

			while (rc && lCursor.fetch()) {
				SFIDCandidate lCandidate = new SFIDCandidate();
				long lID = lCursor.getLong("id");
				lCandidate.setID(lID);
				lCandidate.setFilepath(lCursor.getString("filepath"));
				lCandidate.setSFID(lCursor.getString("sfidvalue"));
				lCandidate.setNumSeen(lCursor.getLong("numseen"));
				lList.add(lCandidate);
			}
		}
		catch (LoggableException le) {
			throw le;
		}
		catch (Exception e) {
			sLog.error(e);
			throw new LoggableException("Error updating SFID Candidate.", e);
		}
		finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
		}
		
		return (SFIDCandidate[]) lList.toArray(new SFIDCandidate[0]);
	}
	
	/**
	 * Loads a candidate's attribute rows and regroups them by name. Each row holds one value, and
	 * rows sharing a name collapse into one SFIDAttribute carrying all values in fetch order. For
	 * example, rows (color, red), (color, blue), (size, L) become two attributes: color with [red,
	 * blue] and size with [L].
	 */
	private void sfidAttributesLoad(DBconnection pConn, SFIDCandidate pCandidate) {
		DBcursorEx lCursor = null;
		HashMapList lMapList = new HashMapList();
		
		if (pCandidate == null) {
			return;
		}
		
		try {
			
			lCursor = pConn.getNativeConnection().prepareCursor("select * from SFIDCANDIDATEATTRS where SFIDCANDIDATEID = ?");
			lCursor.setLong(1, pCandidate.getID());
			
			boolean rc = lCursor.doSelect();
			
			while (rc && lCursor.fetch()) {
				SFIDAttribute lAttr = new SFIDAttribute();
				lAttr.setID(lCursor.getLong("ID"));
				lAttr.setCandidateID(lCursor.getLong("SFIDCANDIDATEID"));
				lAttr.setName(lCursor.getString("ATTRNAME"));
				lAttr.setValue(lCursor.getString("ATTRVALUE"));
				
				// As it is read below, the map keeps a list of attributes per name, retrieved
				// through size(key) and get(key, i).
				lMapList.put(lAttr.getName(), lAttr);
			}
			Iterator lIter = lMapList.keySet().iterator();
			// Sized to the number of distinct attribute names, which is the number of grouped
			// attributes produced.
			SFIDAttribute[] lFinalAttributes = new SFIDAttribute[lMapList.keySet().size()];
			int lAttrCount = 0;
			while (lIter.hasNext()) {
				String lKey = (String) lIter.next();
				int lListSize = lMapList.size(lKey);
				if (lListSize < 1) {
					continue;
				}
				// The first row under each name is kept as the grouped attribute, so its ID and
				// candidate ID survive while those of the other rows are dropped.
				SFIDAttribute lFirstAttribute = (SFIDAttribute) lMapList.get(lKey, 0);
				String[] lValues = new String[lListSize];
				for (int i = 0; i < lListSize; i++) {
					SFIDAttribute lAttr = (SFIDAttribute) lMapList.get(lKey, i);
					lValues[i] = lAttr.getValue();
				}
				lFirstAttribute.setValues(lValues);
				lFinalAttributes[lAttrCount++] = lFirstAttribute;
			}
			// A candidate with no attribute rows gets an empty array, not null.
			pCandidate.setAttributes(lFinalAttributes);
		}
		catch (LoggableException le) {
			throw le;
		}
		catch (Exception e) {
			sLog.error(e);
			throw new LoggableException("Error loading SFID Candidate Attributes.", e);
		}
		finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
		}
	}
	
	/**
	 * Deletes the attribute rows first and the candidate row second, so attributes never refer to
	 * a candidate row that has already been removed; no transaction is managed here.
	 */
	public void deleteSFIDCandidate(DBconnection pConn, long pID) {
		DBcursorEx lCursor = null;
		DBcursorEx lCursor2 = null;
		try {
			
			lCursor = pConn.getNativeConnection().prepareCursor("delete from SFIDCANDIDATEATTRS where SFIDCANDIDATEID = ?");
			lCursor.setLong(1, pID);
			lCursor.doSQL();
			
			lCursor2 = pConn.getNativeConnection().prepareCursor("delete from SFIDCANDIDATES where ID = ?");
			lCursor2.setLong(1, pID);
			lCursor2.doSQL();
			
		}
		catch (Exception e) {
			sLog.error(e);
			throw new LoggableException("Error deleting SFID Candidate.", e);
		}
		finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
			if (lCursor2 != null) {
				lCursor2.cleanup();
			}
		}
	}
	
	/**
	 * Updates a stored candidate: it validates, then makes sure the stored seen count rises, then
	 * writes either all descriptive columns or only the count.
	 */
	private void sfidCandidateUpdateExisting(DBconnection pConn, SFIDCandidate pCandidate, boolean pForce) throws FactoryValidationException {
		DBcursorEx lCursor = null;
		DBcursorEx lCursor2 = null;
		DBcursorEx lDateCursor = null;
		
		Results lResults = validate(pConn, pCandidate, true);
		if (!lResults.isSuccess()) {
			throw new FactoryValidationException(lResults);
		}

		try {
			lCursor2 = pConn.getNativeConnection().prepareCursor("select NUMSEEN from SFIDCANDIDATES where ID = ?");
			lCursor2.setLong(1, pCandidate.getID());
			boolean rc = lCursor2.doSelect();
			long lOldNumSeen = 0;
			while (rc && lCursor2.fetch()) {
				lOldNumSeen = lCursor2.getLong("NUMSEEN");
			}
			
			// The count can only go up. For a stored 5, a candidate count of 3 becomes 6 while 8
			// stays 8; if no row is found the old value stays 0, so a count of 0 becomes 1.
			if (pCandidate.getNumSeen() <= lOldNumSeen) {
				pCandidate.setNumSeen(lOldNumSeen + 1);
			}

			// A forced save overwrites file path, value, algorithm, source, host, IP and
			// generating user; a plain save changes only NUMSEEN and UPDATEDDATE.
			if (pForce) {
				lCursor = pConn.getNativeConnection().prepareCursor("update SFIDCANDIDATES set NUMSEEN=?, FILEPATH=?, SFIDVALUE=?, SFIDALGORITHM=?, SOURCE=?, HOSTNAME=?, HOSTIP=?, GENERATEDBY=?, UPDATEDDATE={fn now()} where ID=?");
				lCursor.setLong(1, pCandidate.getNumSeen());
				lCursor.setString(2, pCandidate.getFilepath());
				lCursor.setString(3, pCandidate.getSFID());
				lCursor.setString(4, pCandidate.getSFIDAlgorithm());
				lCursor.setString(5, pCandidate.getSource());
				lCursor.setString(6, pCandidate.getHostname());
				lCursor.setString(7, pCandidate.getHostIP());
				lCursor.setLong(8, pCandidate.getGeneratedByID());
				lCursor.setLong(9, pCandidate.getID());
			}
			else {
				lCursor = pConn.getNativeConnection().prepareCursor("update SFIDCANDIDATES set NUMSEEN=?, UPDATEDDATE={fn now()} where ID=?");
				lCursor.setLong(1, pCandidate.getNumSeen());
				lCursor.setLong(2, pCandidate.getID());
			}
			lCursor.doSQL();
			
			// Reads the stored GENERATEDDATE back onto the candidate so the caller holds the
			// database's value.
			lDateCursor = pConn.getNativeConnection().prepareCursor("select GENERATEDDATE, CREATEDDATE, UPDATEDDATE from SFIDCANDIDATES where ID=?");
			lDateCursor.setLong(1, pCandidate.getID());
			lDateCursor.doSelect();
			while (rc && lDateCursor.fetch()) {
				pCandidate.setGeneratedDate(lDateCursor.getDate("GENERATEDDATE"));
			}
			
			// If a Force Update, then we want to use the Candidate attribute set.
			this.sfidAttributesSaveNew(pConn, pCandidate, pForce);
		}
		catch (LoggableException le) {
			throw le;
		}
		catch (Exception e) {
			sLog.error(e);
			throw new LoggableException("Error updating SFID Candidate.", e);
		}
		finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
			if (lCursor2 != null) {
				lCursor2.cleanup();
			}
			if (lDateCursor != null) {
				lDateCursor.cleanup();
			}
		}
	}
	
	/**
	 * Save the SFID Candidate to the repository along with any attributes.
	 * @param pConn
	 * @param pCandidate to save
	 * @param pForce if true and a matching candidate already exists, overwrite its stored values and attributes.
	 * @throws FactoryValidationException
	 * @throws LoggableException
	 */
	private void sfidCandidateSaveNew(DBconnection pConn, SFIDCandidate pCandidate, boolean pForce) throws FactoryValidationException , LoggableException {
		DBcursorEx lSelectCursor = null;
		DBcursorEx lInsertCursor = null;
		DBcursorEx lDateCursor = null;
		
		int lCount = 0;

		// Validation runs before any database work, so a candidate that fails it leaves the tables
		// and its own ID untouched.
		Results lResults = validate(pConn, pCandidate, true);
		if (!lResults.isSuccess()) {
			throw new FactoryValidationException(lResults);
		}
		
		try {
			// see if we already have the SFIDCANDIDATE
			
			if (pCandidate.getSFIDAlgorithm() != null) {
				// Finds an identical candidate by every identifying column. nullSafeColumn writes
				// IS NULL for null values, because = NULL never matches in SQL, and bindIfNotNull
				// skips those placeholders so the indexes stay aligned. Example: filepath "/x",
				// source null, hostname "h" and hostIP null give "FILEPATH=? and SOURCE IS NULL
				// and HOSTNAME=? and HOSTIP IS NULL", binding 3 to "/x", 4 to "h" and GENERATEDBY
				// to 5.
				String lFindSQL = "select ID, NUMSEEN from SFIDCANDIDATES where SFIDVALUE=? and SFIDALGORITHM=?" + nullSafeColumn("FILEPATH", pCandidate.getFilepath()) + nullSafeColumn("SOURCE", pCandidate.getSource()) + nullSafeColumn("HOSTNAME", pCandidate.getHostname()) + nullSafeColumn("HOSTIP", pCandidate.getHostIP()) + " and GENERATEDBY=?";
				lSelectCursor = pConn.getNativeConnection().prepareCursor(lFindSQL);
				lSelectCursor.setString(1, pCandidate.getSFID());
				lSelectCursor.setString(2, pCandidate.getSFIDAlgorithm()); 
				int lIndex = bindIfNotNull(lSelectCursor, 3, pCandidate.getFilepath());
				lIndex = bindIfNotNull(lSelectCursor, lIndex, pCandidate.getSource());
				lIndex = bindIfNotNull(lSelectCursor, lIndex, pCandidate.getHostname());
				lIndex = bindIfNotNull(lSelectCursor, lIndex, pCandidate.getHostIP());
				lSelectCursor.setLong(lIndex, pCandidate.getGeneratedByID());
			}
			else {
				// With a null algorithm the SQL has no placeholder for SFIDALGORITHM, so binding
				// of the optional columns starts at index 2 instead of 3.
				String lFindSQL = "select ID, NUMSEEN from SFIDCANDIDATES where SFIDVALUE=? and SFIDALGORITHM IS NULL" + nullSafeColumn("FILEPATH", pCandidate.getFilepath()) + nullSafeColumn("SOURCE", pCandidate.getSource()) + nullSafeColumn("HOSTNAME", pCandidate.getHostname()) + nullSafeColumn("HOSTIP", pCandidate.getHostIP()) + " and GENERATEDBY=?";
				lSelectCursor = pConn.getNativeConnection().prepareCursor(lFindSQL);
				lSelectCursor.setString(1, pCandidate.getSFID());
				int lIndex = bindIfNotNull(lSelectCursor, 2, pCandidate.getFilepath());
				lIndex = bindIfNotNull(lSelectCursor, lIndex, pCandidate.getSource());
				lIndex = bindIfNotNull(lSelectCursor, lIndex, pCandidate.getHostname());
				lIndex = bindIfNotNull(lSelectCursor, lIndex, pCandidate.getHostIP());
				lSelectCursor.setLong(lIndex, pCandidate.getGeneratedByID());
			}
			
			
			boolean rc = lSelectCursor.doSelect();
			long lOldID = 0;
			long lOldNumSeen = 0;
			// More than one match is treated as an error and thrown as soon as the second row is
			// fetched.
			while (rc && lSelectCursor.fetch()) {
				lOldID = lSelectCursor.getLong("ID");
				lOldNumSeen = lSelectCursor.getLong("NUMSEEN");
				++lCount;
				if (lCount > 1) {
					throw new LoggableException("More than one record in the SFIDCandidate table matches the SFIDCandidate.");
				}
			}
			
			// if an entry exists, then our new candidate is really an update to the old one.
			if (lCount > 0) {
				// The new candidate takes over the stored row's ID and a count one above the
				// stored value; for a stored 4 this sets 5, which the update then keeps because it
				// already exceeds 4.
				pCandidate.setID(lOldID);
				pCandidate.setNumSeen(lOldNumSeen + 1);
				// Returns straight after the nested update; the finally block still releases the
				// select cursor.
				this.sfidCandidateUpdateExisting(pConn, pCandidate, pForce);
				return;
			}
			// GENERATEDDATE is filled by the database clock through {fn now()}, not from the
			// candidate.
			lInsertCursor = pConn.getNativeConnection().prepareCursor("insert into SFIDCANDIDATES (ID, NUMSEEN, FILEPATH, SFIDVALUE, SFIDALGORITHM, SOURCE, HOSTNAME, HOSTIP, GENERATEDBY, GENERATEDDATE)values (?,?,?,?,?,?,?,?,?,{fn now()} )");
			// The ID is assigned before the insert runs; if anything later fails, the catch blocks
			// reset it to 0.
			long lNewID = pConn.getNextID("SFIDCANDIDATES");
			pCandidate.setID(lNewID);
			// make sure numseen is at least 1
			if (pCandidate.getNumSeen() == 0) {
				// Ensures a newly stored candidate counts as seen at least once.
				pCandidate.setNumSeen(1);
			}
			
			lInsertCursor.setLong(1, lNewID);
			lInsertCursor.setLong(2, pCandidate.getNumSeen());
			lInsertCursor.setString(3, pCandidate.getFilepath());
			lInsertCursor.setString(4, pCandidate.getSFID());
			lInsertCursor.setString(5, pCandidate.getSFIDAlgorithm());
			lInsertCursor.setString(6, pCandidate.getSource());
			lInsertCursor.setString(7, pCandidate.getHostname());
			lInsertCursor.setString(8, pCandidate.getHostIP());
			lInsertCursor.setLong(9, pCandidate.getGeneratedByID());
			lInsertCursor.doSQL();
			
			// read back the generated date of the new candidate
			lDateCursor = pConn.getNativeConnection().prepareCursor("select GENERATEDDATE, CREATEDDATE, UPDATEDDATE from SFIDCANDIDATES where ID=?");
			lDateCursor.setLong(1, pCandidate.getID());
			lDateCursor.doSelect();
			while (rc && lDateCursor.fetch()) {
				pCandidate.setGeneratedDate(lDateCursor.getDate("GENERATEDDATE"));
			}
			// Passes true so any attribute rows already under the new ID are cleared before the
			// candidate's attributes are inserted.
			this.sfidAttributesSaveNew(pConn, pCandidate, true);
		}
		catch (LoggableException le) {
			// Resetting the ID to 0 on any failure, including one from the nested update path,
			// makes the candidate look unsaved again to saveSFIDCandidate.
			pCandidate.setID(0);
			throw le;
		}
		catch (Exception e) {
			pCandidate.setID(0);
			sLog.error(e);
			throw new LoggableException("Error creating new SFID Candidate.", e);
		}
		finally {
			if (lSelectCursor != null) {
				lSelectCursor.cleanup();
			}
			if (lInsertCursor != null) {
				lInsertCursor.cleanup();
			}
			if (lDateCursor != null) {
				lDateCursor.cleanup();
			}
		}
	}
	
	/**
	 * Writes one attribute row per value. When pResetAttrs is true, the candidate's existing rows
	 * are deleted first; otherwise the new rows are added beside them.
	 */
	private void sfidAttributesSaveNew(DBconnection pConn, SFIDCandidate pCandidate, boolean pResetAttrs) throws LoggableException {
		DBcursorEx lCursor = null;
		DBcursorEx lDelCursor = null;
		
		SFIDAttribute[] lAttributes = pCandidate.getAttributes();
		// A null attribute array leaves the stored rows alone, even when a reset was asked for.
		if (lAttributes == null) {
			return;
		}
		
		try {

			if (pResetAttrs) {
				// A reset removes every attribute row of the candidate in one statement, before
				// any insert.
				lDelCursor = pConn.getNativeConnection().prepareCursor("delete from SFIDCANDIDATEATTRS where SFIDCANDIDATEID=?");
				lDelCursor.setLong(1, pCandidate.getID());
				lDelCursor.doSQL();
			}
			
			String lSQL = "insert into SFIDCANDIDATEATTRS (ID, SFIDCANDIDATEID, ATTRNAME, ATTRVALUE) values (?, ?, ?, ?)";
			lCursor = pConn.getNativeConnection().prepareCursor(lSQL);
			for (int i = 0; i < lAttributes.length; ++i) {
				String[] lValues = lAttributes[i].getValues();
				for (int j = 0; j < lValues.length; ++j) {
					// use same cursor
					lCursor.setSqlstmt("insert into SFIDCANDIDATEATTRS (ID, SFIDCANDIDATEID, ATTRNAME, ATTRVALUE) values (?, ?, ?, ?)");
					// Each value gets its own ID from the SFIDCANDIDATEATTRS sequence, and that ID
					// is written onto the attribute, so after the loop the attribute holds the ID
					// of its last inserted value.
					long lNewID = pConn.getNextID("SFIDCANDIDATEATTRS");
					lAttributes[i].setID(lNewID);
					lAttributes[i].setCandidateID(pCandidate.getID());

					lCursor.setLong(1, lNewID);
					lCursor.setLong(2, pCandidate.getID());
					lCursor.setString(3, lAttributes[i].getName());
					lCursor.setString(4, lValues[j]);
					lCursor.doSQL();
				}
			}
		}
		catch (Exception e) {
			sLog.error(e);
			throw new LoggableException("Error saving SFIDCandidate Attributes", e);
		}
		finally
		{
			if (lCursor != null) {
				lCursor.cleanup();
			}
			if (lDelCursor != null) {
				lDelCursor.cleanup();
			}
		}
	}


	/**
	 * This method validates a SFIDCandidate object
	 */
	public Results validate(DBconnection pConn, Object pCandidate, boolean pStrict) {

		// The argument is cast to SFIDCandidate. Every field is checked and each failure is added
		// to the same Results under its field key, so the caller sees all errors at once.
		SFIDCandidate lCandidate = (SFIDCandidate) pCandidate;
		Results lResults = new Results();

		// The SFID value is the only field that must not be null; the others may be null but are
		// still length-checked when present.
		if (this.validateMember(lCandidate.getSFID(), false, SIZE_SFIDCANDIDATE_SFIDVALUE) != ERR_VALIDATE_OK) {
			lResults.addError("sfid", "Invalid value for SFID [" + lCandidate.getSFID() + "].");
		}
		if (this.validateMember(lCandidate.getSFIDAlgorithm(), true, SIZE_SFIDCANDIDATE_SFIDALGORITHM) != ERR_VALIDATE_OK) {
			lResults.addError("sfidalgorithm", "Invalid value for SFID Algorithm [" + lCandidate.getSFIDAlgorithm() + "].");
		}
		if (this.validateMember(lCandidate.getFilepath(), true, SIZE_SFIDCANDIDATE_FILEPATH) != ERR_VALIDATE_OK) {
			lResults.addError("filepath", "Invalid value for Filepath [" + lCandidate.getFilepath() + "]");
		}
		if (this.validateMember(lCandidate.getSource(), true, SIZE_SFIDCANDIDATE_SOURCE) != ERR_VALIDATE_OK) {
			lResults.addError("source", "Invalid SFID source [" + lCandidate.getSource() + "]");
		}
		if (this.validateMember(lCandidate.getHostname(), true, SIZE_SFIDCANDIDATE_HOSTNAME) != ERR_VALIDATE_OK) {
			lResults.addError("hostname", "Invalid Hostname source [" + lCandidate.getHostname() + "]");
		}
		if (this.validateMember(lCandidate.getHostIP(), true, SIZE_SFIDCANDIDATE_HOSTIP) != ERR_VALIDATE_OK) {
			lResults.addError("hostip", "Invalid HostIP source [" + lCandidate.getHostIP() + "]");
		}

		return lResults;
	}

	/**
	 * Result codes for validateMember; only ERR_VALIDATE_OK counts as passing.
	 */
	private static final int ERR_VALIDATE_NULL = -1;
	private static final int ERR_VALIDATE_LENGTH = -2;
	private static final int ERR_VALIDATE_OK = 0;

	/**
	 * Null is rejected only when it is not allowed, and length is checked only on non-null values.
	 * A 65-character SFID against the limit of 64 returns ERR_VALIDATE_LENGTH, while an empty
	 * string passes.
	 */
	private int validateMember(String pMember, boolean pMayBeNull, int pMaxLen) {
		if (pMayBeNull == false && pMember == null) {
			return ERR_VALIDATE_NULL;
		}
		if (pMember != null && pMember.length() > pMaxLen) {
			return ERR_VALIDATE_LENGTH;
		}
		return ERR_VALIDATE_OK;
	}

	private static String nullSafeColumn(String pColumn, String pValue) {
		return (pValue == null) ? " and " + pColumn + " IS NULL" : " and " + pColumn + "=?";
	}

	/**
	 * Binds the value only when it is not null, matching nullSafeColumn, and returns the next free
	 * index. From index 3 a non-null value returns 4, and a null value returns 3.
	 */
	private static int bindIfNotNull(DBcursorEx pCursor, int pIndex, String pValue) throws Exception {
		if (pValue != null) {
			pCursor.setString(pIndex++, pValue);
		}
		return pIndex;
	}

	/**
	 * Matches an SFIDCandidate[] against the repository
	 * @param pConn database connection
	 * @param pCandidates SFIDCandidate[] to test
	 * @return SFIDCandidate[] objects that do NOT match any SFIDs in the repository
	 * @throws LoggableException
	 */
	public SFIDCandidate[] findUnmatchedSFIDCandidates(DBconnection pConn, SFIDCandidate[] pCandidates) throws LoggableException {
		
		// A candidate counts as matched when any asset hash row has the same value; algorithm and
		// asset are not compared.
		SFIDInfo[] lInfos = findSFIDInfos(pConn, pCandidates);
		
		Map lMap = new HashMap();
		List lRet = new ArrayList();
		
		for (int i = 0; i < lInfos.length; ++i) {
			// Keyed by hash value only, so duplicate rows for one value collapse into a single
			// entry without changing the outcome.
			lMap.put(lInfos[i].getSFIDValue(), lInfos[i]);
		}
		
		for (int i = 0; i < pCandidates.length; ++i) {
			// The original candidate objects are returned in input order, and duplicates in the
			// input are kept.
			if (!lMap.containsKey(pCandidates[i].getSFID())) {
				lRet.add(pCandidates[i]);
			}
		}
		
		return (SFIDCandidate[]) lRet.toArray(new SFIDCandidate[0]);
	}
	
	/**
	 * See if an asset has been given the SFID off of this candidate
	 * @param pConn database connection
	 * @param pCandidate The SFIDCandidate to test
	 * @return true if an asset has a relationship
	 */
	public boolean isAssociatedWithAsset(DBconnection pConn, SFIDCandidate pCandidate) {		
		boolean lRet = false;
		DBcursorEx lCursor = null;
		String sql = null;
		
		// The candidate's algorithm is compared with the hashtype column; a null algorithm must
		// match a NULL hashtype, because = NULL would never match.
		if (pCandidate.getSFIDAlgorithm() == null) {
			sql = "select count(*) from assethashes where hashvalue=? and hashtype IS NULL";
		}
		else {
			sql = "select count(*) from assethashes where hashvalue=? and hashtype=?";
		}
		try {
			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			lCursor.setString(1, pCandidate.getSFID());
			if (pCandidate.getSFIDAlgorithm() != null) {
				lCursor.setString(2, pCandidate.getSFIDAlgorithm());
			}
			boolean rc = lCursor.doSelect();
			while (rc && lCursor.fetch()) {
				// The count query returns one row, so the result is true when at least one asset
				// hash row has this value and type.
				lRet = (lCursor.getInt(1) >= 1) ? true : false;
 			}
			
		}
		catch (LoggableException le) {
			throw le;
		}
		catch (Exception e) {
			pCandidate.setID(0);
			sLog.error(e);
			throw new LoggableException("Error checking for asset associated with SFIDCandidate.", e);
		}
		finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
		}
		
		return lRet;
	}
	
	/**
	 * Returns all SFIDInfo object from the asset hashes table for the set of SFIDCandidate input
	 * @param pConn
	 * @param pSFIDCandidates
	 * @return SFIDInfo[]
	 */
	public SFIDInfo[] findSFIDInfos(DBconnection pConn, SFIDCandidate[] pSFIDCandidates) {

		DBcursorEx lCursor = null;
		List info = new ArrayList();
		boolean rc;

		// An empty input returns at once, since an empty IN () list is not valid SQL.
		if (pSFIDCandidates.length == 0) {
			return new SFIDInfo[0];
		}

		try {

			lCursor = pConn.getNativeConnection().getNewCursor();

			// Each candidate's SFID passes through lCursor.format and is spliced into one IN list;
			// three candidates a, b and c give "hashvalue in (fa, fb, fc)", where each entry is
			// the formatted value.
			StringBuffer sql = new StringBuffer("select " + getSFIDInfoFieldList() + " from assethashes where hashvalue in (");
			
			for (int i = 0; i < pSFIDCandidates.length; ++i) {
				if (i == 0) {
					sql.append(lCursor.format(pSFIDCandidates[i].getSFID()));
				}
				else {
					sql.append(", " + lCursor.format(pSFIDCandidates[i].getSFID()));
				}
			}
			sql.append(")");
			
			rc = lCursor.doSelect(sql.toString());

			while (rc && lCursor.fetch()) {
				info.add(loadSFIDInfo(lCursor));
			}
		}
		catch (Exception e) {
			throw new LoggableException("Error with SFID Candidate.", e);
		}
		finally {

			if (lCursor != null) {
				lCursor.cleanup();
			}
		}

		// Returns one SFIDInfo per matching row, so several assets sharing a hash value produce
		// several entries.
		return (SFIDInfo[]) info.toArray(new SFIDInfo[0]);
	}
	
}
