/*
 * Loads, caches and saves file records, and lists file types, through database cursors. A single
 * shared instance holds a cache keyed by file ID. get looks there within the connection's
 * transaction, falls back to load, stores the fresh bean and hands out clones. save writes the row
 * and then evicts the entry so the next get reloads it. modify copies request values onto a linked
 * entity's bean without touching the database, and getFileTypes queries the type table on every
 * call without caching.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.asset.FileType;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.errors.ErrorsMap;
import com.renrevik.geneva.errors.ValidationException;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.util.formatter.Formatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The FileInfo Factory class.
 * 
 */
public class FileInfoFactory {
	/**
	 * Created once by the static initializer below and returned by getInstance; the protected
	 * constructor leaves room for subclasses.
	 */
	protected static FileInfoFactory instance = null;

	/**
	 * Keys are Long file IDs and values are FileInfo beans; every access passes the connection's
	 * transaction, or null when no connection is given.
	 */
	protected ICache fileInfoCache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.FileInfoFactory.FileInfos");

	static {
		instance = new FileInfoFactory();
	}

	public static FileInfoFactory getInstance() {
		return instance;
	}

	protected FileInfoFactory() {
	}

	/**
	 * The fileinfo is removed from the cache of fileinfos
	 */
	public synchronized void removeFileInfoFromCache(DBconnection pConn, Object key) {
		// A null connection removes the entry under a null transaction.
		fileInfoCache.remove(pConn == null ? null : pConn.getTransaction(), key);
	}

	/**
	 * The fileinfo is added to the cache if it is not already present and if
	 * the related settings are set to true.
	 * <p/>
	 * <br>
	 * cmee.server.cache.assets
	 * <br>
	 * cmee.server.cache.systemwide
	 * 
	 * @param key
	 *            fileinfo id
	 * @param value
	 *            fileinfo bean
	 * 
	 */
	protected synchronized void addFileInfoToCache(DBconnection pConn, Object key, Object value) {
		// Caching happens only when both settings are true; null keys or values are ignored.
		if ((key == null) || (value == null) || (!SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.assets")) || (!SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.systemwide")))
			return;

