package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;

/**
 * The AssetTypeCriteria object is used to hold criteria for querying asset
 * types.
 */
public class AssetTypeCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    /**
     * Search by assetType name
     */
    public static final String CRITERIA_NAME = "name";


    /**
     * Search by Archetype ID
     */
    public static final String CRITERIA_ARCHETYPE = "archetypeid";
    
    public void setNameCriteria(String pName) {
        addSearchTerm(AssetTypeCriteria.CRITERIA_NAME, pName);
    }
    
    /**
     * The archetype ID is passed and stored as a string.
     */
    public void setArcheTypeCriteria(String pID) {
        addSearchTerm(AssetTypeCriteria.CRITERIA_ARCHETYPE, pID);
    }

    /**
     * Returns null when unset, whereas AssetCriteria returns "".
     */
    public String getNameCriteria() {
        if (getSearchTerm(AssetTypeCriteria.CRITERIA_NAME)==null) {
            return null;
        } else {
            return getSearchTerm(AssetTypeCriteria.CRITERIA_NAME).getValue();
        }
    }

    /**
     * Uses the same null-when-unset rule as getNameCriteria.
     */
    public String getArcheTypeCriteria() {
        if (getSearchTerm(AssetTypeCriteria.CRITERIA_ARCHETYPE)==null) {
            return null;
        } else {
            return getSearchTerm(AssetTypeCriteria.CRITERIA_ARCHETYPE).getValue();
        }
    }    
}
