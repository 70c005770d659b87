package com.renrevik.enterprise.audit;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.audit.entity.AuditBean;
import com.renrevik.enterprise.audit.entity.AuditFactory;
import com.renrevik.enterprise.audit.entity.AuditMsgBean;
import com.renrevik.enterprise.audit.formatter.AuditFormatterFactory;
import com.renrevik.enterprise.audit.formatter.IAuditFormatter;
import com.renrevik.enterprise.audit.messages.AuditMessages;
import com.renrevik.log4j.Category;

import java.io.File;
import java.sql.SQLException;

/**
 * The Audit class can be used to add audit messages to an audit object.
 * When constructed, this class will automatically create an instance of the
 * AuditBean class, which it will persist to the database.
 *
 */
public class Audit {

    /**
     * Logger for messages logged directly by the Audit class.
     */

    private static Category sLog = Category.getInstance(Audit.class);

    /**
     * The Audit class associates with internal Audit Bean representation.
     * In a log operation, the class inserts a log entry into an Audit Bean.
     */
    protected AuditBean mBean = null;

    /**
     * Private no-argument constructor.
     */

    private Audit() {
        // Gives an empty bean that is never saved.
        mBean = new AuditBean();
    }

    /**
     * Constructor used to create an audit object and persist it to the
     * database.
     *
     * @param pDesc    The description that describes what the operation the
     *                      audit is associated with.
     * @param pEntityType The type of entity that the audit is associated with.
     * @param pEntityID The ID of the entity that the audit is associated with.
     * @param pUserID The account ID generating the audit.
     *
     * @throws AuditException thrown for any fatal problems creating/modifying
     *                      the  audit.
     */

    public Audit(String pDesc, String pEntityType, long pEntityID, long pUserID) {
        DBconnection  lConn = null;

        try
        {
            // This constructor owns the connection, so it is always cleaned up in finally.
            lConn = new DBconnection("audit.newaudit");

            initAudit( lConn, pDesc, pEntityType, pEntityID,  pUserID );
        }
        catch (SQLException se)
        {
            try
            {
                if( lConn != null )
                {
                    // Rolls back partial work on the native connection before the error is
                    // reported.
                    lConn.getNativeConnection().rollback();
                }
            }
            catch( SQLException ei )
            {
                sLog.error(ei);
    
                // If the rollback itself fails, that failure is logged and thrown, and the
                // original SQL error is not logged.
                throw new AuditException (AuditMessages.ERR_CREATING_AUDIT_BEAN, ei);
            }

            sLog.error(se);

            // Error code 1001 marks a failure to create the audit, the same code as the
            // constructor that takes a connection.
            throw new AuditException (AuditMessages.ERR_CREATING_AUDIT_BEAN, se);
        }
        finally
        {
            if( lConn != null)
            {
                lConn.cleanup();
            }
        }
    }

    /**
     * Constructor used to create an audit object and persist it to the
     * database.
     *
     * @param pConn    The DBconnection used to the persist the audit
     * @param pDesc    The description that describes what the operation the
     *                      audit is associated with.
     * @param pEntityType The type of entity that the audit is associated with.
     * @param pEntityID The ID of the entity that the audit is associated with.
     * @param pUserID The account ID generating the audit.
     *
     * @throws AuditException thrown for any fatal problems creating/modifying
     *                      the  audit.
     */

    public Audit(DBconnection pConn, String pDesc, String pEntityType, long pEntityID, long pUserID) {
        try {
            // The caller owns pConn: it is neither rolled back nor cleaned up here.
            initAudit( pConn, pDesc, pEntityType, pEntityID,  pUserID );
        }
        catch (SQLException e) {
            sLog.error("Error saving AuditBean to database.", e);

            throw new AuditException (AuditMessages.ERR_CREATING_AUDIT_BEAN, e);
        }
    }

    /**
     * Helper method to create the audit bean and persist it.
     *
     * @param pConn    The DBconnection used to the persist the audit
     * @param pDesc    The description that describes what the operation the
     *                      audit is associated with.
     * @param pEntityType The type of entity that the audit is associated with.
     * @param pEntityID The ID of the entity that the audit is associated with.
     * @param pUserID The account ID generating the audit.
     *
     * @throws SQLException  If SQL errors occur.
     */

    private void initAudit(DBconnection pConn, String pDesc, String pEntityType, 
                long pEntityID, long pUserID) throws SQLException  {
        // mBean is assigned before the save, so it is set even when the save throws.
        mBean = new AuditBean(pDesc, pEntityType, pEntityID, pUserID);

        // Now save the audit

        AuditFactory.getInstance().save(pConn, mBean);
    }

