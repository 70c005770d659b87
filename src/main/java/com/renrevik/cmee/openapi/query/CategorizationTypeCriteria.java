package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;

/**
 * The CategorizationTypeCriteria object is used to hold criteria for querying
 * categorization types.
 */
public class CategorizationTypeCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    public static final String CRITERIA_NAME = "name";
    
    /**
     * The project-assign value is stored as given, and this class has no getters.
     */
    public static final String CRITERIA_PROJECT_ASSIGN = "projectAssign";

    public CategorizationTypeCriteria() {
    }

    /**
     * Plain term with no operator; the name is matched as given.
     */
    public void setNameCriteria(String pName) {
        addSearchTerm(CategorizationTypeCriteria.CRITERIA_NAME, pName);
    }

    public void setProjectAssignCriteria(String pProjectAssign) {
        addSearchTerm(CategorizationTypeCriteria.CRITERIA_PROJECT_ASSIGN, pProjectAssign);
    }
}
