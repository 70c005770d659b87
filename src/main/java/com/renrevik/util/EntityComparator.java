/*
 * Orders ISortableEntity objects by the value each returns for the sortBy key. Two Integers, two
 * Longs or two BigDecimals compare numerically. Any other pair compares as lower-cased strings,
 * with null read as "null", so an Integer 10 and a Long 9 put "10" before "9". The result is
 * negated for descending order.
 */
package com.renrevik.util;

import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.entity.ISortableEntity;

import java.math.BigDecimal;
import java.util.Comparator;

class EntityComparator implements Comparator {

  private String sortBy="default";
  private int sortModifier=1;
  public EntityComparator(String sortBy,boolean ascending){
    this.sortBy=sortBy;
    sortModifier = (ascending)?1:-1;
  }
  public int compare(Object obj1,Object obj2) {
    int value = 0;
    try {
      Object comp1 = ((ISortableEntity)obj1).getComparatorValue(sortBy);
      Object comp2 = ((ISortableEntity)obj2).getComparatorValue(sortBy);
      if ((comp1 instanceof Integer) && (comp2 instanceof Integer)) {
        int int1 = ((Integer)comp1).intValue();
        int int2 = ((Integer)comp2).intValue();
        value = (int1 < int2) ? -1 : ((int1 == int2) ? 0 : 1);
      }
      else if ((comp1 instanceof Long) && (comp2 instanceof Long)) {
        long long1 = ((Long)comp1).longValue();
        long long2 = ((Long)comp2).longValue();
        value = (long1 < long2) ? -1 : ((long1 == long2) ? 0 : 1);
      }
      else if ((comp1 instanceof BigDecimal) && (comp2 instanceof BigDecimal)) {
        // compareTo ignores scale, so 1.0 and 1.00 compare equal.
        value = ((BigDecimal)comp1).compareTo((BigDecimal)comp2);
      }else{
        value=String.valueOf(comp1).toLowerCase().compareTo(String.valueOf(comp2).toLowerCase());
      }
    } catch(Exception e) {
      // Any failure, such as an object that is not an ISortableEntity, is rethrown as
      // LoggableException, which compare throws without declaring it.
      throw new LoggableException("error comparing: "+obj1.getClass().getName() + " and "+obj2.getClass().getName(),e);
    }
    return(value*sortModifier);
  }
}
