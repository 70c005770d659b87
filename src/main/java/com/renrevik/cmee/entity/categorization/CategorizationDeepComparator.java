/*
 * Orders categorizations case-insensitively by fully qualified name, so children sort under their
 * ancestors; each comparison opens database connections.
 */
package com.renrevik.cmee.entity.categorization;

import java.util.Comparator;

public class CategorizationDeepComparator implements Comparator {
    
    
    
    public int compare(Object o1, Object o2) {
        // Any non-Categorization argument yields -1.
        if ((o1 instanceof Categorization) && (o2 instanceof Categorization))
            return  ((Categorization)o1).toString(true).compareToIgnoreCase(((Categorization)o2).toString(true));
        else
            return -1;
    }
    public boolean equals(Object obj) {
        return false;
    }
}
