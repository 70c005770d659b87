/*
 * Byte status codes, spaced ten apart from ACTIVE at zero.
 */
package com.renrevik.geneva.util.interfaces;

public interface Factory {

	// status flags

	public byte ACTIVE            = 0;
	public byte INACTIVE          = 10;
	public byte RETIRED           = 20;
	public byte DELETED           = 30;

}
