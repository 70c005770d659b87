/*
 * Totals contract: reset, update from IRowValues rows, format the result.
 */
package com.renrevik.reports.formatting;

public interface ITotals {
	public void reset();
	public void update(IRowValues row);
	public String format();
}
