/*
 * Persists audit records and their messages to SQL tables and reads them back, choosing between a
 * default pair of tables and a separate pair for the impexpjob entity type through sTableMapping
 * and getTableName. Each public save, load or delete that takes no DBconnection opens its own
 * connection and delegates to the overload that takes one, so callers already holding a connection
 * can group several calls in one transaction of their own. A bean with ID 0 is inserted, receiving
 * a new ID and the creation date set by the database; any other ID updates the stored row. Query
 * maps become WHERE text through createWhere, with field names and order-by text checked against
 * patterns and values rendered by the cursor's format.
 */
package com.renrevik.enterprise.audit.entity;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.audit.AuditException;
import com.renrevik.log4j.Category;
import com.renrevik.util.HashMapList;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Singleton holding no per-instance state; every table name and mapping is static, so the single
 * instance only groups the methods.
 */
public class AuditFactory {
    //Singleton mechanism
    private static AuditFactory sInstance = null;
    private static Category sLog =
        Category.getInstance(AuditFactory.class);

    /**
     * Base names of the default audit and message tables; they also form the table-type half of
     * each sTableMapping key and are the names passed to getNextID.
     */
    private static final String TABLE_NAME_AUDIT    = "ENTAUDIT";
    private static final String TABLE_NAME_AUDITMSG = "ENTAUDITMSG";
    /**
     * Entity type used to build the fallback key when a type has no tables of its own.
     */
    private static final String ENTITY_TYPE_DEFAULT = "";

    //entity type with its own audit tables
    private static final    String
    TYPE_IMPEXPJOB       = "impexpjob";

    public static final String AUDIT_FORMAT_XML = "xml";
    public static final String AUDIT_FORMAT_CSV = "csv";
    public static final String AUDIT_FORMAT_PLAINTEXT = "plaintext";

    /**
     * Maps a key from calculateTableHash to a physical table name; filled by the static block with
     * four entries and read by getTableName. It is public and mutable, so entries added elsewhere
     * change which table a type uses.
     */
    public static final HashMap sTableMapping = new HashMap();

    /**
     * Accepts one identifier of letters, digits, underscores and dots that starts with a letter or
     * underscore, with optional surrounding spaces; createWhere refuses any query key that does
     * not match, since keys are placed into the SQL unquoted.
     */
    private static final Pattern COLUMN_NAME_PATTERN =
        Pattern.compile("\\s*[A-Za-z_][A-Za-z0-9_.]*\\s*");
    /**
     * Accepts a comma list of such identifiers, each optionally followed by ASC or DESC in any
     * case; for example "createddate desc, id" matches, while text with a semicolon, quote or
     * parenthesis does not.
     */
    private static final Pattern ORDER_BY_PATTERN =
        Pattern.compile("\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?\\s*"
            + "(,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?\\s*)*");

    static {
        // Both default tables are registered under the default entity type, which is the key
        // getTableName falls back to.
        sTableMapping.put(calculateTableHash(TABLE_NAME_AUDIT, ENTITY_TYPE_DEFAULT), TABLE_NAME_AUDIT);
        sTableMapping.put(calculateTableHash(TABLE_NAME_AUDITMSG, ENTITY_TYPE_DEFAULT), TABLE_NAME_AUDITMSG);

        // The impexpjob type gets its own tables named base plus underscore plus type: key
        // ENTAUDIT_IMPEXPJOB maps to ENTAUDIT_impexpjob, the key uppercased while the stored name
        // keeps the type's lower case.
        sTableMapping.put(calculateTableHash(TABLE_NAME_AUDIT, TYPE_IMPEXPJOB), TABLE_NAME_AUDIT+"_"+TYPE_IMPEXPJOB);
        sTableMapping.put(calculateTableHash(TABLE_NAME_AUDITMSG, TYPE_IMPEXPJOB), TABLE_NAME_AUDITMSG+"_"+TYPE_IMPEXPJOB);

    }

    private AuditFactory() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized AuditFactory getInstance() {
        if (sInstance == null) {
            sInstance = new AuditFactory();
        }

        return sInstance;
    }

