package com.renrevik.enterprise.deltav.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Builds XML text in a buffer. Text is written as given, so callers pass markup or text that is
 * already escaped. With a writer, sendData hands the buffer to it.
 */
public class XMLWriter {

	/** Element types for writeElement. */
	public static final int OPENING = 0;
	public static final int CLOSING = 1;
	public static final int NO_CONTENT = 2;

	protected StringBuffer mBuffer = new StringBuffer();
	protected Writer mWriter = null;

	public XMLWriter() {
	}

	public XMLWriter(Writer pWriter) {
		mWriter = pWriter;
	}

	/**
	 * Writes a tag: pType 0 opens the element, 1 closes it, 2 writes it empty. A null namespace
	 * prefix gives an unprefixed name.
	 */
	public void writeElement(String pNamespace, String pName, int pType) {
		String lName = (pNamespace == null || pNamespace.length() == 0) ? pName : pNamespace + ":" + pName;
		switch (pType) {
			case OPENING: mBuffer.append("<").append(lName).append(">"); break;
			case CLOSING: mBuffer.append("</").append(lName).append(">"); break;
			case NO_CONTENT: mBuffer.append("<").append(lName).append("/>"); break;
			default: throw new IllegalArgumentException("Unknown element type " + pType);
		}
	}

	public void writeText(String pText) {
		mBuffer.append(pText);
	}

	/**
	 * Writes the buffer to the writer and empties it.
	 */
	public void sendData() throws IOException {
		if (mWriter != null) {
			mWriter.write(mBuffer.toString());
			mWriter.flush();
			mBuffer.setLength(0);
		}
	}

	public String toString() {
		return mBuffer.toString();
	}
}
