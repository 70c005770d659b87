/*
 * Enumerates a stored Vector's elements as they are, with no conversion. The Vector is kept, so
 * the object can be rewound and reused instead of rebuilt.
 */
package com.renrevik.enterprise.deltav.naming.resources;

import java.util.Enumeration;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class RecyclableNamingEnumeration implements NamingEnumeration {


	protected Vector entries = null;
	protected Enumeration lEnum = null;


	public RecyclableNamingEnumeration(Vector entries) {
		this.entries = entries;
		recycle();
	}


	public Object next()
		throws NamingException {
		return nextElement();
	}


	public boolean hasMore()
		throws NamingException {
		return lEnum.hasMoreElements();
	}


	public void close()
		throws NamingException {

	}


	// --------------------------------------------------------- Public Methods


	public boolean hasMoreElements() {
		return lEnum.hasMoreElements();
	}


	public Object nextElement() {
		return lEnum.nextElement();
	}


	/**
	 * Starts a fresh pass from the Vector's first element; the constructor calls it, and
	 * same-package code can call it again to rewind.
	 */
	void recycle() {
		lEnum = entries.elements();
	}


}