    /**
     * Saves an audit and one of its messages on the caller's connection without committing; the
     * audit goes first so a newly inserted audit has its ID before that ID is copied into the
     * message's audit ID.
     */
    public void save(DBconnection pConn, AuditBean pAudit, AuditMsgBean pMsg)
         throws SQLException {
        try {
            save(pConn, pAudit);
            pMsg.setAuditID(pAudit.getID());
            save(pConn, pMsg);
        } catch (SQLException sqle) {
            sLog.error(sqle);
            throw sqle;
        } catch (Exception e) {
            // Other failures, such as a null bean, are logged and wrapped in AuditException.
            sLog.error(e);
            throw new AuditException(e);
        }
    }

    /**
     * Runs the three-argument save in its own transaction on a new connection: commit on success,
     * rollback on SQLException, cleanup whenever a connection was opened. Only SQLException
     * triggers the rollback; an AuditException from the inner save goes straight to the finally
     * block.
     */
    public void save(AuditBean pAudit, AuditMsgBean pMsg)
        throws SQLException {
        DBconnection lConn = null;

        try {
            lConn = new DBconnection("AuditFactory.saveAuditMsg");
            lConn.getNativeConnection().beginTransaction();
            save(lConn, pAudit, pMsg);
            lConn.getNativeConnection().commit();
        }
        catch (SQLException e) {
            try {
                if (lConn != null) {
                    lConn.getNativeConnection().rollback();
                }
            }
            catch (SQLException ei) {
                sLog.error(ei);
                // If the rollback itself fails, its exception is thrown and the first one is never
                // logged.
                throw ei;
            }
            sLog.error(e);
            throw e;
        }
        finally {
            if (lConn != null) {
                lConn.cleanup();
            }
        }
    }

    /**
     * Same transaction wrapper as above, for an audit saved without a message.
     */
    public void save(AuditBean pAudit)
        throws SQLException {
        DBconnection lConn = null;

        try {
            lConn = new DBconnection("AuditFactory.saveAuditMsg");
            lConn.getNativeConnection().beginTransaction();
            save(lConn, pAudit);
            lConn.getNativeConnection().commit();
        }
        catch (SQLException e) {
            try {
                if (lConn != null) {
                    lConn.getNativeConnection().rollback();
                }
            }
            catch (SQLException ei) {
                sLog.error(ei);
                throw ei;
            }
            sLog.error(e);
            throw e;
        }
        finally {
            if (lConn != null) {
                lConn.cleanup();
            }
        }
    }

    /**
     * ID 0 marks a bean never stored; auditInsert then assigns a real ID, so saving the same bean
     * twice inserts once and updates the second time.
     */
    public void save(DBconnection pConn, AuditBean pAudit)
        throws SQLException {
        if (pAudit.getID() == 0) {
            auditInsert(pConn, pAudit);
        }
        else {
            auditUpdate(pConn, pAudit);
        }

    }

    /**
     * update an existing audit row with the attributes of the passed in AuditBean
     */
    private void auditUpdate(DBconnection pConn, AuditBean pAudit)
        throws SQLException {
        StringBuffer lSql = new StringBuffer();
        boolean lRC = false;
        DBcursorEx lCursor = null;

        try {
            lCursor = pConn.getNewCursor("AuditFactory.auditInsert");

            // The table is chosen from the bean's current entity type, and every value is rendered
            // into the SQL text by lCursor.format.
            lSql.append("update "+getTableName(TABLE_NAME_AUDIT, pAudit.getEntityType())
              + " set ENTITYTYPE="+lCursor.format(pAudit.getEntityType()) + "");
            lSql.append(", ENTITYID="+lCursor.format(pAudit.getEntityID()) + "");
            lSql.append(", STATUS="+lCursor.format(pAudit.getStatus()) + "");
            // CREATEDDATE and CREATEDBYID are left as stored; only these four columns change for
            // the row with the bean's ID.
            lSql.append(", DESCRIPTION="+lCursor.format(pAudit.getDesc()) + " where ID="+lCursor.format(pAudit.getID()));

            lCursor.doSQL(lSql.toString());
        } catch (SQLException ex) {
            sLog.error(ex);
            throw ex;
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }

    }

