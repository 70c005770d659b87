/*
 * Holds the search terms for a project query. Most keys share the "search.project." prefix, and
 * the exact match flag is the one key that does not. String values are stored as given, while the
 * three user ID setters store decimal text and skip IDs that are not positive. There are no
 * getters, so terms are read back only through the SearchTermGroup base.
 */
package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;

/**
 * The ProjectCriteria object is used to hold criteria for querying projects.
 */
public class ProjectCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    public static final String CRITERIA_NAME = 
            "search.project.name";
    public static final String CRITERIA_DEPARTMENT = 
            "search.project.departmentid";
    public static final String CRITERIA_STATUS = 
            "search.project.closed";
    public static final String CRITERIA_CATEGORIZATION = 
            "search.project.catID";
    public static final String CRITERIA_RELATIONSHIP_USERID = 
            "search.project.relationship.userID";
    public static final String CRITERIA_RELATIONSHIP_USERID_PROJECTLEADBY = 
            "search.project.relationship.userID.leadby";
    public static final String CRITERIA_RELATIONSHIP_USERID_PROJECTHAS = 
            "search.project.relationship.userID.has";
    public static final String CRITERIA_EXACT_MATCH = "exactMatch";

    public void setNameCriteria(String pName) {
        addSearchTerm(ProjectCriteria.CRITERIA_NAME, pName);
    }

    public void setDepartmentCriteria(String pDepartment) {
        addSearchTerm(ProjectCriteria.CRITERIA_DEPARTMENT, pDepartment);
    }

    /**
     * The status value is stored under the "closed" key as given, so it is read as a closed flag
     * rather than as a free status word.
     */
    public void setStatusCriteria(String pStatus) {
        addSearchTerm(ProjectCriteria.CRITERIA_STATUS, pStatus);
    }

    public void setCategorizationCriteria(String pCat) {
        addSearchTerm(ProjectCriteria.CRITERIA_CATEGORIZATION, pCat);
    }

    /**
     * The three user setters differ only in key: any relationship, lead by, or has. Each one
     * ignores 0 or negative IDs, so user 7 adds "7" and user 0 adds nothing.
     */
    public void setUserCriteria(long pUserID) {
        if (pUserID > 0) {
            addSearchTerm(ProjectCriteria.CRITERIA_RELATIONSHIP_USERID, 
                    pUserID + "");
        }
    }

    public void setUserLeadByCriteria(long pUserID) {
        if (pUserID > 0) {
            addSearchTerm(ProjectCriteria.CRITERIA_RELATIONSHIP_USERID_PROJECTLEADBY, 
                    pUserID + "");
        }
    }

    public void setUserHasCriteria(long pUserID) {
        if (pUserID > 0) {
            addSearchTerm(ProjectCriteria.CRITERIA_RELATIONSHIP_USERID_PROJECTHAS, 
                    pUserID + "");
        }
    }

    /**
     * Uses the bare "exactMatch" key, the same text AssetCriteria uses, rather than the project
     * prefix.
     */
    public void setExactMatchCriteria(String pExactMatch) {
        addSearchTerm(ProjectCriteria.CRITERIA_EXACT_MATCH, pExactMatch);
    }
}
