package com.renrevik.cmee.openapi.service.subsystem.impexp;

/**
 * Thrown when no mapped ID exists for a requested ID.
 */
public class MappedIdNotFoundException extends Exception {

	/**
 * MappedIdNotFoundException Constructor
 * 
 */
public MappedIdNotFoundException() {
		// Checked exception, so callers of getMappedID must catch or declare it.
		super();
	}

	/**
 * MappedIdNotFoundException Constructor
 * 
 * @param String pMessage 
 * 
 */
public MappedIdNotFoundException(String pMessage) {
		super(pMessage);
	}

}
