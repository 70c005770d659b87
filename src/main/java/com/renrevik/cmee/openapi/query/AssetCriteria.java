/*
 * Collects the search terms for an asset query as a group of named string values. Each setter
 * stores its argument under one of the key constants, converting numbers to decimal text and, for
 * name, version, description, keyword and general text, passing the "like" operator. The numeric
 * ID and asset type setters drop values that are not positive, so an unset ID adds no term. The
 * categorization key is built per categorization type, and the name is the only value with a
 * getter here.
 */
package com.renrevik.cmee.openapi.query;

import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;

/**
 * The AssetCriteria object is used to hold criteria for querying assets.
 */
public class AssetCriteria extends SearchTermGroup {
    // List of Search Criteria Fields
    /**
     * Search by Asset ID
     */
    public static final String CRITERIA_ID = "id";
    
    /**
     * Search by SFIDValue
     */
    public static final String CRITERIA_HASH = "hash";

    /**
     * Search by Name
     */
    public static final String CRITERIA_NAME = "name";

    /**
     * Search by Version
     */
    public static final String CRITERIA_VERSION = "version";

    /**
     * Search by Description
     */
    public static final String CRITERIA_DESCRIPTION = "description";

    /**
     * Search by Keyword
     */
    public static final String CRITERIA_KEYWORD = "keyword";
    
    /**
     * search by name, description, keyword, version
     */
    public static final String CRITERIA_GENERAL = "general";

    /**
     * Search by the asset type id.
     */
    public static final String CRITERIA_ASSETTYPE = "assettypeid";

    /**
     * Search by categorization id.
     */
    public static final String CRITERIA_CATEGORIZATION = "categorization.";

    /**
     * Search by unique element
     */
    public static final String CRITERIA_UNIQUEELEMENT = "uniqueelement";

    /**
     * Exact match flag
     */
    public static final String CRITERIA_EXACT_MATCH = "exactMatch";

    /**
     * Browsable only flag
     */
    public static final String CRITERIA_BROWSABLE_ONLY = "browsableOnly";

    /**
     * Search by UUID element
     */
    public static final String CRITERIA_UUID = "uuid";

    /**
     * A positive ID such as 42 is stored as the text "42"; 0 or a negative ID adds no term, so the
     * query is not limited by ID.
     */
    public void setIDCriteria(long pID) {
        if (pID > 0) {
            addSearchTerm(AssetCriteria.CRITERIA_ID, "" + pID);
        }
    }

    public void setNameCriteria(String pName) {
        // The "like" operator goes with the name, whereas the ID, unique element and UUID setters
        // use the two-argument form with no operator.
        addSearchTerm(AssetCriteria.CRITERIA_NAME, pName, "like");
    }
    
    /**
     * Returns an empty string when no name term is stored, so callers cannot tell an absent name
     * from an empty one.
     */
    public String getNameCriteria() {
        SearchTerm lCriteria = getSearchTerm(AssetCriteria.CRITERIA_NAME);
        String lValue = "";
        if (lCriteria != null) {
        lValue = getSearchTerm(AssetCriteria.CRITERIA_NAME).getValue();
    }
        return lValue;
    }
    
    public void setUniqueElementCriteria(String pElement) {
        addSearchTerm(AssetCriteria.CRITERIA_UNIQUEELEMENT, pElement);
    }

    /**
     * Puts a "|" after every value, so {"a", "b"} becomes "a|b|" under the hash key; an empty
     * array gives "", and a null array throws NullPointerException at the length check.
     */
    public void setSFIDCriteria(String[] pSFIDs) {
        String lCriteria = "";
        for (int i = 0; i < pSFIDs.length; i++) {
            lCriteria = lCriteria + pSFIDs[i] + "|";
        }
        addSearchTerm(AssetCriteria.CRITERIA_HASH, lCriteria);
    }

    public void setVersionCriteria(String pVersion) {
        addSearchTerm(AssetCriteria.CRITERIA_VERSION, pVersion, 
                "like");
    }

    public void setDescriptionCriteria(String pDescription) {
        addSearchTerm(AssetCriteria.CRITERIA_DESCRIPTION, pDescription, 
                "like");
    }

    public void setKeywordCriteria(String pKeyword) {
        addSearchTerm(AssetCriteria.CRITERIA_KEYWORD, pKeyword, 
                "like");
    }

    public void setGeneralCriteria(String pGeneral) {
        addSearchTerm(AssetCriteria.CRITERIA_GENERAL, pGeneral, 
                "like");
    }

    /**
     * Uses the same positive-only rule as setIDCriteria, so type ID 0 leaves the query unfiltered
     * by type.
     */
    public void setAssetTypeCriteria(long pAssetTypeID) {
        if (pAssetTypeID > 0) {
            addSearchTerm(AssetCriteria.CRITERIA_ASSETTYPE, "" 
                    + pAssetTypeID);
        }
    }

    /**
     * The key holds the type ID, so a categorization of type 3 with ID 17 is stored as key
     * "categorization.3" with value "17"; a null argument throws NullPointerException.
     */
    public void setCategorizationCriteria(Categorization pCategorization) {
        addSearchTerm(AssetCriteria.CRITERIA_CATEGORIZATION 
                + pCategorization.getTypeID(), "" + pCategorization.getID());
    }

    /**
     * The flag is stored exactly as given, with no check that it reads as true or false.
     */
    public void setExactMatchCriteria(String pExactMatch) {
        addSearchTerm(AssetCriteria.CRITERIA_EXACT_MATCH, pExactMatch);
    }

    public void setBrowsableOnlyCriteria(String pBrowsableOnly) {
        addSearchTerm(AssetCriteria.CRITERIA_BROWSABLE_ONLY, pBrowsableOnly);
    }

    /**
     * Like the unique element, the UUID is stored with the default form and no operator.
     */
    public void setUUIDCriteria(String pElement) {
        addSearchTerm(AssetCriteria.CRITERIA_UUID, pElement);
    }
}
