/*
 * Holds name, department, role and status search terms for a user query, each under its own
 * "search.users." key. Every setter stores its string exactly as given, and each matching getter
 * returns the stored value or an empty string when the term is absent. getParameterValues returns
 * null for every key.
 */
package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;

/**
 * The UserCriteria object is used to hold criteria for querying users.
 */
public class UserCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    public static final String CRITERIA_NAME = "search.users.name";
    public static final String CRITERIA_DEPTS = "search.users.department";
    public static final String CRITERIA_ROLES = "search.users.role";
    public static final String CRITERIA_STATUS = "search.users.status";

    /**
     * The name is stored with the default form, so no "like" operator is attached to it.
     */
    public void setNameCriteria(String pValue) {
        addSearchTerm(UserCriteria.CRITERIA_NAME, pValue);
    }
    
    /**
     * Returns "" rather than null when no name term exists, which differs from the role criteria,
     * whose getter calls getValue with no null check.
     */
    public String getNameCriteria() {
        SearchTerm lCriteria = getSearchTerm(UserCriteria.CRITERIA_NAME);
        String lValue = "";
        if (lCriteria != null) {
            lValue = getSearchTerm(UserCriteria.CRITERIA_NAME).getValue();
        }
        return lValue;
    }
    
    /**
     * Department, role and status are each a single string term; a list of departments would have
     * to be packed into one string by the caller.
     */
    public void setDeptCriteria(String pValue) {
        addSearchTerm(UserCriteria.CRITERIA_DEPTS, pValue);
    }
    
    public String getDeptCriteria() {
        SearchTerm lCriteria = getSearchTerm(UserCriteria.CRITERIA_DEPTS);
        String lValue = "";
        if (lCriteria != null) {
            lValue = getSearchTerm(UserCriteria.CRITERIA_DEPTS).getValue();
        }
        return lValue;
    }
    
    public void setRoleCriteria(String pValue) {
        addSearchTerm(UserCriteria.CRITERIA_ROLES, pValue);
    }
    
    public String getRoleCriteria() {
        SearchTerm lCriteria = getSearchTerm(UserCriteria.CRITERIA_ROLES);
        String lValue = "";
        if (lCriteria != null) {
            lValue = getSearchTerm(UserCriteria.CRITERIA_ROLES).getValue();
        }
        return lValue;
    }
    
    public void setStatusCriteria(String pValue) {
        addSearchTerm(UserCriteria.CRITERIA_STATUS, pValue);
    }
    
    public String getStatusCriteria() {
        SearchTerm lCriteria = getSearchTerm(UserCriteria.CRITERIA_STATUS);
        String lValue = "";
        if (lCriteria != null) {
            lValue = getSearchTerm(UserCriteria.CRITERIA_STATUS).getValue();
        }
        return lValue;
    }

    /**
     * Ignores the key and returns null for any name, so callers get no parameter array from this
     * class.
     */
    public String[] getParameterValues(String keyname) {
        return null;
    }
}
