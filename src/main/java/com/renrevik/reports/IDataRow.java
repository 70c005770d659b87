package com.renrevik.reports;

/**
 * A fixed-width row of column values addressed by zero-based position.
 */
public interface IDataRow{
  /**
   * set assigns the dat item to the data row at the i-th position
   * @see DataRow.get
   * @param i index within the data row
   * @param data 
   */
  public void set(int i, Object data);
  /**
   * get retrieves the data item at the i-th position
   * @see DataRow.set
   * @param i index within the data row
   * @return Object instance stored in the DataRow data array
   */
  public Object get(int i);
};
