package com.renrevik.cmee.openapi.databeans.impexp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data Exchange analysis bean. It identifies the types of entities supplied in
 * the document and how many of those entities are contained in the document.
 */
public class AnalysisBean {

    /** Map of entity types and their instance counts */
    protected Map mTypes = new HashMap();

    /**
     * Get the total number of entities contained in this document.
     * 
     * @return the total number of entities
     */
    public synchronized int getTotalEntityCount() {
        // Sums the stored count of every type; with no types added the total is 0.
        Iterator lIter;
        int lRet = 0;
        for (lIter = mTypes.values().iterator(); lIter.hasNext(); lRet += ((Integer) lIter.next()).intValue())
            ;
        return lRet;
    }

    /**
     * Get the entity types identified in the document
     * 
     * @return the types entity types contained in the document
     */
    public String[] getEntityTypes() {
        // An empty document gives an empty array, never null.
        return (String[]) mTypes.keySet().toArray(new String[0]);
    }

    /**
     * Get the entity counts of each type of entity contained in the document
     * 
     * @return the number of each type of entity in the document
     */
    public int[] getEntityCounts() {
        // Walks the same key set as getEntityTypes, so element i is the count for type i as long
        // as no type is added between the two calls.
        List lRetList = new ArrayList();
        int lRet[] = null;
        for (Iterator lIter = mTypes.keySet().iterator(); lIter.hasNext(); lRetList.add(mTypes.get(lIter.next()))) {
        }
        lRet = new int[lRetList.size()];
        for (int i = 0; i < lRetList.size(); i++) {
            lRet[i] = ((Integer) lRetList.get(i)).intValue();
        }

        return lRet;
    }

    /**
     * Add an entity type and count to the list of types and counts identified
     * in the document parsed
     * 
     * @param pEntityType
     *        the entity type
     * @param pCount
     *        the number of entities of this type contained in the document
     */
    public void addEntityCount(String pEntityType, int pCount) {
        // Adding a type that is already present replaces its count rather than adding to it.
        mTypes.put(pEntityType, new Integer(pCount));
    }

}