    /**
     * insert a new audit row; sets the ID and the createddate on the passed in AuditBean
     */
    private void auditInsert(DBconnection pConn, AuditBean pAudit)
        throws SQLException {
        StringBuffer lSql = new StringBuffer();
        boolean lRC = false;
        DBcursorEx lCursor = null;

        try {
            // Looked up once so the same table name serves both the insert and the read-back
            // select.
            String lAuditTableName = getTableName(TABLE_NAME_AUDIT, pAudit.getEntityType());
            lCursor = pConn.getNewCursor("AuditFactory.auditInsert");
            // The ID is drawn from the ENTAUDIT name whichever table the row goes to, and is set
            // on the bean before the insert runs, so the bean keeps it even if the insert fails.
            pAudit.setID(pConn.getNextID(TABLE_NAME_AUDIT));
            lSql.append("insert into "+lAuditTableName
                +" (ID, ENTITYTYPE, ENTITYID, STATUS, DESCRIPTION, CREATEDDATE, CREATEDBYID) values (");
            lSql.append(lCursor.format(pAudit.getID())+", ");
            lSql.append(lCursor.format(pAudit.getEntityType())+", ");
            lSql.append(lCursor.format(pAudit.getEntityID())+", ");
            lSql.append(lCursor.format(pAudit.getStatus())+", ");
            lSql.append(lCursor.format(pAudit.getDesc())+", ");
            // The creation time comes from the database through the JDBC escape function, not from
            // the client, which is why it is read back below.
            lSql.append("{fn now()}, ");
            lSql.append(lCursor.format(pAudit.getCreatedBy())+"");
            lSql.append(")");
            lCursor.doSQL(lSql.toString());

            // Selects the row just inserted by its new ID to copy the database's CREATEDDATE onto
            // the bean; if no row is fetched the date stays unchanged.
            lSql = new StringBuffer("select CREATEDDATE, ID from "
               +lAuditTableName+" where ID="
               + pAudit.getID() );

            lRC = lCursor.doSelect(lSql.toString());
            if (lRC && lCursor.fetch()) {
                pAudit.setCreatedDate(lCursor.getDate("CREATEDDATE"));
            }
        } catch (SQLException ex) {
            sLog.error(ex);
            throw ex;
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }
    }

    public void save(DBconnection pConn, AuditMsgBean pAuditMsg)
        throws SQLException {
        // Same rule as for audits: ID 0 inserts, anything else updates.
        if (pAuditMsg.getID() == 0) {
            msgInsert(pConn, pAuditMsg);
        }
        else {
            msgUpdate(pConn, pAuditMsg);
        }

    }

    private void msgUpdate(DBconnection pConn, AuditMsgBean pAuditMsg)
        throws SQLException {
        StringBuffer lSql = new StringBuffer();
        boolean lRC = false;
        DBcursorEx lCursor = null;

        try {
            lCursor = pConn.getNewCursor("AuditFactory.auditInsert");

            // Summaries longer than 256 characters keep only their first 256, so a 300-character
            // summary loses its last 44; the message text is written in full.
            String lTrimSummary = pAuditMsg.getSummary();
            //truncate summary to 256 characters
            if (lTrimSummary != null && lTrimSummary.length() > 256) {
                lTrimSummary = lTrimSummary.substring(0,256);
            }
            String lTrimMsg = pAuditMsg.getMessage();

            // Only TYPE, SEVERITY, SUMMARY and MESSAGE change; AUDITID, the creation columns and
            // the summary ID and arguments keep their stored values.
            lSql.append("update "+getTableName(TABLE_NAME_AUDITMSG, pAuditMsg._getEntityType())
                + " set ");
            lSql.append("  TYPE="    + lCursor.format(pAuditMsg.getType()));
            lSql.append(", SEVERITY="+lCursor.format(pAuditMsg.getSeverity()));
            lSql.append(", SUMMARY="+lCursor.format(lTrimSummary));
            lSql.append(", MESSAGE="+lCursor.format(lTrimMsg) +" where ID="+lCursor.format(pAuditMsg.getID())+"");

            lCursor.doSQL(lSql.toString());
        } catch (SQLException ex) {
            sLog.error(ex);
            throw ex;
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }

    }

