/*
 * Holds name and section search terms for system settings. Both are stored with the "like"
 * operator, and each getter returns an empty string instead of null when its term is absent.
 */
package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;

/**
 * The SystemSettingsCriteria object is used to hold criteria for querying system
 * settings.
 */
public class SystemSettingsCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    public static final String CRITERIA_NAME = "name";
    public static final String CRITERIA_SECTION = "section";

    public SystemSettingsCriteria() {
    }

    /**
     * Both setters pass "like" as the operator, so the stored text is a pattern rather than an
     * exact name.
     */
    public void setNameCriteria(String pName) {
        addSearchTerm(SystemSettingsCriteria.CRITERIA_NAME, pName, 
                "like");
    }

    /**
     * An empty string comes back both when no name term is stored and when an empty name was
     * stored.
     */
    public String getNameCriteria() {
        SearchTerm lCriteria = 
            getSearchTerm(SystemSettingsCriteria.CRITERIA_NAME);
        String lValue = "";
        if (lCriteria != null) {
            lValue = getSearchTerm(SystemSettingsCriteria.CRITERIA_NAME)
                    .getValue();
        }
        return lValue;
    }

    public void setSectionCriteria(String pName) {
        addSearchTerm(SystemSettingsCriteria.CRITERIA_SECTION, pName, 
                "like");
    }

    /**
     * Uses the same fallback as getNameCriteria: an empty string when there is no section term.
     */
    public String getSectionCriteria() {
        SearchTerm lCriteria = 
            getSearchTerm(SystemSettingsCriteria.CRITERIA_SECTION);
        String lValue = "";
        if (lCriteria != null) {
            lValue = getSearchTerm(SystemSettingsCriteria.CRITERIA_SECTION)
                    .getValue();
        }
        return lValue;
    }
}
