package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.factory.AcceptableValueFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.AcceptableValueListCriteria;
import com.renrevik.db.DBconnection;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.exception.OpenAPIException;

/**
 * This subsystem provides methods for manipulation of AcceptableValueList
 * objects via the OpenAPI. AcceptableValueLists are persisted via the
 * AcceptableValueFactory.
 * 
 * There is no corresponding bean for AcceptableValueLists. The BOs themselves
 * and the property values from which they are comprised are passed into these
 * methods directly.
 * 
 */
public class AcceptableValueListSubsystem extends SubsystemBase {

    /**
     * Factory used to persist and load the lists
     */
    protected AcceptableValueFactory mFactory = null;

    /**
     * Singleton pattern
     */
    protected static AcceptableValueListSubsystem mInstance = null;

    /**
     * Singleton pattern access point
     * 
     * @return The singleton
     */
    public static synchronized AcceptableValueListSubsystem getInstance() {
        // Created on the first call; later calls return the same instance.
        if (mInstance == null) {
            mInstance = new AcceptableValueListSubsystem();
        }
        return mInstance;
    }

    /**
     * Sets up the subsystem, saving a reference to the AcceptableValueFactory
     */
    private AcceptableValueListSubsystem() {
        mFactory = AcceptableValueFactory.getInstance();
    }

    /**
     * Creates and saves an AcceptableValueList with the name and values passed
     * 
     * @param pAuthToken    authentication token
     * @param pListName        name for the new list
     * @param pValues        values for the list
     * 
     * @return The AcceptableValueList just created and saved
     * 
     * @throws OpenAPIException            if problems encountered
     */
    public AcceptableValueList create(AuthTokenBean pAuthToken, String pListName, AcceptableValue[] pValues) throws OpenAPIException {
        // 1.) Initialize the AcceptableValueList object
        validateAuthToken(pAuthToken);
        // Built with ID 0. lRet is the same object handed to save, so the caller gets whatever
        // state save leaves on it.
        AcceptableValueList lRet = new AcceptableValueList(0, pListName, pValues);

        // 2.) Connect to the database and save the object
        com.renrevik.db.DBconnection lConn = null;
        try {
            // getConnection sits inside the try so its failures are mapped to 2001 too; lConn
            // stays null in that case.
            lConn = getConnection(pAuthToken);
            beginTransaction(lConn);
            mFactory.save(lConn, lRet);
            commit(lConn);
        } catch (java.lang.Exception e) {
            // Every failure in the try becomes error 2001, including a failed getConnection,
            // beginTransaction or commit.
            throw new OpenAPIException(OAPIMessages.ERR_ACCVAL_CREATE_LIST, e);
        } finally {
            // Runs on success and failure alike; lConn may still be null here if getConnection
            // threw.
            cleanupConnection(lConn);
        }

        return lRet;
    }

    /**
     * Gets the AcceptableValueList for the ID passed
     * 
     * @param pAuthToken    authentication token
     * @param pID            ID of the AcceptableValueList to be returned
     * 
     * @return The AcceptableValueList with that ID
     * 
     * @throws OpenAPIException            if problems encountered
     */
    public AcceptableValueList read(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        // 1.) Connect to the database, attempting to get the object with the
        // specified ID
        validateAuthToken(pAuthToken);
        com.renrevik.db.DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            // The finally block still releases the connection after get returns.
            return mFactory.get(lConn, pID);
        } catch (java.lang.Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_ACCVAL_READ_LIST, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Performs a query for AcceptableValueLists
     * 
     * @param pAuthToken        authentication token
     * @param pCriteria         search criteria
     * 
     * @return All the matching AcceptableValueList objects
     * 
     * @throws OpenAPIException            if problems encountered
     */
    public AcceptableValueList[] query(AuthTokenBean pAuthToken, AcceptableValueListCriteria pCriteria)
            throws OpenAPIException {
        // 1.) Connect to the database, attempting to find the AcceptableValues
        validateAuthToken(pAuthToken);
        com.renrevik.db.DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            // Only the name criteria is used; a null pCriteria fails inside the try and is
            // reported as 2003.
            return com.renrevik.cmee.factory.AcceptableValueFactory.getInstance().findAcceptableValueList(lConn,
                    pCriteria.getNameCriteria(), false);
        } catch (java.lang.Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_ACCVAL_QUERYING_LIST, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Updates the AcceptableValueList passed
     * 
     * @param pAuthToken        authentication token
     * @param pList            list to be saved
     * 
     * @return The AcceptableValueList after save
     * 
     * @throws OpenAPIException            if problems encountered
     */
    public AcceptableValueList acceptableValueListUpdate(AuthTokenBean pAuthToken, AcceptableValueList pList)
            throws OpenAPIException {
        // 1.) Connect to the DB and start the transaction
        validateAuthToken(pAuthToken);
        com.renrevik.db.DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            // Separate inner try blocks give the save step code 2005 and the re-read step code
            // 2002.
            try {
                beginTransaction(lConn);
                mFactory.save(lConn, pList);
                commit(lConn);
            } catch (java.lang.Exception e) {
                throw new OpenAPIException(OAPIMessages.ERR_ACCVAL_UPDATE, e);
            }

            try {
                // Re-read by ID on the same connection after commit, so the caller gets the stored
                // list rather than the object passed in.
                return mFactory.get(lConn, pList.getID());
            } catch (java.lang.Exception e) {
                throw new OpenAPIException(OAPIMessages.ERR_ACCVAL_READ_LIST, e);
            }
        } catch (com.renrevik.framework.exception.OpenAPIException lEx) {
            throw lEx;
        } catch (Exception pEx) {
            LoggableException lEx = new LoggableException(pEx);
            lEx.log();
            throw lEx;

        } finally {
            cleanupConnection(lConn);
        }
    }
}
