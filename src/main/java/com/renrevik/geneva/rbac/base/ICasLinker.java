package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;

import java.util.List;

/**
 * Links a context (cas) to an entity identified by its id.
 */
public interface ICasLinker
{
    /**
     * Removes all cas links of the entity
     * @param pConn The connection to be used by calling application
     * @param pContextName fully qualified context name
     * @param pEntityId the ID of the entity
     */
    public abstract void removeAllCas( DBconnection pConn,
                                        String pContextName,
                                        long pEntityId );

    /**
     * Removes an entity from a cas
     * @param pConn The connection to be used by calling application
     * @param pContextName fully qualified context name
     * @param pEntityId Long the ID of the entity
     * @param pCasType String the CAS type, ex ASSET_CAS
     * @param pCasName
     */
    public abstract void removeCas( DBconnection pConn,
                                    String pContextName,
                                    long pEntityId,
                                    String pCasType,
                                    String pCasName );

    /**
     * Links an entity to a cas
     * @param pConn The connection to be used by calling application
     * @param pContextName fully qualified context name
     * @param pEntityId the ID of the entity
     * @param pCasType the CAS type
     * @param pCasName the cas name
     */
    public abstract void linkCas( DBconnection pConn,
                                  String pContextName,
                                  long pEntityId,
                                  String pCasType,
                                  String pCasName );

    /**
     * Links an entity to multiple cas
     * @param pConn The connection to be used by calling application
     * @param pContextName fully qualified context name
     * @param pEntityId the ID of the entity
     * @param pCasType the CAS type
     * @param pLinkList the cas to link
     */
    public abstract void linkMultipleCas( DBconnection pConn,
                                          String pContextName,
                                          long pEntityId,
                                          String pCasType,
                                          List pLinkList );

    /**
     * Returns the id of the named cas
     * @param pConn The connection to be used by calling application
     * @param pCasName the cas name
     */
    public abstract long getCasId( DBconnection pConn,
                                    String pCasName );

    public abstract List getCasIds( DBconnection pConn,
                                     List pList );
}