    private void msgInsert(DBconnection pConn, AuditMsgBean pAuditMsg)
        throws SQLException {
        String lSql = null;
        boolean lRC = false;
        DBcursorEx lCursor = null;

        try {
            // The message table follows the entity type stored on the message bean, not on its
            // audit, so that value decides which table load later reads it from.
            String lTableName = getTableName(TABLE_NAME_AUDITMSG, pAuditMsg._getEntityType());
            // As with audits, the ID comes from the base message table name and is stored on the
            // bean before the insert runs.
            pAuditMsg.setID(pConn.getNextID(TABLE_NAME_AUDITMSG));

            // Nine placeholders, bound below in column order; CREATEDDATE is filled by the
            // database's now() and takes no parameter.
            lSql = "insert into "+lTableName+" (ID, AUDITID, TYPE, SEVERITY, SUMMARY, MESSAGE, " +
                   "CREATEDDATE, CREATEDBYID, SUMMARYID, SUMMARYARGS) values (?, ?, ?, ?, ?, ?, {fn now()}, ?, ?, ?)";

            // A prepared cursor from the native connection, so summary and message text are bound
            // as parameters rather than formatted into the SQL.
            lCursor = pConn.getNativeConnection().prepareCursor(lSql);

            String lTrimSummary = pAuditMsg.getSummary();
            //truncate summary to 256 characters
            if (lTrimSummary != null && lTrimSummary.length() > 256) {
                lTrimSummary = lTrimSummary.substring(0,256);
            }
            String lTrimMsg = pAuditMsg.getMessage();

            lCursor.setLong(1, pAuditMsg.getID());
            lCursor.setLong(2, pAuditMsg.getAuditID());
            lCursor.setInt(3, pAuditMsg.getType());
            lCursor.setInt(4, pAuditMsg.getSeverity());
            lCursor.setString(5, lTrimSummary);
            lCursor.setString(6, lTrimMsg);
            lCursor.setLong(7, pAuditMsg.getCreatedBy());
            lCursor.setInt(8, pAuditMsg.getSummaryID());

            // Summary arguments are joined into one column with a fixed delimiter string:
            // {"a","b"} is stored as a, the delimiter, then b, and an empty array stores an empty
            // string. getSummaryArgs must not return null here, since its length is read.
            StringBuffer lDelimitedArgs = new StringBuffer();
            String[] lArgs = pAuditMsg.getSummaryArgs();
            for (int i = 0; i < lArgs.length; i++) {
                if (i > 0) {
                    lDelimitedArgs.append("beagle-likely-unique-delimiter");
                }

                lDelimitedArgs.append(lArgs[i]);
            }

            lCursor.setString(9, lDelimitedArgs.toString());
            lCursor.doSQL();

            // The prepared cursor is released and a plain one opened for the read-back select of
            // the database-set CREATEDDATE; the finally block cleans up whichever cursor is
            // current.
            lCursor.cleanup();
            lCursor = pConn.getNewCursor("AuditFactory.msgInsert");

            lSql = "select CREATEDDATE, ID from "+lTableName+" where ID="+ pAuditMsg.getID();
            lRC = lCursor.doSelect(lSql.toString());
            if (lRC && lCursor.fetch()) {
                pAuditMsg.setCreatedDate(lCursor.getDate("CREATEDDATE"));
            }
        } catch (SQLException ex) {
            sLog.error(ex);
            throw ex;
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }
    }

