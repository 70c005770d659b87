/*
 * Builds UDDI keys for entities by putting "uddi:" in front of an EntityUUID key string and
 * wrapping the result in an Axis URI. It parses such keys back into EntityUUID objects by removing
 * that prefix.
 */
package com.renrevik.fluddi.v3.entity;

import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.geneva.entity.IEntity;

import org.apache.axis.types.URI;

public class KeyGenerator {

	protected static String KEY_PREFIX = "uddi:";
	
	protected EntityUUID entityUUID = null;
	
	public static URI getKey(IEntity pEntity, int type) {
		return getKey(pEntity, type, 0);
	}

	public static URI getKey(IEntity pEntity, int type, int position) {
		URI keyURI = null;	
		EntityUUID entityUUID
		  = new EntityUUID(pEntity, type, position);

		String lKey = entityUUID.getKey();
		lKey = KEY_PREFIX + lKey;
		
		try {
			keyURI = new URI(lKey);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
		
		return keyURI;
	}
	public static EntityUUID getEntityUUID(URI pKey) {
		String lKey = pKey.toString();
		// Keys without the prefix pass through unchanged, so both "uddi:abc" and "abc" yield an
		// EntityUUID built from "abc".
		if (lKey.startsWith(KEY_PREFIX)) {
			lKey = lKey.substring(KEY_PREFIX.length());
		}
		return new EntityUUID(lKey);
	}
	public static EntityUUID getEntityUUID(String pKey) {
		String lKey = pKey;
		if (lKey.startsWith(KEY_PREFIX)) {
			lKey = lKey.substring(KEY_PREFIX.length());
		}
		return new EntityUUID(lKey);
	}

}
