/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.renrevik.enterprise.deltav.store;

public class StoreException extends RuntimeException {
	public StoreException(String pMsg) {
		super(pMsg);
	}
}
