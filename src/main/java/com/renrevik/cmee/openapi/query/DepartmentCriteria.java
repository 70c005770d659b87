package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;

/**
 * The DepartmentCriteria object is used to hold criteria for querying
 * departments.
 */
public class DepartmentCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    public static final String CRITERIA_NAME = "name";

    /**
     * The name is added with no operator.
     */
    public void setNameCriteria(String pName) {
        addSearchTerm(DepartmentCriteria.CRITERIA_NAME, pName);
    }

    /**
     * Returns "" rather than null when no name term exists.
     */
    public String getNameCriteria() {
        SearchTerm lCriteria = getSearchTerm(DepartmentCriteria.CRITERIA_NAME);
        String lValue = "";
        if (lCriteria != null) {
            lValue = getSearchTerm(DepartmentCriteria.CRITERIA_NAME).getValue();
        }
        return lValue;
    }
}
