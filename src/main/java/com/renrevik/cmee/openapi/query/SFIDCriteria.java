/*
 * Stores search terms for SFID entries: a value string and asset and project IDs written as
 * decimal text.
 */
package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;

/**
 * The SFIDCriteria object is used to hold criteria for querying SFID entries.
 */
public class SFIDCriteria extends SearchTermGroup {
    public static final String CRITERIA_VALUE = "value";
    public static final String CRITERIA_ASSET_ID = "assetid";
    public static final String CRITERIA_PROJECT_ID = "projectid";

    public void setValueCriteria(String pName) {
        addSearchTerm(CRITERIA_VALUE, pName);
    }

    /**
     * Unlike the asset criteria, there is no positive-only check, so ID 0 is stored as "0".
     */
    public void setAssetIDCriteria(long pAssetID) {
        addSearchTerm(CRITERIA_ASSET_ID, "" + pAssetID);
    }

    public void setProjectIDCriteria(long pProjectID) {
        addSearchTerm(CRITERIA_PROJECT_ID, "" + pProjectID);
    }
}