    /**
     * Constructor for an Audit object based on a previously created and existing
     * bean.
     *
     * @param pBean A previously created and persisted AuditBean instance.
     */

    public Audit(AuditBean pBean) {
        // The bean is used as given and nothing is saved.
        mBean= pBean;
    }

    /**
     * Helper method used to associate the supplied audit message  with the audit
     * bean within the audit tables.
     *
     * @param pConn the DBconnection used to persist the message
     * @param pMsg  Message to be logged.
     * @throws AuditException thrown for any errors associating message to the audit.
     */

    protected void log(DBconnection pConn, AuditMsgBean pMsg) {
        try {
            AuditFactory.getInstance().save(pConn, mBean, pMsg);
        }
        catch (SQLException e) {
            sLog.error("Error saving log message.", e);
            // Error code 1000 carries the audit id as its only message argument.
            throw new AuditException (AuditMessages.ERR_SAVING_LOG_MSG, new Object[] { new Long(mBean.getID()) }, e );
        }
    }

    /**
     * Helper method used to associate the supplied audit message  with the audit
     * bean within the audit tables, without a supplied connection.
     *
     * @param pMsg  Message to be logged.
     * @throws AuditException thrown for any errors associating message with the
     *                      audit.
     *
     * @see AuditMsgBean
     */

    protected void log(AuditMsgBean pMsg) {
        try {
            AuditFactory.getInstance().save(mBean, pMsg);
        }
        catch (SQLException e) {
            sLog.error("Error saving log message.", e);
            // Same error code and argument as the variant that takes a connection.
            throw new AuditException (AuditMessages.ERR_SAVING_LOG_MSG, new Object[] { new Long(mBean.getID()) }, e );
        }
    }
    

    /**
     * Records an audit message with summary and detail information and
     * persists the data to the database.
     *
     * @param pType Type of the message.
     *
     * @param pSeverity The severity of the audit message.
     *
     * @param pSummaryID The ID for the summary message of the audit.
     *
     * @param pArgs An array of String objects for the summary message.
     *
     * @param pMessage The default summary message.
     *
     * @param pUserID The user ID generating the audit message.
     *
     * @throws AuditException For any problems logging audit message.
     */

    public void log (int pType, int pSeverity, int pSummaryID, String[] pArgs, String pMessage, long pUserID) {
        // Each message takes the entity type from the audit bean, or null when no bean is set.
        AuditMsgBean   lMsg = new AuditMsgBean(pType,pSeverity, pSummaryID, pArgs, pMessage, pUserID, mBean == null ? null : mBean.getEntityType());
        log(lMsg);
    }

    /**
     * Records an audit message with summary and detail information and
     * persists the data to the database.
     *
     * @param  pConn DBconnection used to store the messages.
     *
     * @param pType Type of the message.
     *
     * @param pSeverity The severity of the audit message.
     *
     * @param pSummaryID The ID for the summary message of the audit.
     *
     * @param pArgs An array of String objects for the summary message.
     *
     * @param pMessage The default summary message.
     *
     * @param pUserID The user ID generating the audit message.
     *
     * @throws AuditException For any problems logging audit message.
     */

    public void log (DBconnection pConn, int pType, int pSeverity, int pSummaryID, String[] pArgs, String pMessage, long pUserID) {
        // Same as the variant without a connection, but the message is saved through pConn.
        AuditMsgBean   lMsg = new AuditMsgBean(pType,pSeverity, pSummaryID, pArgs, pMessage, pUserID, mBean == null ? null : mBean.getEntityType());
        log(pConn, lMsg);
    }

    /**
     * Returns the bean associated with the Audit object.
     *
     * @return the mBean
     */
    public AuditBean getBean() {
        return mBean;
    }

    /**
     * sets the bean to be associated with the Audit object.
     *
     * This is done by reference, DO NOT change the bean after setting the new
     * one.
     *
     * @param bean the mBean to set
     */
    public void setBean(AuditBean bean) {
        mBean = bean;
    }
    
    /**
     * Uses a formatter, specified by format parameter, to provide formatting on
     * audit information for the audit bean associated this instance.
     * 
     * @param pFile		The file to be output.
     * @param pFormat	String the represents the format to be used, as known to
     * 						the audit formatter factory.
     * 
     * @see IAuditFormatter
     * @see AuditFormatterFactory
     */
    public void format(File pFile, String pFormat) {
    	IAuditFormatter		lFormatter = AuditFormatterFactory.getInstance().get(pFormat);
    	
    	// The formatter receives this Audit rather than just the bean.
    	lFormatter.format(this, pFile);
    }
}