    /**
     * Stand-alone transaction wrapper for saving a single message on its own connection.
     */
    public void save(AuditMsgBean pAuditMsg)
        throws SQLException {
        DBconnection lConn = null;

        try {
            lConn = new DBconnection("AuditFactory.saveAuditMsg");
            lConn.getNativeConnection().beginTransaction();
            save(lConn, pAuditMsg);
            lConn.getNativeConnection().commit();
        }
        catch (SQLException e) {
            try {
                if (lConn != null) {
                    lConn.getNativeConnection().rollback();
                }
            }
            catch (SQLException ei) {
                sLog.error(ei);
                throw ei;
            }
            sLog.error(e);
            throw e;
        }
        finally {
            if (lConn != null) {
                lConn.cleanup();
            }
        }
    }

    public AuditBean load(long pID) {
        return null;    //Do nothing
    }

    /**
     * Lists the audits of one entity type that match pQuery on a new connection, reading at
     * READ_UNCOMMITTED so rows other transactions have written but not committed are visible.
     */
    public List load(String pEntityType, HashMapList pQuery)
        throws SQLException {
        DBconnection lConn = null;
        List lRet = null;
        // -99 marks that the isolation level was never read, telling the finally block not to
        // restore it.
        int lTransactionIsolation = -99;

        try {
            lConn = new DBconnection("AuditFactory.load");
            // The current level is read from the underlying JDBC connection before it is changed,
            // so it can be put back before cleanup.
            lTransactionIsolation = lConn.getNativeConnection().getConnection().getTransactionIsolation();
            lConn.getNativeConnection().setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            lConn.getNativeConnection().beginTransaction();
            lRet = load(lConn, pEntityType, pQuery);
        }
        catch (SQLException e) {
            sLog.error(e);
            throw e;
        }
        finally {
            // The commit only ends the read transaction; it and the isolation restore each swallow
            // their own exceptions so cleanup still runs and an exception from the query is not
            // replaced. If the connection was never created, the commit fails on null and that is
            // swallowed too.
            try {
                lConn.getNativeConnection().commit();
            } catch (Exception e2) { }
            try {
                if (lTransactionIsolation != -99) {
                    lConn.getNativeConnection().getConnection().setTransactionIsolation(lTransactionIsolation);
                }
            } catch (Exception e2) { }
            if (lConn != null) {
                lConn.cleanup();
            }
        }

        return lRet;
    }

    /**
     * Selects from the audit table for pEntityType and turns each row into a new AuditBean; the
     * list is empty, not null, when nothing matches.
     */
    public List load(DBconnection pConn, String pEntityType, HashMapList pQuery)
        throws SQLException {
        StringBuffer lSql = new StringBuffer();
        boolean lRC = false;
        DBcursorEx lCursor = null;
        List lRet = new ArrayList();
        AuditBean lBean = null;

        try {
            lCursor = pConn.getNewCursor("AuditFactory.load");
            lSql.append("select createdbyid, createddate, description, entityid, entitytype, id, status from "
              +getTableName(TABLE_NAME_AUDIT, pEntityType)+" where ");
            // createWhere returns null only for a null query; otherwise its text already ends with
            // the entity type condition.
            String lWhere = createWhere(lCursor, pEntityType, pQuery);
            if (lWhere != null) {
                lSql.append(lWhere);
                lRC = lCursor.doSelect(lSql.toString());
            } else {
                // Without a query the entity type alone filters the rows, bound as a parameter.
                lSql.append("entitytype=?");
                lCursor.setSqlstmt(lSql.toString());
                lCursor.setString(1, pEntityType);
                lRC = lCursor.doSelect();
            }
            while (lRC && lCursor.fetch()) {
                lBean = new AuditBean();
                lBean.setCreatedBy(lCursor.getLong("CREATEDBYID"));
                lBean.setCreatedDate(lCursor.getDate("CREATEDDATE"));
                lBean.setDesc(lCursor.getString("DESCRIPTION"));
                lBean.setEntityID(lCursor.getLong("ENTITYID"));
                lBean.setEntityType(lCursor.getString("ENTITYTYPE"));
                lBean.setID(lCursor.getLong("ID"));
                lBean.setStatus(lCursor.getInt("STATUS"));
                lRet.add(lBean);
            }

        } catch (SQLException ex) {
            sLog.error(ex);
            throw ex;
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }

        return lRet;
    }

