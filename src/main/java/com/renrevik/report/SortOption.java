/*
 * Holds one sort choice with its SQL text per database type, where the "" entry acts as the
 * default.
 */
package com.renrevik.report;

import java.util.HashMap;
import java.util.Map;

public class SortOption {
	protected String name;
	protected String value;
	protected Map SQL = new HashMap();

	public String getSQL(String type) {
		String lType = type;
		// A blank or unknown type falls back to the default entry, which is null when none was
		// set.
		if (type == null || type.trim().length() == 0
				|| !SQL.containsKey(type)) {
			lType = "";
		}
		return (String) SQL.get(lType);
	}

	public void setSQL(String type, String sql) {
		String lType = type;
		if (type == null || type.trim().length() == 0) {
			lType = "";
		}
		SQL.put(lType, sql);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String string) {
		name = string;
	}

	public void setValue(String string) {
		value = string;
	}

}
