/*
 * Saves and loads EntityAuditInfo rows in the GENAUDITLOG table through one shared instance. save
 * inserts or updates a row depending on whether its ID already exists. get loads one row by ID, or
 * the highest-ID row that matches entity, ID and action type, and getAll returns every matching
 * row. The caller owns the DBconnection passed in, and each method opens and cleans up its own
 * cursor. getNextID alone opens and closes its own connection. Errors are printed and never
 * rethrown.
 */
package com.renrevik.geneva.audit;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.db.Record;
import com.renrevik.db.schema.TableDef;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * AuditInfoFactory is used to save and retrieve EntityAuditInfo objects.
 * 
 */
public class AuditInfoFactory {
	/** the global instance */
	protected static AuditInfoFactory instance = new AuditInfoFactory();
	/**
	 * Names the table in all SQL and tabledef lookups; IDs are drawn from the separate "AUDITLOG"
	 * key.
	 */
	protected static final String AUDITLOG_TABLE = "GENAUDITLOG";
	/**
	 * protected constructor. Use AuditInfoFactory.getInstance() to obtain
	 * the AuditInfoFactory instance
	 */
	protected AuditInfoFactory() {
	}

	/**
	 * Get the global AuditInfoFactory instance
	 * 
	 * @return the AuditInfoFactory instance
	 */
	public static AuditInfoFactory getInstance() {
		return instance;
	}


	/**
	 * Draws the next "AUDITLOG" ID on a private connection named after this class and cleans it up
	 * in finally. On any exception it returns 0, which save later treats as an entry with no ID
	 * yet.
	 */
	public long getNextID() {
		DBconnection conn = null;
		long id = 0;
		try {
			// create connection
			conn = new DBconnection(this.getClass().getName());
			id = conn.getNextID("AUDITLOG");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.cleanup();
		}
		return id;
	}

