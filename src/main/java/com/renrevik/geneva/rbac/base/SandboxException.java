package com.renrevik.geneva.rbac.base;

/**
 * Unchecked, so methods that throw it need no throws clause.
 */
public class SandboxException extends RuntimeException {
	/**
	 * Construct the exception
	 */
	public SandboxException() {
		super();
	}

	/**
	 * Construct the exception
	 * 
	 * @param pDetail
	 *            exception message
	 */
	public SandboxException(String pDetail) {
		super(pDetail);
	}
}
