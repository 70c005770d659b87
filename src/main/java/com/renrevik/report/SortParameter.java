package com.renrevik.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A sort a report offers: its name, the chosen value and the options that can be chosen, each
 * carrying its order by SQL.
 */
public class SortParameter {
	protected String name;
	protected String value;
	protected List options = new ArrayList();

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The option whose value is pValue, or null if there is none.
	 */
	public SortOption getOption(String pValue) {
		for (int i = 0; i < options.size(); i++) {
			SortOption lOption = (SortOption) options.get(i);
			if (lOption.getValue() != null && lOption.getValue().equals(pValue)) {
				return lOption;
			}
		}
		return null;
	}
}