    /**
     * Turns pQuery into WHERE text: values of one key are ORed inside parentheses, separate keys
     * are ANDed, and the entity type condition comes last. For example {status: [0, 1], entityid:
     * [42]} gives (status=… OR status=…) AND (entityid=…) AND entitytype=…, each … being a value
     * rendered by the cursor's format, with keys in the map's iteration order.
     */
    private String createWhere(DBcursorEx pCursor, String pEntityType, HashMapList pQuery) {
        Iterator lIter = null;
        String lFieldName = null;
        List lFieldValues = null;
        StringBuffer lRet = new StringBuffer();

        if (pQuery == null) {
            return null;
        }


       //Add query fields based on query input
       lIter = pQuery.keySet().iterator();
       while (lIter.hasNext()) {
           lFieldName = (String) lIter.next();
           // Each key must map to a List; any other value type fails the cast with
           // ClassCastException.
           lFieldValues = (List) pQuery.get(lFieldName);
           // Key names go into the SQL unformatted, so each must match COLUMN_NAME_PATTERN; a null
           // or non-matching key throws IllegalArgumentException before any SQL runs.
           if (lFieldName == null || !COLUMN_NAME_PATTERN.matcher(lFieldName).matches()) {
               throw new IllegalArgumentException("Invalid query field name: " + lFieldName);
           }
           //values of one field are ORed together; different fields are ANDed
           StringBuffer lFieldStr = new StringBuffer("(");
           for (int i = 0; i < lFieldValues.size(); i++) {
               lFieldStr.append((lFieldName + "=" + pCursor.format(lFieldValues.get(i))));
               if ((i + 1) < lFieldValues.size()) {
                   lFieldStr.append(" OR ");
               }
           }

           lFieldStr.append(")");
           lRet.append(lFieldStr.toString());
           // This AND goes only between keys; the one before the entity type condition is added
           // separately below.
           if (lIter.hasNext()) {
               lRet.append(" AND ");
        }
     }
     // An empty query map yields just the entity type condition.
     if (lRet.length() > 0) {
         lRet.append(" AND ");
     }
     lRet.append("entitytype="+pCursor.format(pEntityType));

     return lRet.toString();
  }

    public List load(AuditBean pAuditBean, long pMsgID) {
        return null;    //Do nothing
    }

    /**
     * Loads the messages of one audit on a new connection without beginning a transaction, rolling
     * back on SQLException before rethrowing it.
     */
    public List load(AuditBean pAuditBean, HashMapList pQuery, String pOrderBy, int pLast)
        throws SQLException {
        DBconnection lConn = null;
        List lRet = null;

        try {
            lConn = new DBconnection("AuditFactory.load");
            lRet = load(lConn, pAuditBean, pQuery, pOrderBy, pLast);
        }
        catch (SQLException e) {
            try {
                if (lConn != null) {
                    lConn.getNativeConnection().rollback();
                }
            }
            catch (SQLException ei) {
                sLog.error(ei);
                throw ei;
            }
            sLog.error(e);
            throw e;
        }
        finally {
            if (lConn != null) {
                lConn.cleanup();
            }
        }

        return lRet;
    }