	/**
	 * Copies eai's fields onto a new record, wrapping long IDs in BigDecimal, then counts rows
	 * with eai's ID to choose insert or update. Returns the same eai, possibly with a newly set
	 * ID, or null if anything throws.
	 */
	public EntityAuditInfo save(DBconnection pConn, EntityAuditInfo eai) {
		DBcursorEx cursor = null;
		boolean newrecord = false;
		try {
			// create cursor and tabledef
			cursor = pConn.getNewCursor();
			TableDef tabledef = pConn.getTabledef(AUDITLOG_TABLE);
			Record rec = tabledef.getNewRecord();

			rec.setValue("PerformedByEntity", eai.getPerformedByEntity());
			rec.setValue("PerformedByID", new BigDecimal(eai.getPerformedByID()));
			rec.setValue("PerformedOnEntity", eai.getPerformedOnEntity());
			rec.setValue("PerformedOnID", new BigDecimal(eai.getPerformedOnID()));
			rec.setValue("ActionType", eai.getActionType());
			rec.setValue("ActionData", eai.getActionData());
			// With no date, the ActionDate column is left unset on the record.
			if (eai.getActionDate() != null)
				rec.setValue("ActionDate", eai.getActionDate());
			long id = eai.getId();
			// check if record exists in db already
			String sql = "select count(*) from " + AUDITLOG_TABLE + " where id=" + cursor.format(id);
			// If selectOne fails, newrecord stays false and the update path runs. For example, ID
			// 42 with a count of 0 is inserted, and with a count of 1 it is updated.
			if (cursor.selectOne(sql)) {
				if (cursor.getInt(1) == 0) {
					newrecord = true;
				}
			}
			// doesn't exist; it is a new record.
			if (newrecord) {
				// An ID of 0, as getNextID gives on failure or the no-arg constructor leaves, gets
				// a fresh ID before insert. It is set on eai so the caller sees it.
				if (id == 0) {
					eai.setId(pConn.getNextID("AUDITLOG")); // insert needs an ID
				}
				rec.setValue("ID", new BigDecimal(eai.getId()));
				sql = rec.getInsertStatement(cursor);
			} else {
				// the update finds its row by the ID
				rec.setValue("ID", new BigDecimal(id));
				sql = rec.getUpdateStatement(cursor);
			}
			cursor.doSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.cleanup();
		}
		return eai;
	}
	/**
	 * A missing row throws inside the try and is caught, so the caller gets an EntityAuditInfo
	 * with default fields (ID 0, nulls) rather than null.
	 */
	public EntityAuditInfo get(DBconnection pConn, long id) {
		DBcursorEx cursor = null;
		EntityAuditInfo eai = new EntityAuditInfo();
		Map values = null;
		try {
			// create cursor and tabledef
			cursor = pConn.getNewCursor();
			TableDef tabledef = pConn.getTabledef(AUDITLOG_TABLE);
			Record rec = tabledef.getNewRecord();

			String sql = rec.getSelectStatement();
			sql += " WHERE id=" + cursor.format(id);

			if (!cursor.selectOne(sql)) {
				throw new Exception("failed to load auditlog info for id " + id);
			}
			// Keys are upper-case column names. A null or non-BigDecimal ID column throws on the
			// casts below and returns eai partly filled.
			values = cursor.getFields();
			eai.setActionData((String)values.get("ACTIONDATA"));
			eai.setActionDate((Date)values.get("ACTIONDATE"));
			eai.setActionType((String)values.get("ACTIONTYPE"));
			eai.setId(((BigDecimal)values.get("ID")).longValue());
			eai.setPerformedByEntity((String)values.get("PERFORMEDBYENTITY"));
			eai.setPerformedByID(((BigDecimal)values.get("PERFORMEDBYID")).longValue());
			eai.setPerformedOnEntity((String)values.get("PERFORMEDONENTITY"));
			eai.setPerformedOnID(((BigDecimal)values.get("PERFORMEDONID")).longValue());

		} catch (Exception e) {
			e.printStackTrace();
			return eai;
		} finally {
			if (cursor != null)
				cursor.cleanup();
		}
		return eai;
	}
	   /**
	    * Applies three equality filters joined by AND and sorts by ID, highest first, building one
	    * new EntityAuditInfo per fetched row. If a row fails, the rows read so far are returned.
	    */
	   public List getAll(DBconnection pConn, String performedOnEntity, long performedOnID, String actionType) {
	        DBcursorEx cursor = null;
	        List eais = new ArrayList();
	        boolean rc = false;
	        try {
	            // create cursor and tabledef
	            cursor = pConn.getNewCursor();
	            TableDef tabledef = pConn.getTabledef(AUDITLOG_TABLE);
	            Record rec = tabledef.getNewRecord();
	            String sql = rec.getSelectStatement();
	            sql += " WHERE performedonentity=" + cursor.format(performedOnEntity);
	            sql += "   AND performedonid=" + cursor.format(performedOnID);
	            sql += "   AND actionType=" + cursor.format(actionType);
	            sql += " ORDER by ID DESC";
	            
	            rc = cursor.doSelect(sql);
	            
	            // Checking rc first means a failed select gives an empty list without fetching.
	            while (rc && cursor.fetch())
	            {
	                EntityAuditInfo eai = new EntityAuditInfo();	                
	                Map values = cursor.getFields();
	                eai.setActionData((String) values.get("ACTIONDATA"));
	                eai.setActionDate((Date) values.get("ACTIONDATE"));
	                eai.setActionType((String) values.get("ACTIONTYPE"));
	                eai.setId(((BigDecimal) values.get("ID")).longValue());
	                eai.setPerformedByEntity((String) values.get("PERFORMEDBYENTITY"));
	                eai.setPerformedByID(((BigDecimal) values.get("PERFORMEDBYID")).longValue());
	                eai.setPerformedOnEntity((String) values.get("PERFORMEDONENTITY"));
	                eai.setPerformedOnID(((BigDecimal) values.get("PERFORMEDONID")).longValue());
	                eais.add(eai);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            return eais;
	        } finally {
	            if (cursor != null)
	                cursor.cleanup();
	        }
	        return eais;
	    }

	/**
	 * Uses the same filter and order as getAll, but selectOne keeps only the first row, the one
	 * with the highest ID. No match gives a default-filled result, as in get by ID.
	 */
	public EntityAuditInfo get(DBconnection pConn, String performedOnEntity, long performedOnID, String actionType) {
		DBcursorEx cursor = null;
		EntityAuditInfo eai = new EntityAuditInfo();
		Map values = null;
		try {
			// create cursor and tabledef
			cursor = pConn.getNewCursor();
			TableDef tabledef = pConn.getTabledef(AUDITLOG_TABLE);
			Record rec = tabledef.getNewRecord();
			String sql = rec.getSelectStatement();
			sql += " WHERE performedonentity=" + cursor.format(performedOnEntity);
			sql += "   AND performedonid=" + cursor.format(performedOnID);
			sql += "   AND actionType=" + cursor.format(actionType);
			sql += " ORDER by ID DESC";
			if (!cursor.selectOne(sql)) {
				throw new Exception("failed to load auditlog info for " + performedOnEntity + " - " +
									performedOnID + " ( " + actionType + ")");
			}
			values = cursor.getFields();
			eai.setActionData((String)values.get("ACTIONDATA"));
			eai.setActionDate((Date)values.get("ACTIONDATE"));
			eai.setActionType((String)values.get("ACTIONTYPE"));
			eai.setId(((BigDecimal)values.get("ID")).longValue());
			eai.setPerformedByEntity((String)values.get("PERFORMEDBYENTITY"));
			eai.setPerformedByID(((BigDecimal)values.get("PERFORMEDBYID")).longValue());
			eai.setPerformedOnEntity((String)values.get("PERFORMEDONENTITY"));
			eai.setPerformedOnID(((BigDecimal)values.get("PERFORMEDONID")).longValue());

		} catch (Exception e) {
			e.printStackTrace();
			return eai;
		} finally {
			if (cursor != null)
				cursor.cleanup();
		}
		return eai;
	}
	/**
	 * for testing only
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		DBconnection lConn = null;
		try {
			lConn = new DBconnection();
			EntityAuditInfo eai = null;
			// Loads the CREATE entry for "BaseEntity" with ID 0 and prints its ID, action type and
			// date.
			eai = AuditInfoFactory.getInstance().get(lConn, "BaseEntity", 0, "CREATE");
			System.out.println(eai.getId());
			System.out.println(eai.getActionType());
			System.out.println(eai.getActionDate());
		} catch (Exception e) {
				e.printStackTrace();
		} finally {
			if (lConn != null) {
				lConn.cleanup();
			}
		}
	}

}
