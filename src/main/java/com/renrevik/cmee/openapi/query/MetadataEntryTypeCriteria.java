package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;

/**
 * The MetadataEntryTypeCriteria object is used to hold criteria for querying
 * metadata entry types
 */
public class MetadataEntryTypeCriteria extends SearchTermGroup {
    public static final String CRITERIA_NAME = "name";

    /**
     * The name is added with no operator.
     */
    public void setNameCriteria(String pName) {
        addSearchTerm(CRITERIA_NAME, pName);
    }

    /**
     * Returns null when unset, unlike the "" returned by several other criteria classes.
     */
    public String getNameCriteria() {
        if (getSearchTerm(CRITERIA_NAME)==null) {
            return null;
        } else {
            return getSearchTerm(CRITERIA_NAME).getValue();
        }
    }
}
