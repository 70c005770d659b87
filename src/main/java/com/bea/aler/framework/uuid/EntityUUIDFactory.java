package com.bea.aler.framework.uuid;

import com.bea.aler.uuid.UUIDFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.entity.IUUIDEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A geneva managed entity can have many UUIDs (Universal Unique Identifiers) associated 
 * with it but will only have one UUID in a particular namespace (id-space).  The UUID is
 * made up by a namespace (id-space) and a uuid.  For instance, one id-space might be EAI,
 * the natural primary key of the entity in this case, or file-xmi that uses numerical ID's
 * to denote an entity.  Each is would have an UUID associated with it. So 
 * if you had a Configuration Item in EAI with a given name the UUID might be the
 * same thing or something different.  As for the uuid value, that
 * is determined by a factory class (see {@link UUIDFactory} ).
 * <p>
 * Uses:
 * <li>create (ids or natural primary key in an id-space)</li>
 * <li>load (lookup an entity type and id based on an id-space uuid combo)</li>
 */
public class EntityUUIDFactory {
	
	/**
	 * Created eagerly in the static block below, so getInstance never returns null; no constructor
	 * is declared, so the public default constructor can still create other instances.
	 */
	private static EntityUUIDFactory instance = null;
	
	/**
	 * Static init of this class
	 */
	static {
		instance = new EntityUUIDFactory();
	}

	/**
	 * Returns the singleton instance 
	 * @return EntityUUIDFactory
	 */
	public static EntityUUIDFactory getInstance() {
		return instance;
	}
	
	/**
	 * Replaces the UUIDs of this entity with the ones it carries and
	 * generates a new one in the default id space if none is given there.
	 * Ensure that there is a valid UUID
	 */
	public IUUIDEntity saveOrGenerateNew(DBconnection pConn, IUUIDEntity pEntity) throws Exception {
		// The numeric type id, not the type name, is what every entityuuid row is keyed on.
		long lEntityTypeID = EntityTypeDefFactory.getInstance().getEntityTypeDefID(pEntity.getEntityType());
		// save or generate the list of UUIDs
		pEntity.setUUIDs(saveOrGenerateNew(pConn, pEntity.getUUIDs(), EntityUUID.ALER_NAMESPACE, lEntityTypeID, pEntity.getID()));		
		
		return pEntity;
	}
	
	/**
	 * Save any existing UUIDs and adds in the default id space 
	 * @param conn
	 * @param pEntityUUIDs
	 * @param pDefaultIdSpace
	 * @param pEntityTypeID
	 * @param pEntityID
	 * @return EntityUUID[] of UUIDs
	 * @throws Exception
	 */
	public EntityUUID[] saveOrGenerateNew(DBconnection conn, EntityUUID[] pEntityUUIDs, String pDefaultIdSpace, long pEntityTypeID, long pEntityID) throws Exception {
		// Result order is the caller's valid UUIDs in their given order, then the generated
		// default one if any.
		List lRet = new ArrayList();
		boolean hasSpecifiedIdSpace = false;
		
		// Every stored row for the entity is deleted first, so the passed array fully replaces
		// what was stored rather than merging with it.
		deleteEntityUUIDs(conn, pEntityTypeID, pEntityID);
		// Go thru existing uuids and save them.
		if (pEntityUUIDs != null && pEntityUUIDs.length > 0) {
			// for each of the uuid's, add to list and save
			Iterator lUUIDIter = Arrays.asList(pEntityUUIDs).iterator();
			while (lUUIDIter.hasNext()) {
				EntityUUID uuid = (EntityUUID) lUUIDIter.next();
				// Checking happens per entry, so entries before an invalid one are already saved
				// when the exception is thrown.
				if (isValid(uuid)) {
					// Entity ids are overwritten on each passed UUID, so callers need not set
					// them.
					uuid.setEntityID(pEntityID);
					uuid.setEntityTypeID(pEntityTypeID);
					save(conn, uuid);
					lRet.add(uuid);
				} else {
					throw new Exception("Invalid UUID: " + checkValid(uuid));
				}
				// if this uuid is in the same space (namespace) as the default 
				// then set hasSpecifiedIdSpace so we don't add it again below;
				// a null id space is stored the same way as ""
				if ((uuid.getIdSpace() == null ? "" : uuid.getIdSpace()).equalsIgnoreCase(pDefaultIdSpace)) {
					hasSpecifiedIdSpace = true;
				}
			}
		}
		// if no uuid was passed in for the default id space, then generate a new uuid in it
		if (hasSpecifiedIdSpace == false) {
			// Null or empty input always reaches this point and gets exactly one generated UUID.
			lRet.add(generate(conn, pDefaultIdSpace, pEntityTypeID, pEntityID));
		}
		return (EntityUUID[]) lRet.toArray(new EntityUUID[lRet.size()]);
	}
	
