package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.requiredmaterial.RequiredMaterial;
import com.renrevik.cmee.factory.RequiredMaterialFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.exception.OpenAPIException;

/**
 * This subsystem handles RequiredMaterials.
 */
public class RequiredMaterialSubsystem extends SubsystemBase
{

    RequiredMaterialFactory mRequiredMaterialFactory = null;

    /** singleton instance */
    protected static RequiredMaterialSubsystem mInstance = null;

    /**
     * This is the method that you should use to get a singleton instance of this class.
     */
    public static synchronized RequiredMaterialSubsystem getInstance()
    {
        // The first call creates the shared instance and every later call returns that same
        // object.
        if (mInstance == null)
        {
            mInstance = new RequiredMaterialSubsystem();
        }
        return (mInstance);
    }

    private RequiredMaterialSubsystem()
    {
        mRequiredMaterialFactory = RequiredMaterialFactory.getInstance();
    }

    /********************** CRUD METHODS FOR REQUIRED MATERIALS *******************************/

    /**
     * Reads the required materials for a given asset type id
     * @param pAuthToken AuthTokenBean
     * @return RequiredMaterial[]
     * @throws OpenAPIException
     */
    public RequiredMaterial[] requiredMaterialReadRequiredMaterials(AuthTokenBean pAuthToken, long pAssetTypeID)
            throws OpenAPIException
    {
        DBconnection lConn = null;
        // The token is checked before the try, so its OpenAPIException reaches the caller
        // unwrapped rather than as 8001. A rejected token also never opens a connection.
        validateAuthToken(pAuthToken);

        try
        {
            lConn = getConnection(pAuthToken);
            return RequiredMaterialFactory.getInstance().loadRequiredMaterials(lConn, pAssetTypeID);
        }
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_READ, e);
        }
        finally
        {
            cleanupConnection(lConn);
        }
    }

    /**
     * Saves a required material
     * @throws OpenAPIException
     */
    public void save(DBconnection pConn, RequiredMaterial pMaterial) throws OpenAPIException
    {
        // This works on the caller's connection. It neither begins nor commits a transaction and
        // does not release the connection, so all three stay with the caller.
        try
        {
            RequiredMaterialFactory.getInstance().save(pConn, pMaterial);
        }
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            // Save and delete share code 8000 for any failure.
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_UPDATE, e);
        }
    }

    /**
     * Deletes a required material
     * @throws OpenAPIException
     */
    public void delete(DBconnection pConn, RequiredMaterial pMaterial) throws OpenAPIException
    {
        try
        {
            // As with save, the caller's connection and transaction are used and left open.
            RequiredMaterialFactory.getInstance().delete(pConn, pMaterial);
        }
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_UPDATE, e);
        }
    }

    /**
     * Reads the required material for the given id
     * @param pAuthToken AuthTokenBean
     * @return RequiredMaterial
     * @throws OpenAPIException
     */
    public RequiredMaterial requiredMaterialReadRequiredMaterial(AuthTokenBean pAuthToken, long pID)
            throws OpenAPIException
    {
        DBconnection lConn = null;
        // The token is checked outside the try, so a rejection is not reported as 8001.
        validateAuthToken(pAuthToken);

        try
        {
            lConn = getConnection(pAuthToken);
            return mRequiredMaterialFactory.get(lConn, pID);
        }
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_READ, e);
        }
        finally
        {
            cleanupConnection(lConn);
        }
    }

    /********************* END CRUD METHODS FOR REQUIRED MATERIALS ****************************/

}
