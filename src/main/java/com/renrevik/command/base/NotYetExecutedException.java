/*
 * Unchecked exception whose cause-taking constructors fold the cause's toString into the message
 * text instead of keeping it as the cause.
 */
package com.renrevik.command.base;

public class NotYetExecutedException extends RuntimeException {
	public NotYetExecutedException() {
		super();
	}

	public NotYetExecutedException(String pMsg) {
		super(pMsg);
	}

	public NotYetExecutedException(String pMsg, Throwable pCause) {
		super(pMsg + ":" + pCause.toString());
	}

	public NotYetExecutedException(Throwable pCause) {
		super(pCause.toString());
	}
	
}
