/*
 * Row contract: load an IDataRow, expose control-break value and name, format.
 */
package com.renrevik.reports.formatting;

import com.renrevik.reports.IDataRow;

public interface IRowValues {
	public boolean load(IDataRow row);
	public Object getControlBreakValue();
	public String getControlBreakName();
	public String format();
}
