package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;

/**
 * The VendorCriteria object is used to hold criteria for querying vendors.
 */
public class VendorCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    public static final String CRITERIA_NAME = "name";

    /**
     * The name is added with no operator.
     */
    public void setNameCriteria(String pName) {
        addSearchTerm(VendorCriteria.CRITERIA_NAME, pName);
    }

    /**
     * Returns "" rather than null when no name term has been set.
     */
    public String getNameCriteria() {
        SearchTerm lCriteria = getSearchTerm(VendorCriteria.CRITERIA_NAME);
        String lValue = "";
        if (lCriteria != null) {
            lValue = getSearchTerm(VendorCriteria.CRITERIA_NAME).getValue();
        }
        return lValue;
    }
}
