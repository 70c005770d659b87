package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;

import java.util.List;

public interface IEntityCasLinker
{


    /**
     * Delete the record(s) from a link table for a given CasId
     *
     * @param pConn The connection to be used by calling application
     * @param pCasId
     */
    void deleteCas( DBconnection pConn,
                    long pCasId );

    /**
     * Remove all CAS from the current entity context
     *
     * @param pConn The connection to be used by calling application
     * @param pEntityId
     */
    void removeAllCas( DBconnection pConn,
                       long pEntityId );

    /**
     * Remove CAS by name from some entity context
     *
     * @param pConn The connection to be used by calling application
     * @param pEntityId
     * @param pCasName
     */
    void removeCas( DBconnection pConn,
                    long pEntityId,
                    String pCasName );

    /**
     * Remove CAS by id from some entity context
     *
     * @param pConn The connection to be used by calling application
     * @param pEntityId
     * @param pCasId
     */
    void removeCas( DBconnection pConn,
                    long pEntityId,
                    long pCasId );

    /**
     * Add CAS by name to some entity context
     *
     * @param pConn The connection to be used by calling application
     * @param pEntityId
     * @param pCasName
     */
    void addCas( DBconnection pConn,
                 long pEntityId,
                 String pCasName );

    /**
     * Add CAS by id to some entity context
     *
     * @param pConn The connection to be used by calling application
     * @param pEntityId
     * @param pCasId
     */
    void addCas( DBconnection pConn,
                 long pEntityId,
                 long pCasId );

    /**
     * Add a multiple CAS to some entity context
     *
     * @param pConn The connection to be used by calling application
     * @param pEntityId
     * @param pCasIds cas names or cas ids
     */
    void addMultipleCas( DBconnection pConn,
                         long pEntityId,
                         List pCasIds );

    /**
     * Return the cas summary objects
     *
     * @param pConn The connection to be used by calling application
     * 
     * @param pEntityId
     * @return List
     */
    List getCasSummaryList( DBconnection pConn,
                            long pEntityId );

    /**
     * Return the cas summary objects, controllable inclusion of BAS
     * 
     * @param pConn The connection to be used by calling application
     *
     * @param pEntityId
     * @param pIncludeBas boolean, should the BAS be returned in the list
     * @return List
     */
    List getCasSummaryList( DBconnection pConn,
                            long pEntityId,
                            boolean pIncludeBas );
}