    /**
     * Lists the messages of pAuditBean from the message table chosen by its entity type, filtered
     * by pQuery, optionally limited to the newest one, sorted by pOrderBy or by id.
     */
    public List load(DBconnection pConn, AuditBean pAuditBean, HashMapList pQuery, String pOrderBy, int pLast)
        throws SQLException {
        if (pAuditBean == null) {
            return new ArrayList();    //nothing to load without an audit
        }

        StringBuffer lSql = new StringBuffer();
        boolean lRC = false;
        DBcursorEx lCursor = null;
        List lRet = new ArrayList();
        AuditMsgBean lBean = null;
        long lMaxID = 0;

        try {
            lCursor = pConn.getNewCursor("AuditFactory.load");
            lSql.append("select id, auditid, type, severity, summary, message, " +
                        "createdbyid, createddate, summaryid, summaryargs from "
              +getTableName(TABLE_NAME_AUDITMSG, pAuditBean.getEntityType())+" where ");
            // When a query is given, its conditions, the entity type one included, are joined to
            // the AUDITID condition with AND.
            String lWhere = createWhere(lCursor, pAuditBean.getEntityType(), pQuery);
            if (lWhere != null) {
                lWhere += " AND ";
                lSql.append(lWhere);
            }
            // The audit ID condition is always present, so only messages of this audit are
            // returned.
            lSql.append(" AUDITID="+lCursor.format(pAuditBean.getID()));

            //Do this only if last
            if (pLast == 1) {
                // When pLast is 1 a first query on the same cursor finds this audit's highest
                // message ID and the main query is limited to it; any other pLast returns every
                // matching message. If no row is fetched, lMaxID stays 0.
                String lSubquery = "select MAX(ID) as maxid from "
                    +getTableName(TABLE_NAME_AUDITMSG, pAuditBean.getEntityType())
                    +" where AUDITID="+pAuditBean.getID();

                lRC = lCursor.doSelect(lSubquery);
                while (lRC && lCursor.fetch()) {
                    lMaxID = lCursor.getLong("maxid");
                }

                lSql.append(" AND ID = "+lMaxID+" ");

            }

            String lOrderBy = null;
            if (pOrderBy == null || pOrderBy.equals("")) {
                lOrderBy = "id";
            } else {
                // pOrderBy is placed into the SQL as given, so it must match ORDER_BY_PATTERN or
                // the call throws IllegalArgumentException.
                if (!ORDER_BY_PATTERN.matcher(pOrderBy).matches()) {
                    throw new IllegalArgumentException("Invalid order by clause: " + pOrderBy);
                }
                lOrderBy = pOrderBy;
            }

            lSql.append(" order by "+lOrderBy);

            lRC = lCursor.doSelect(lSql.toString());
            while (lRC && lCursor.fetch()) {
                lBean = new AuditMsgBean();
                lBean.setID(lCursor.getLong("ID"));
                lBean._setEntityType(pAuditBean == null ? null : pAuditBean.getEntityType());
                lBean.setAuditID(lCursor.getLong("AUDITID"));
                lBean.setType(lCursor.getInt("TYPE"));
                lBean.setSeverity(lCursor.getInt("SEVERITY"));
                lBean.setSummary(lCursor.getString("SUMMARY"));
                lBean.setMessage(lCursor.getString("MESSAGE"));
                lBean.setCreatedBy(lCursor.getLong("CREATEDBYID"));
                lBean.setCreatedDate(lCursor.getDate("CREATEDDATE"));
                lBean.setSummaryID(lCursor.getInt("SUMMARYID"));
                // Reverses the join done in msgInsert by splitting on the same delimiter; a null
                // or empty column gives a null array, and String.split drops trailing empty
                // strings, so {"a",""} comes back as {"a"}.
                String lSummaryArgs = lCursor.getString("SUMMARYARGS");
                String[] lArgs = null;
                if (lSummaryArgs != null && lSummaryArgs.length() > 0) {
                    lArgs = lSummaryArgs.split("beagle-likely-unique-delimiter");
                }

                lBean.setSummaryArgs(lArgs);

                lRet.add(lBean);
            }

        } catch (SQLException ex) {
            sLog.error(ex);
            throw ex;
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }

        return lRet;
    }

    /*
    delete 'orphaned' audit entries relating to impexp jobs that no longer
    exist.
    */
    public void deleteOrphanedAudits() {
        DBconnection lConn = null;
        StringBuffer lSql = new StringBuffer();
        boolean lRC = false;
        DBcursorEx lCursor = null;

        try {
            // One connection with no transaction begun; each delete opens its own cursor while
            // this one stays open on the select.
            lConn = new DBconnection("AuditFactory.deleteOrphanedAudit");
            lCursor = lConn.getNewCursor("AuditFactory.deleteOrphanedAuditC1");

            // Finds impexpjob audits whose ENTITYID no longer has a matching row in impexpjobs.
            lSql.append("select id from entaudit_impexpjob ea where entitytype='impexpjob' and not exists "+
                        "(select id from impexpjobs iej "+
                        "where iej.id = ea.entityid)");

            lRC = lCursor.doSelect(lSql.toString());
            while (lRC && lCursor.fetch()) {
                long lAuditId = lCursor.getLong("id");
                // A failing delete is skipped so the remaining rows are still tried; errors of the
                // select are only logged, and the method never throws SQLException.
                try {
                    delete(lConn, lAuditId);
                } catch (SQLException skippy) { continue; }
            }
        } catch (SQLException e) {
            sLog.error(e.getMessage(), e);
        }
        finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }

            if (lConn != null) {
                lConn.cleanup();
            }
        }
    }

    /**
     * Deletes one audit and its messages in its own transaction.
     */
    public void delete(AuditBean pAudit)
        throws SQLException {
        DBconnection lConn = null;

        try {
            lConn = new DBconnection("AuditFactory.deleteAudit");
            lConn.getNativeConnection().beginTransaction();
            delete(lConn, pAudit);
            lConn.getNativeConnection().commit();
        }
        catch (SQLException e) {
            try {
                if (lConn != null) {
                    lConn.getNativeConnection().rollback();
                }
            }
            catch (SQLException ei) {
                sLog.error(ei);
                throw ei;
            }
            sLog.error(e);
            throw e;
        }
        finally {
            if (lConn != null) {
                lConn.cleanup();
            }
        }
    }

    public void delete(DBconnection pConn, AuditBean pAudit)
        throws SQLException {
        delete(pConn, pAudit.getID());
    }

    /**
     * Removes messages before audits, and from both the default and the impexpjob tables, since
     * the entity type cannot be told from the ID alone; a delete that matches no rows in one table
     * is not an error.
     */
    public void delete(DBconnection pConn, long pAuditId)
        throws SQLException {
        StringBuffer lSql = new StringBuffer();
        boolean lRC = false;
        DBcursorEx lCursor = null;

        try {
            lCursor = pConn.getNewCursor("AuditFactory.delete(DBconnection, long)");
            lSql.append("delete from "+TABLE_NAME_AUDITMSG+" where AUDITID="+lCursor.format(pAuditId));
            lCursor.doSQL(lSql.toString());

            // The same cursor is reused; setSqlstmt replaces its statement before the parameter is
            // bound.
            lCursor.setSqlstmt("delete from "+getTableName(TABLE_NAME_AUDITMSG, TYPE_IMPEXPJOB)+" where AUDITID=?");
            lCursor.setLong(1, pAuditId);
            lCursor.doSQL();

            lSql = new StringBuffer();
            lSql.append("delete from "+TABLE_NAME_AUDIT+" where ID="+lCursor.format(pAuditId));
            lCursor.doSQL(lSql.toString());

            lCursor.setSqlstmt("delete from "+getTableName(TABLE_NAME_AUDIT, TYPE_IMPEXPJOB)+" where ID=?");
            lCursor.setLong(1, pAuditId);
            lCursor.doSQL();

        } catch (SQLException ex) {
            sLog.error(ex);
            throw ex;
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }
    }

    /**
     * Returns the table for pTableType and pEntityType, falling back to the default table of that
     * type when the entity type has no entry: an entity type of order yields ENTAUDIT. A null
     * entity type throws NullPointerException in calculateTableHash.
     */
    protected String getTableName(String pTableType, String pEntityType) {
        String lTableName = (String) sTableMapping.get(calculateTableHash(pTableType, pEntityType));
        if (lTableName == null) {
            lTableName = (String) sTableMapping.get(calculateTableHash(pTableType, ENTITY_TYPE_DEFAULT));
        }

        return lTableName;
    }

    /**
     * Uppercases both parts and joins them with an underscore, so lookups ignore case: impexpjob
     * and IMPEXPJOB both give ENTAUDIT_IMPEXPJOB for the audit table.
     */
    protected static String calculateTableHash(String pTableType, String pEntityType) {
        return pTableType.toUpperCase()+"_"+pEntityType.toUpperCase();
    }
}
