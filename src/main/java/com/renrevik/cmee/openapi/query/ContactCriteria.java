package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;

/**
 * The ContactCriteria object is used to hold criteria for querying contacts.
 */
public class ContactCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    public static final String CRITERIA_NAME = "name";

    public ContactCriteria() {
    }

    /**
     * The name is added with no operator.
     */
    public void setNameCriteria(String pName) {
        addSearchTerm(ContactCriteria.CRITERIA_NAME, pName);
    }
    
    /**
     * Returns "" when no name term has been set.
     */
    public String getNameCriteria() {
        SearchTerm lCriteria = getSearchTerm(ContactCriteria.CRITERIA_NAME);
        String lValue = "";
        if (lCriteria != null) {
            lValue = getSearchTerm(ContactCriteria.CRITERIA_NAME).getValue();
        }
        return lValue;
    }
}
