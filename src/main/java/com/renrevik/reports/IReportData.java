/*
 * Sets out a column-based row store with optional column indices, lookup through a main index, row
 * iteration and an error state.
 */
package com.renrevik.reports;

import java.util.Iterator;

public interface IReportData {
	/**
	 * isSuccessful is true only while the error equals ERR_OK.
	 */
	public static int ERR_OK = 0;
	public static int ERR_DEFAULT = 1;
	public boolean setColumnCount(int i);
	public int getColumnCount ();
	public boolean addIndex(int i);
	public boolean setMainIndex(int i);
	public void resetMainIndex();
	public IDataRow getNewRow();
	public void addRow(IDataRow row);
	public IDataRow find(Object key);
	public java.util.Iterator getRowIterator(); 
	public int getRowCount();
	public boolean isEmpty();
	public void setError(int err);
	public boolean isSuccessful();
};
