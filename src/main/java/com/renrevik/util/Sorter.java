/*
 * Sorts a list in place with an EntityComparator built from the sort key and direction, ascending
 * by default, and returns that same list.
 */
package com.renrevik.util;

import java.util.Collections;
import java.util.List;

public class Sorter {
    public static List sortEntities(List list, String sortBy) {
        return Sorter.sortEntities(list, sortBy, true);
    }

    public static List sortEntities(List list, String sortBy, boolean ascending) {

        Collections.sort(list, new EntityComparator(sortBy, ascending));
        return list;
    }
}
