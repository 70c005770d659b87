package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;

/**
 * The AcceptableValueListCriteria object is used to hold criteria for querying
 * acceptable value lists.
 */
public class AcceptableValueListCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    /**
     * Search by AcceptableValueList name
     */
    public static final String CRITERIA_NAME = "name";

    public AcceptableValueListCriteria() {
    }

    /**
     * The name is added as a search term with no operator, unlike the "like" terms in
     * AssetCriteria.
     */
    public void setNameCriteria(String pName) {
        addSearchTerm(AcceptableValueListCriteria.CRITERIA_NAME, pName);
    }

    /**
     * Returns null, not an empty string, when no name term has been set.
     */
    public String getNameCriteria() {
        if (getSearchTerm(AcceptableValueListCriteria.CRITERIA_NAME) != null) {
            return getSearchTerm(AcceptableValueListCriteria.CRITERIA_NAME)
                    .getValue();
        } else {
            return null;
        }

    }

}
