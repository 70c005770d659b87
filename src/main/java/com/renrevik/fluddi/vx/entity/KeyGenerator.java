package com.renrevik.fluddi.vx.entity;

import com.renrevik.geneva.entity.IEntity;

import org.apache.axis.types.URI;

public class KeyGenerator
{
    /**
     * Returns a unique key for the supplied entity and 
     * key type.
     */
    public static Object getKey(
            final int       pVersion,
            final IEntity   pEntity, 
            final int       pKeyType) 
    {
        return getKey(pVersion, pEntity, pKeyType, 0);
    }

    /**
     * Returns a unique key for the supplied entity and 
     * key type and position.
     */
    public static Object getKey(
            final int       pVersion,
            final IEntity   pEntity, 
            final int       pKeyType,
            final int       position) 
    {
        Object lKey = null;
        
        // Versions other than API_VERSION_2 and API_VERSION_3 return null.
        switch (pVersion)
        {
            case IDefines.API_VERSION_2 :
                lKey = com.renrevik.fluddi.v2.entity.KeyGenerator.getKey(pEntity, pKeyType, position);
                break;
                
            case IDefines.API_VERSION_3 :
                lKey = com.renrevik.fluddi.v3.entity.KeyGenerator.getKey(pEntity, pKeyType, position);
                break;
        }
        
        return lKey;
    }
    
    /**
     * Decodes the supplied key into an EntityUUID. Returns null if the version
     * or the key's type is not supported.
     */
    public static EntityUUID getEntityUUID(
            final int       pVersion,
            final Object    pKey)
    {
        EntityUUID entityUUID = null;
        
        // The key type must match the version: v2 takes only a String, v3 takes a URI or a String.
        // Any other type, including null, returns null.
        switch (pVersion)
        {
            case IDefines.API_VERSION_2 :
                if (pKey instanceof String) 
                {
                    entityUUID = com.renrevik.fluddi.v2.entity.KeyGenerator.getEntityUUID((String)pKey);
                }
                break;
                
            case IDefines.API_VERSION_3 :
                if (pKey instanceof URI) 
                {
                    entityUUID = com.renrevik.fluddi.v3.entity.KeyGenerator.getEntityUUID((URI)pKey);
                }
                else if (pKey instanceof String) 
                {
                    entityUUID = com.renrevik.fluddi.v3.entity.KeyGenerator.getEntityUUID((String)pKey);
                }
                break;
        }
        
        return entityUUID;
    }
    
}