		// An existing entry is kept, not replaced, so a newer bean for the same ID must first be
		// removed, as save does.
		if (!fileInfoCache.containsKey(pConn == null ? null : pConn.getTransaction(), key))
			fileInfoCache.put(pConn == null ? null : pConn.getTransaction(), key, value);
	}

	/**
	 * Clear the all fileinfo objects from the cache.
	 * 
	 */
	public synchronized void clearfileInfoCache() {
		fileInfoCache.clear();
	}

	public FileInfo get(DBconnection conn, long id) {
		FileInfo fileinfo = null;
		Long fileinfoid = new Long(id);

		// Example: get(conn, 42) on an empty cache loads row 42, caches that bean under 42L and
		// returns its clone; a second call finds the cached bean and clones it without a query.
		FileInfo cached = (FileInfo) fileInfoCache.get(conn == null ? null : conn.getTransaction(), fileinfoid);
		if (cached == null) {
			fileinfo = load(conn, id);
			if (fileinfo == null)
				return null;
			addFileInfoToCache(conn, fileinfoid, fileinfo);
			// The caller receives the result of clone() rather than the object held in the cache.
			fileinfo = (FileInfo) fileinfo.clone();
		} else
			fileinfo = (FileInfo) cached.clone();
		return fileinfo;
	}

	public FileInfo load(DBconnection conn, long id) {
		DBcursorEx cursor = null;
		FileInfo fileinfo = null;
		try {
			cursor = conn.getNewCursor();
			// Only the last fetched row is kept; if no row matches, fileinfo stays null.
			String sql = "select name, activestatus, description, location, relativeuri from files where id=" + cursor.format(id);

			boolean rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
				fileinfo = new FileInfo();
				fileinfo.setID(id);
				fileinfo.setName(cursor.getString("name"));
				fileinfo.setActiveStatus(cursor.getInt("activestatus"));
				fileinfo.setDescription(cursor.getString("description"));
				fileinfo.setURI(cursor.getString("location"));
				fileinfo.setRelativeUri(cursor.getString("relativeuri"));
			}

			// The storage text is read by a second query on the same cursor and attached to the
			// bean built from the first.
			sql = "select fileinfo FROM fileinfostorage WHERE fileid = " + id;
			rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
				fileinfo.setFileStorage(cursor.getLongString("fileinfo"));
			}
		} catch (Exception e) {
			// Errors are logged, not thrown; the caller gets whatever bean was built before the
			// failure, possibly null.
			DebugLog.getInstance().printStackTrace(e);
		} finally {
			if (cursor != null) cursor.cleanup();
		}

		return fileinfo;
	}

	public boolean save(DBconnection conn, FileInfo fileinfo) {
		DBcursorEx cursor = null;
		StringBuffer sql = new StringBuffer();

		try {
			cursor = conn.getNewCursor();

			// An ID of zero or below marks a new record: a fresh ID is drawn for FILES and written
			// back into the bean before the insert, so the caller can read it afterwards.
			if (fileinfo.getID() <= 0) {
				long fileinfoID = conn.getNextID("FILES");
				fileinfo.setID(fileinfoID);
				sql.append("insert into files (id, activestatus, name, description, relativeuri, location) values (");
				sql.append(cursor.format(fileinfoID)).append(", ");
				sql.append(cursor.format(fileinfo.getActiveStatus())).append(", ");
				sql.append(cursor.format(fileinfo.getName())).append(", ");
				sql.append(cursor.format(fileinfo.getDescription())).append(", ");
				sql.append(cursor.format(fileinfo.getRelativeUri())).append(", ");
				sql.append(cursor.format(fileinfo.getURI()));
				sql.append(")");
				cursor.doSQL(sql.toString());
			} else {
				long fileinfoID = fileinfo.getID();
				sql.append("update files set ");
				sql.append("activestatus=").append(cursor.format(fileinfo.getActiveStatus())).append(", ");
				sql.append("name=").append(cursor.format(fileinfo.getName())).append(", ");
				sql.append("description=").append(cursor.format(fileinfo.getDescription())).append(", ");
				sql.append("relativeuri=").append(cursor.format(fileinfo.getRelativeUri())).append(", ");
				sql.append("location=").append(cursor.format(fileinfo.getURI()));

				sql.append(" WHERE id=").append(cursor.format(fileinfoID));
				cursor.doSQL(sql.toString());
			}

			// Evicted after the write so a later get reloads the saved values instead of returning
			// the older cached bean.
			this.removeFileInfoFromCache(conn, new Long(fileinfo.getID()));
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
			// Any failure, including one from getNextID, yields false after logging.
			return false;
		} finally {
			if (cursor != null) cursor.cleanup();
		}
		return true;
	}

	public IEntity modify(DBconnection pConn, ILinkedEntity pLinkedEntity, Map pModifications) throws EntityException {
		FileInfo lFileInfo = (FileInfo) pLinkedEntity.getEntity();

		new Formatter();

		ErrorsMap lErrorsMap = new ErrorsMap();

		long fileInfoID = 0;
		try {
			// A missing or non-numeric "id" leaves the ID at 0, which save would treat as a new
			// record.
			fileInfoID = Long.parseLong((String) pModifications.get("id"));
		} catch (NumberFormatException nfe) {

		}
		//-------------------------------------------------------
		// Set the ID.
		//-------------------------------------------------------
		lFileInfo.setID(fileInfoID);

		//-------------------------------------------------------
		// Set the name.
		//-------------------------------------------------------
		lFileInfo.setName((String) pModifications.get("name"));

		//	-------------------------------------------------------
		// Set the description.
		//-------------------------------------------------------
		lFileInfo.setDescription((String) pModifications.get("description"));

		//	-------------------------------------------------------
		// Set the uri.
		//-------------------------------------------------------
		lFileInfo.setURI((String) pModifications.get("uri"));

		if (lErrorsMap.size() > 0) { throw new ValidationException(lErrorsMap); }

		return lFileInfo;
	}

	public List getFileTypes(DBconnection pConn) {
		return loadFileTypes(pConn);
	}

	private List loadFileTypes(DBconnection pConn) {
		DBcursorEx cursor = null;
		ArrayList ret = new ArrayList();
		try {
			cursor = pConn.getNewCursor("1");
			String sql = "";
			boolean rcBool = false;

			// Rows are ordered by lower-cased type, so the list comes back sorted
			// case-insensitively.
			sql = "select id, type, label, rulesclass from fileinfotypes order by {fn LCASE(type)}";
			rcBool = cursor.doSelect(sql);
			while (rcBool && cursor.fetch()) {
				FileType lFType = new FileType();

				boolean lIsAllowed = true;
				// This one type is left out unless the config-spec setting reads "true" in any
				// letter case, the only text Boolean.valueOf accepts as true.
				if (cursor.getString("type").equals("ClearCase Config Spec") && !Boolean.valueOf(SettingsBroker.getInstance().getStringSetting("cmee.config-spec.enabled"))) {
					lIsAllowed = false;
				}
				lFType.setType(cursor.getString("type"));
				lFType.setLabel(cursor.getString("label"));
				lFType.setRulesClass(cursor.getString("rulesclass"));
				lFType.setID(cursor.getLong("id"));

				if (lIsAllowed) {
					ret.add(lFType);
				}
			}
		} catch (Exception e) {
			// On error the types fetched before the failure are still returned.
			System.out.println(e);
			DebugLog.getInstance().printStackTrace(e);
		} finally {
			if (cursor != null) cursor.cleanup();
		}
		return ret;
	}

}
