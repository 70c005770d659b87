/*
 * Builds and parses entity keys around EntityUUID. getKey creates an EntityUUID for an entity, key
 * type and position, and prefixes tModel keys with KEY_PREFIX. getEntityUUID strips that prefix
 * before rebuilding an EntityUUID from the bare key.
 */
package com.renrevik.fluddi.v2.entity;

import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.geneva.entity.IEntity;

public class KeyGenerator 
{
	protected static String KEY_PREFIX = "uuid:";
	protected EntityUUID entityUUID = null;
	
	
	public KeyGenerator()
	{		
	}
	
	/**
	 * Delegates with position 0.
	 */
	public static String getKey( IEntity pEntity, int keyType )
	{
		return getKey( pEntity, keyType, 0 );
	}

	public static String getKey( IEntity pEntity, int keyType, int position )
    {        
        String lKey = null;
        // determine type of UUID to generate ( businessEntity, businessService, bindingTemplate or tModel )        
    	EntityUUID entityUUID = new EntityUUID( pEntity, keyType, position );
        lKey = entityUUID.getKey();
        // Only tModel keys get the prefix; other entity kinds return the bare key.
        if( entityUUID.isTModel() )
        {
        	lKey = KEY_PREFIX + lKey;	
        }
    
        return lKey;            
    }

	public static EntityUUID getEntityUUID( String pKey )
	{
		String lKey = null;
		
        // Keys with or without the prefix are both accepted: "uuid:ABC" and "ABC" both give an
        // EntityUUID built from "ABC". A null key throws NullPointerException here.
        if( pKey.startsWith( KEY_PREFIX ) )
        {
        	lKey = pKey.substring( KEY_PREFIX.length());
        } else 
        {
        	lKey = pKey;
        }
        
		return new EntityUUID( lKey );
	}
}
