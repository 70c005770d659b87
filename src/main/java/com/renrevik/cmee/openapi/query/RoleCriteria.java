package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;

/**
 * The RoleCriteria object is used to hold criteria for querying roles.
 */
public class RoleCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    public static final String CRITERIA_NAME = "search.role.name";

    public void setNameCriteria(String pValue) {
        addSearchTerm(CRITERIA_NAME, pValue);
    }
    
    /**
     * A name term must have been set before this is called, since the lookup result is used
     * without a null check.
     */
    public String getNameCriteria() {
        return getSearchTerm(CRITERIA_NAME).getValue();
    }
}
