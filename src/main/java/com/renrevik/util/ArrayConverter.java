package com.renrevik.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class is a tool to help converting untyped collections into typed arrays
 */
public class ArrayConverter {

    /**
     * Convert a collection into a typed array of objects.  For example, if the array of objects you want is a
     * String[] then a call to this routine would look like:
     *
     * ArrayConverter.convertToTypedArray(String.class, collectionOfStringObjects);
     *
     * This example would return an "Object[]" which would actually be a "String[]".  You can then
     * assign this object to a real Java String[] object.
     * @param pType The TYPE of objects in the collection (ie: String.class)
     * @param pList The list of objects
     * @return The typed array (you'll need to cast it to your own object)
     */
    public static final Object[] convertToTypedArray(Class pType, Collection pList) {
        Object lRet[] = (Object[])Array.newInstance(pType, pList.size());
        Iterator lIter = pList.iterator();
        int i=0;
        Object lObj=null;
        while (lIter.hasNext()) {
            lObj=lIter.next();
            Array.set(lRet,i++,lObj);
        }
        return lRet;
    }

}
