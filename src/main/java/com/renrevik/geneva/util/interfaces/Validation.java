package com.renrevik.geneva.util.interfaces;

import com.renrevik.db.DBconnection;
import com.renrevik.util.Results;

/**
 * strict true checks the object and its children; strict false checks only its own attributes.
 */
public interface Validation {

	// validates the object and its children if strict is true ( normally add or save )
	// only validates attributes directly contained for updates ( strict false )
	public Results validate(DBconnection lConn,Object obj,boolean strict);
}
