package com.renrevik.cmee.openapi.service.subsystem.impexp;

/**
 * Thrown when a maximum depth is exceeded.
 */
public class MaxDepthExceededException extends RuntimeException {

	/**
 * MaxDepthExceededException Constructor
 * 
 */
public MaxDepthExceededException() {
		// Unchecked exception, so it propagates without throws clauses until caught.
		super();
	}

	/**
 * MaxDepthExceededException Constructor
 * 
 * @param String pMsg  
 * 
 */
public MaxDepthExceededException(String pMsg){
		super(pMsg);
	}
	
}