	/**
	 * Generates a new UUID in the given id space and inserts it for the entity.
	 * 
	 * @param conn
	 * @param pDefaultIdSpace
	 * @param pEntityTypeID
	 * @param pEntityID
	 * @return EntityUUID
	 * @throws Exception
	 */
	public EntityUUID generate(DBconnection conn, String pDefaultIdSpace, long pEntityTypeID, long pEntityID) throws Exception {
		boolean lUUIDOk = false;
        int lAttempts = 10;
        
        DBcursorEx cursor = null;
        StringBuffer sql = null;
        EntityUUID lEntityUUID = new EntityUUID();
        lEntityUUID.setIdSpace(pDefaultIdSpace);
		lEntityUUID.setEntityTypeID(pEntityTypeID);
		lEntityUUID.setEntityID(pEntityID);
		try {
        	cursor = conn.getCursor();
			// generate a UUID and insert it,
        	// retry the insert if it fails
			while (lUUIDOk == false && lAttempts-- > 0) {
				String lNewUUID = UUIDFactory.getInstance().generateUUID();
				// Generated UUIDs are stored in lower case.
				lEntityUUID.setUUID(lNewUUID.toLowerCase());

				sql = new StringBuffer();
				sql.append("insert into entityuuid (namespace, uuid, entitytypeid, entityid) values (");
				sql.append(cursor.format(lEntityUUID.getIdSpace())).append(",");
				sql.append(cursor.format(lEntityUUID.getUUID())).append(",");
				sql.append(cursor.format(lEntityUUID.getEntityTypeID())).append(",");
				sql.append(cursor.format(lEntityUUID.getEntityID())).append(")");
				int rc = cursor.doSQL(sql.toString());
				if (rc != -1) {
					lUUIDOk = true;
				}
			}
		} catch (SQLException sqle) {
			// SQLException passes through unwrapped; any other failure is wrapped with a generic
			// message.
			throw sqle;
		} catch (Exception e) {
        	throw new Exception("Error generating UUID.", e);
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
		if (lUUIDOk == false) {
			throw new Exception("Error generating UUID: insert failed for idspace (" + pDefaultIdSpace + ").");
		}
		return lEntityUUID;
	}
	
	/**
	 * Saves each of the EntityUUIDs; an exception is thrown on a conflict.
	 * Both of these must be true: 
	 * 1. EntityUUID must not be linked to conflicting entity.
	 * 		(same idspace/uuid to different entity) 
	 * 2. Entity must not have an existing UUID already for this idspace. 
	 * 		(same entity but different uuid)
	 * @param conn
	 * @param pEntityUUIDs
	 * @throws Exception
	 */
	public void save(DBconnection conn, EntityUUID[] pEntityUUIDs) throws Exception {
		if (pEntityUUIDs != null) {
			// for each of the uuid's
			Iterator lUUIDIter = Arrays.asList(pEntityUUIDs).iterator();
			while (lUUIDIter.hasNext()) {
				EntityUUID uuid = (EntityUUID) lUUIDIter.next();
				save(conn, uuid);
			}
		}
	}

	/**
	 * Saves the EntityUUID; an exception is thrown on a conflict.
	 * Both of these must be true: 
	 * 1. EntityUUID must not be linked to conflicting entity.
	 * 		(same idspace/uuid to different entity) 
	 * 2. Entity must not have an existing UUID already for this idspace. 
	 * 		(same entity but different uuid)
	 * @param conn
	 * @param pEntityUUID
	 * @throws Exception
	 */
	public void save(DBconnection conn, EntityUUID pEntityUUID) throws Exception {
		DBcursorEx cursor = null;
		EntityUUID lLoadedUUID = null;
        boolean isKeyNew = false;
        boolean isIdSpaceNew = false;
        try {
        	// check This UUID doesn't exist  
        	lLoadedUUID = null;
        	try {
		        // Any exception from the lookup, not only a missing row, is treated as "no row for
		        // this id space/uuid pair".
		        lLoadedUUID = load(conn, pEntityUUID.getIdSpace(), pEntityUUID.getUUID());
        	} catch (Exception e) {
        		// do nothing, doesn't exist
        	}
	        // A matching row that already points at this same entity is accepted and only skips
	        // the insert.
	        if (lLoadedUUID == null) {
	            // doesn't exist, so we should insert
	            isKeyNew = true;
	        } else {
	            // does exist, so check that it is not pointing to the wrong entity
	            if (lLoadedUUID.getEntityTypeID() != pEntityUUID.getEntityTypeID() ||
	                lLoadedUUID.getEntityID() != pEntityUUID.getEntityID()) {
	                throw new Exception("Another entity is using this idspace/uuid pair (" + pEntityUUID.toString() + ")");
	            }
	        }
	        
	        // see if this id space has already been used by another uuid for this entity
        	lLoadedUUID = null;
        	try {
        		// This lookup also swallows every exception and treats it as "this entity has no
        		// UUID in this id space".
        		lLoadedUUID = get(conn, pEntityUUID.getEntityTypeID(), pEntityUUID.getEntityID(), pEntityUUID.getIdSpace());
        	} catch (Exception e) {
        		// do nothing, doesn't exist
        	}
	        if (lLoadedUUID == null) {
	            isIdSpaceNew = true;
	        } else {
		            // if this entity has an existing UUID in the same id space, throw exception.
		            if (lLoadedUUID.getUUID().equalsIgnoreCase(pEntityUUID.getUUID()) == false) {
		                throw new Exception("Another UUID has already been specified for this idspace (" + pEntityUUID.getIdSpace() + ")");
		            }
	        }
        	
	        // Only when both lookups found nothing is a row inserted; re-saving an identical UUID
	        // therefore writes nothing and does not throw.
	        if (isKeyNew && isIdSpaceNew) {
	        	cursor = conn.getCursor();
				StringBuffer sql = new StringBuffer();
				sql.append("insert into entityuuid (namespace, uuid, entitytypeid, entityid) values (");
				sql.append(cursor.format(pEntityUUID.getIdSpace())).append(",");
				sql.append(cursor.format(pEntityUUID.getUUID())).append(",");
				sql.append(cursor.format(pEntityUUID.getEntityTypeID())).append(",");
				sql.append(cursor.format(pEntityUUID.getEntityID())).append(")");
				cursor.doSQL(sql.toString());
			}
		} catch (SQLException sqle) {
			throw sqle;
        } catch (Exception e) {
        	throw e;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
	}

	/**
	 * Finds the entity associated with the specified uuids.  If several rows
	 * match, the entity id of the last one fetched is returned; 0 if none match.
	 * @param pConn
	 * @param pUUIDs
	 * @return EntityID
	 * @throws Exception
	 */
	public long getEntityID(DBconnection pConn, EntityUUID[] pUUIDs) throws Exception {
		DBcursorEx lCursor = null;
		long lID = 0;
		try {
			List lSubs = new ArrayList();
			// An empty array skips the query and returns 0.
			if (pUUIDs.length > 0) {
				// Rows match on uuid alone, in any id space; for two UUIDs the text is "SELECT
				// entityid FROM entityuuid WHERE uuid = ? OR uuid = ? ".
				String lSql = "SELECT entityid FROM entityuuid WHERE ";
				for (int i = 0; i < pUUIDs.length; i++) {
					EntityUUID lUUID = pUUIDs[i];
					if (i > 0) {
						lSql += " OR ";
					}
					lSql += "uuid = ? ";
					lSubs.add(lUUID.getUUID());
				}
				lCursor = pConn.getNativeConnection().prepareCursor(lSql);
				if (lSubs.size() > 0) {
					for (int i = 0; i < lSubs.size(); i++) {
						// Values are bound as parameters, with indexes starting at 1.
						lCursor.setString(i + 1, (String) lSubs.get(i));
					}
				}
				boolean rc = lCursor.doSelect();
				while (rc && lCursor.fetch()) {
					// Each fetched row overwrites the previous one, so the last row wins.
					lID = lCursor.getLong("entityid");
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}			
		}
			
		return lID;
	}

    /**
     * This method will return a EntityUUID object if the associated UUID
     * can be found.  Otherwise, an Exception is thrown indicating the UUID
     * could not be found.
     * @param conn
     * @param pIdSpace
     * @param pUUID
     * @return EntityUUID
     * @throws Exception
     */
    public EntityUUID load(DBconnection conn, String pIdSpace, String pUUID) throws Exception {
        EntityUUID ret = null;
        
        DBcursorEx cursor = null;
        try {
            cursor = conn.getCursor();
            StringBuffer sql = new StringBuffer();
            sql.append("select entitytypeid, entityid from entityuuid where uuid=")
                .append(cursor.format(pUUID));
            // Null and "" both select rows whose namespace is null.
            if (pIdSpace != null && !pIdSpace.equals("")) {
                sql.append(" and namespace=").append(cursor.format(pIdSpace));
            } else {
                sql.append(" and namespace is null");
            }
            // No matching row throws rather than returning null, so callers get either an object
            // or an exception.
            if (!cursor.selectOne(sql.toString())) {
                throw new Exception("Entity does not exist where UUID='" + pUUID + 
                                     "' for idspace='" + pIdSpace + "'.  sql=[" + sql.toString() + "]");
            }
            
            ret = new EntityUUID();
            // The id space is copied from the argument, so "" comes back as "" even though the
            // row's namespace is null.
            ret.setIdSpace(pIdSpace);
            ret.setUUID(pUUID);
            ret.setEntityTypeID(cursor.getLong("entitytypeid"));
            ret.setEntityID(cursor.getLong("entityid"));
        } catch (SQLException sqle) {
            throw sqle;
        } catch (Exception e) {
            throw new Exception("Error loading entity UUID.", e);
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }        
        return ret;
    }

    /**
     * This method will return a collection of EntityUUID objects if the associated UUIDs 
     * associated with an entity can be found.  @param pEntityTypeID must specify a 
     * valid entity type.  If the select fails, an exception 
     * will be thrown. Otherwise an array of EntityUUID objects is returned.
     * 
     * @param conn
     * @param pEntityTypeID
     * @param pEntityID
     * @return EntityUUID[]
     * @throws Exception
     */
    public EntityUUID[] get(DBconnection conn, long pEntityTypeID, long pEntityID) throws Exception {
        List ret = new ArrayList();
        
        DBcursorEx cursor = null;
        try {
            cursor = conn.getCursor();
            StringBuffer sql = new StringBuffer();
            
            sql.append("select namespace, uuid")
            	.append(" from entityuuid where entitytypeid=").append(cursor.format(pEntityTypeID))
            	.append(" and entityid=").append(cursor.format(pEntityID));
            boolean rc = cursor.doSelect(sql.toString());
            // A false result from doSelect throws; a successful select with no rows returns an
            // empty array.
            if (!rc) {
                throw new Exception("UUID does not exist where entity-type='" + pEntityTypeID + 
                "' and entity='" + pEntityID + "'");
            }
            while (rc && cursor.fetch()) {
                EntityUUID lEntityUUID = new EntityUUID();
                lEntityUUID.setIdSpace(cursor.getString("namespace"));
                lEntityUUID.setUUID(cursor.getString("uuid"));
                lEntityUUID.setEntityTypeID(pEntityTypeID);
                lEntityUUID.setEntityID(pEntityID);
                
                ret.add(lEntityUUID);
            }
        } catch (SQLException sqle) {
            throw sqle;
        } catch (Exception e) {
            throw new Exception("Error loading entity UUID.", e);
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }        
        return (EntityUUID[]) ret.toArray(new EntityUUID[ret.size()]);
    }

    /**
     * This method will return a EntityUUID object if the associated UUID
     * can be found.  @param pEntityTypeID must specify a valid entity type. If an entity is
     * not found, an exception will be thrown.
     * 
     * @param conn
     * @param pEntityTypeID
     * @param pEntityID
     * @param pIdSpace
     * @return EntityUUID
     * @throws Exception
     */
    public EntityUUID get(DBconnection conn, long pEntityTypeID, long pEntityID, String pIdSpace) throws Exception {
        EntityUUID lEntityUUID = new EntityUUID();
        
        DBcursorEx cursor = null;
        try {
            cursor = conn.getCursor();
            StringBuffer sql = new StringBuffer();
            
            sql.append("select uuid")
            	.append(" from entityuuid where entitytypeid=").append(cursor.format(pEntityTypeID))
            	.append(" and entityid=").append(cursor.format(pEntityID));
            // Same id space rule as load: null and "" both mean namespace is null.
            if (pIdSpace != null && !pIdSpace.equals("")) {
                sql.append(" and namespace=").append(cursor.format(pIdSpace));
            } else {
                sql.append(" and namespace is null");
            }
            boolean rc = cursor.selectOne(sql.toString());
            if (!rc) {
                throw new Exception("UUID does not exist in idspace '" + pIdSpace + "' where entity-type='" + pEntityTypeID + 
                "' and entity='" + pEntityID + "'");
            }
            
            // The id space is the argument as passed, not read back from the row.
            lEntityUUID.setIdSpace(pIdSpace);
            lEntityUUID.setUUID(cursor.getString("uuid"));
            lEntityUUID.setEntityTypeID(pEntityTypeID);
            lEntityUUID.setEntityID(pEntityID);
        } catch (SQLException sqle) {
            throw sqle;
        } catch (Exception e) {
            throw new Exception("Error loading entity UUID.", e);
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }        
        return lEntityUUID;
    }

	public int deleteEntityUUIDs(DBconnection conn, long pEntityTypeID, long pEntityID) 
		throws SQLException {
		int rc = 0;
        DBcursorEx cursor = null;
        try {
            cursor = conn.getCursor();
            StringBuffer sql = new StringBuffer();
            // The ids are appended as plain numbers without cursor.format.
            sql.append("delete from entityuuid where entitytypeid=").append(pEntityTypeID).append(" and entityid=").append(pEntityID);
            // Returns whatever doSQL reports for the delete.
            rc = cursor.doSQL(sql.toString());
        } catch (SQLException sqle) {
            throw sqle;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
        return rc;
	}

    /**
     * get never returns null when it succeeds, so this is true exactly when get does not throw;
     * any exception, including a database error, yields false.
     */
    public boolean uuidExists(DBconnection conn, long pEntityTypeID, long pEntityID, String pIdSpace) {
        boolean lRet = false;
        EntityUUID lExistingUUID = null;
        try {
            lExistingUUID = get(conn, pEntityTypeID, pEntityID, pIdSpace);
            if (lExistingUUID != null) {
                lRet = true;
            }
        } catch (Exception e) {
            // not found
        }
        return lRet;
    }
    
	/**
	 * Returns true if the UUID object is not null and its UUID is not null and not 0 length
	 * @param uuid
	 * @return isValid
	 */
	private boolean isValid(EntityUUID uuid) {
		// checkValid returns "" when valid, so null or empty both mean valid here.
		String errMsg = checkValid(uuid);
		if (errMsg == null || errMsg.length() == 0) {
			return true;
		} else {
			return false;
		}
	}	

	/**
	 * If not valid, returns the reason, if valid an empty string "" is returned. 
	 * @param uuid
	 * @return reason not valid or empty string "" if valid
	 */
	private String checkValid(EntityUUID uuid) {
		// Only null and the UUID string are checked; the id space is not.
		String lRet = "";
		if (uuid == null) {
			return "Object is null. ";
		}
		// if UUID is null or zero-length, set return
		if (uuid.getUUID() == null || uuid.getUUID().length() == 0) {
			lRet += "UUID is empty or null. ";
		}
		return lRet;
	}
	
}
