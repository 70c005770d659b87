package com.renrevik.reports;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * a generic and sortable data structure for reports (per instance single-thread)
 * implements: IReportData
 * use:
 * 1. instantiate
 * 2. setColumnCount
 * 3. add indices
 * 4. set main index
 * 5. add row
 * 
 */

public class ReportData implements IReportData{

  private class DataRow implements IDataRow {
    private Vector dataItems = null;
    public DataRow(int columnCount){
      dataItems = new Vector(columnCount);
      dataItems.setSize(columnCount);
    };
    /**
     * set assigns the dat item to the data row at the i-th position
     * @see DataRow.get
     * @param i index within the data row
     * @param data 
     */
    public void set(int i, Object data){
      // Out-of-range positions are ignored on set and read as null on get, so they look the same
      // as a stored null.
      if (i >= 0 && i < dataItems.size()) {
        dataItems.set(i, data);
      }
    };
    /**
     * get retrieves the data item at the i-th position
     * @see DataRow.set
     * @return Object instance stored in the DataRow data array
     * @param i index within the data row
     */
    public Object get(int i){
      Object o = null;
      if (i >= 0 && i < dataItems.size()) {
        o = dataItems.get(i);
      }
      return o;
    };
  }// end class DataRow

  // fields

  private Vector rows = null;

  private HashMap indices = null;

  private int columnCount = 0;

  private int rowCount = 0;

  private int error = IReportData.ERR_OK;

  private Integer mainIndex = null;

  private static final Comparator NULLS_FIRST = new Comparator() {
    public int compare(Object a, Object b) {
      if (a == null) {
        return b == null ? 0 : -1;
      }
      if (b == null) {
        return 1;
      }
      return ((Comparable) a).compareTo(b);
    }
  };

  /**
   * set the number of columns for each data row of this report data
   * method needs to be called before adding data rows or indices
   */
  public boolean setColumnCount(int columnCount) {
    // Fails once any row has been added.
    boolean res = rows == null;
    if (res) {
      this.columnCount = columnCount;
    }
    return res;
  };

  /**
   * get the number of columns for each data row of this report data
   */
  public int getColumnCount() {
    return columnCount;
  };

  /**
   * add binary tree index. 
   * the binary tree uses the data stored in the column i to order the rows.
   * method needs to be called before the first row is added
   * @param i index of the column to create index for
   */
  public boolean addIndex(int i) {
    // Requires setColumnCount first, because columnCount starts at 0 and every column is then out
    // of range, and no rows may exist yet. Adding the same column twice keeps the first index and
    // still returns true.
    boolean res =  i >= 0 &&
                      i < columnCount &&
                      rows == null;
    if (res) {
      Integer columnKey = new Integer(i);
      if (indices == null) {
        indices = new HashMap();
      }
      if (! indices.containsKey(columnKey)) {
        TreeMap index = new TreeMap(NULLS_FIRST);
        indices.put(columnKey, index);
      }
    }
    return res;
  };
  /**
   * set main index. 
   * the binary tree with main index is used to retrieve and/or order the rows of data.
   * method may be called only if index has been added at column i.
   * default setting is no index.
   * @param i index of the column that has index defined for
   */
  public boolean setMainIndex(int i) {
    // Does not check that addIndex was called for column i. If it was not, find and getRowIterator
    // look up a missing index and throw NullPointerException.
    boolean res = i >= 0 &&
                      i < columnCount;
    if (res) {
      mainIndex = new Integer(i);
    }
    return res;
  };
  /**
   * remove main index. 
   * when main index is not set, find returns null and getRowIterator
   * returns the rows in the order they were added.
   * use main index to retrieve and/or order the rows of data.
   */
  public void resetMainIndex() {
    mainIndex = null;
  }
   
  /**
   * don't create one yourself but use this method to create a new DataRow
   * @see DataRow constructor
   */
  public IDataRow getNewRow() {
    return new DataRow(columnCount);
  };
  /**
   * add an initialized DataRow to this instance.
   * @see DataRow constructor
   * @param DataRow object
   */
  public void addRow(IDataRow row) {
    if (rows == null) {
      rows = new Vector();
    }
    rows.add(row);
    if (indices != null) {
      Iterator iterator = indices.entrySet().iterator();
      while (iterator.hasNext()){
        Map.Entry entry = (Map.Entry) iterator.next();
        TreeMap index = (TreeMap) entry.getValue();
        Integer column = (Integer) entry.getKey();
        // Each index is a TreeMap keyed by the column value, so a row whose key equals an earlier
        // one replaces it in that index. Two rows with "A" in the indexed column leave one entry
        // there, while rows and rowCount hold two. Key values must be mutually comparable.
        index.put(row.get(column.intValue()),row);
      }
    }
    rowCount++;
  };
  /**
   * find retrieves the DataRow object with matching key object attribute
   * @see DataRow addRow, getNewRow
   * @param key object by which the search is performed
   */
  public IDataRow find(Object key) {
    IDataRow row = null;
    boolean res = mainIndex != null;
    if (res) {
      TreeMap index = (TreeMap) indices.get(mainIndex);
      row = (IDataRow) index.get(key);
    }
    return row;
  };
  /**
   * getRowIterator retrieves all rows as java.util.Iterator
   * @see DataRow addRow, getNewRow
   */
  public Iterator getRowIterator() {
    Iterator iterator = null;
    // Before the first addRow this returns null, not an empty iterator. With a main index, rows
    // come in ascending key order; otherwise they come in insertion order.
    boolean res = rows != null;
    if (res) {
      if (mainIndex == null){
        iterator = rows.iterator();
      } else {
        TreeMap index = (TreeMap) indices.get(mainIndex);
        iterator = index.values().iterator();
      }
    }
    return iterator;
  };

  public int getRowCount() {
    return rowCount;
  };

  public boolean isEmpty() {
    return rows == null;
  };

  public void setError(int error) {
    this.error = error;
  };

  public boolean isSuccessful() {
    return error == IReportData.ERR_OK;
  };
}// end class ReportData
