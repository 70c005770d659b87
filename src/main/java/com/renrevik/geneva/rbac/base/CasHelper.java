package com.renrevik.geneva.rbac.base;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a singleton
 */
public class CasHelper
{
    private static CasHelper mSingleton = null;
    private Map mMapOfEntityTypes = null;

    //constants for CAS types
    public static final String ASSET_CAS = "ASSET_CAS";
    public static final String FILE_CAS = "FILE_CAS";

    //private constructor
    private CasHelper()
    {
        mMapOfEntityTypes = new HashMap();
    }

    /**
     * Get a singleton instance of this class
     */
    public static synchronized CasHelper getInstance()
    {
        if ( mSingleton == null )
        {
            mSingleton = new CasHelper();
        }
        return mSingleton;
    }

    /**
     * This method will register an IEntityCasLinker for use by the system.
     * The system will then use the registered IEntityCasLinker to handle Ctx<-->Entity
     * linking for the given entity type.
     * @param pEntityType
     * @param pCasType
     * @param pEntityCasLinker @see IEntityCasLinker
     */
    public void registerCasLinker( String pEntityType,
                                    String pCasType,
                                    IEntityCasLinker pEntityCasLinker )
    {
        //get a mapping of CasLinker for a given entity type
        Map lMapCasLinkerForEntityType = (Map)mMapOfEntityTypes.get(pEntityType);

        //does nothing exist in the map for the given entity type?
        if (lMapCasLinkerForEntityType == null)
        {
            //no entry was found, create a Map for the entity type
            lMapCasLinkerForEntityType = new HashMap();

            //put the given caslinker into the map
            lMapCasLinkerForEntityType.put(pCasType, pEntityCasLinker);

            //now put this new map mapping into the Map of entity types
            mMapOfEntityTypes.put(pEntityType, lMapCasLinkerForEntityType);
        }
        else
        {
            //something already existed for the given entity type; replace
            //anything that's already registered for the given entity type and cas type
            lMapCasLinkerForEntityType.put(pCasType, pEntityCasLinker);
        }
    }

    /**
     * Returns an IEntityCasLinker for the given entity type
     * @param pEntityType
     * @param pCasType
     * @return IEntityCasLinker, or null if nothing registered
     */
    public IEntityCasLinker getCasLinker( String pEntityType,
                                            String pCasType )
    {
        IEntityCasLinker lEntityCasLinker = null;

        try
        {
            //get an EntityCasLinkMap for a given entity type
            Map lEntityCasLinkMap = (Map)mMapOfEntityTypes.get(pEntityType);

            //get the Cas Linker
            lEntityCasLinker = (IEntityCasLinker)lEntityCasLinkMap.get(pCasType);
        }
        catch (Exception e)
        {
            //
            //eat the error
            //
        }

        //return the CAS Linker or null if nothing registered
        return lEntityCasLinker;
    }
}
