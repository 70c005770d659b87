package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;

/**
 * The RelationshipTypeCriteria object is used to hold criteria for querying
 * relationship types.
 */
public class RelationshipTypeCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    public static final String CRITERIA_NAME = "name";

    public RelationshipTypeCriteria() {
    }

    /**
     * The name is added with no operator.
     */
    public void setNameCriteria(String pName) {
        addSearchTerm(RelationshipTypeCriteria.CRITERIA_NAME, pName);
    }

    /**
     * Returns "" rather than null when no name term has been set.
     */
    public String getNameCriteria() {
        SearchTerm lCriteria = 
            getSearchTerm(RelationshipTypeCriteria.CRITERIA_NAME);
        String lValue = "";
        if (lCriteria != null) {
            lValue = getSearchTerm(RelationshipTypeCriteria.CRITERIA_NAME)
                    .getValue();
        }
        return lValue;
    }


}
