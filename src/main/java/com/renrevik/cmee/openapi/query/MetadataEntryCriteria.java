/*
 * Stores two search terms for metadata entries as text and parses them back. The entry type ID is
 * kept in decimal form, and the entity is kept as "<type>.<id>", built from a KeyValuePair. Each
 * getter undoes its setter and returns 0 or null when no term is stored.
 */
package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.util.KeyValuePair;

/**
 * The MetadataEntryCriteria object is used to hold criteria for querying
 * metadata entries
 */
public class MetadataEntryCriteria extends SearchTermGroup {
    public static final String CRITERIA_ENTRY_TYPE = "entrytype";
    public static final String CRITERIA_ENTITY = "entity";

    public void setEntryTypeCriteria(long pEntryTypeID) {
        addSearchTerm(CRITERIA_ENTRY_TYPE, pEntryTypeID + "");
    }

    /**
     * A pair with key "asset" and value 12 is stored as "asset.12"; a null pair or a null key adds
     * no term, and a null value is written as the text "null".
     */
    public void setEntityCriteria(KeyValuePair pEntityTypeAndID) {
        if (pEntityTypeAndID != null && pEntityTypeAndID.getKey() != null) {
            addSearchTerm(CRITERIA_ENTITY, pEntityTypeAndID.getKey() + "." + 
                    pEntityTypeAndID.getValue());
        }
    }

    public long getEntryTypeCriteria() {
        if (getSearchTerm(CRITERIA_ENTRY_TYPE)==null) {
            return 0;
        }
        String lVal = getSearchTerm(CRITERIA_ENTRY_TYPE).getValue();
        // A stored value that is not a decimal number makes Long.parseLong throw
        // NumberFormatException; an absent term returns 0, the same as a stored 0.
        return Long.parseLong(lVal);
    }

    public KeyValuePair getEntityCriteria() {
        if (getSearchTerm(CRITERIA_ENTITY)==null) {
            return null;
        }

        // the value is stored as "<type>.<id>"
        KeyValuePair lRet = new KeyValuePair();
        String lVal = getSearchTerm(CRITERIA_ENTITY).getValue();
        // Splits at the first '.', so any later dots stay in the ID part, and the ID comes back as
        // text rather than a number.
        String lValType = lVal.substring(0, lVal.indexOf('.'));
        String lValID = lVal.substring(lVal.indexOf('.') + 1);
        lRet.setKey(lValType);
        lRet.setValue(lValID);
        return lRet;
    }
}
