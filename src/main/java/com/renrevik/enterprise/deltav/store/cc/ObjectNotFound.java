package com.renrevik.enterprise.deltav.store.cc;

/**
 * Thrown when cleartool cannot find the element a path names.
 */
public class ObjectNotFound extends RuntimeException {

	public ObjectNotFound(String pMessage) {
		super(pMessage);
	}
}
