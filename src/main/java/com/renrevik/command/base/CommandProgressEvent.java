/*
 * Progress notification carrying a source, a completion percentage and a message for
 * ICommandProgressMonitor listeners.
 */
package com.renrevik.command.base;

import java.util.EventObject;

public class CommandProgressEvent extends EventObject {

	private String mMessage = null;
	/**
	 * With the one-argument constructor these stay 0.0 and null.
	 */
	private float mPercentComplete = 0.0F;
	
	public CommandProgressEvent(Object pSource) {
		super(pSource);
	}

	public CommandProgressEvent(Object pSource, float pPercentComplete, String pMessage) {
		super(pSource);
		
		mPercentComplete = pPercentComplete;
		mMessage = pMessage;
	}
	
}
