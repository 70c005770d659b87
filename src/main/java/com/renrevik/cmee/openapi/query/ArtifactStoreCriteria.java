package com.renrevik.cmee.openapi.query;

import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;

/**
 * The ArtifactStoreCriteria is used to hold criteria for querying artifact
 * stores
 */
public class ArtifactStoreCriteria extends SearchTermGroup {
    /**
     * The constants are the search term keys, and each setter and getter pair shares one of them.
     */
    public static final String HOST = "HOST";

    public static final String TYPE = "TYPE";

    public static final String BASEPATH = "BASEPATH";

    public static final String DOWNLOAD_BASEPATH = "DOWNLOAD_BASEPATH";

    public static final String VERSION_SPECIFIER = "VERSION_SPECIFIER";

    /**
     * Sets the host criteria. This is the hostname/IP address of the machine.
     *
     * @param pValue The host name criteria
     */
    public void setHostCriteria(String pValue) {
        // Every setter here adds its term with no operator.
        addSearchTerm(HOST, pValue);
    }

    public String getHostCriteria() {
        return getSearchTermValue(HOST);
    }

    /**
     * Sets the type criteria for specifying how the store should be managed.
     *
     * @param pValue The type value criteria
     */
    public void setTypeCriteria(String pValue) {
        addSearchTerm(TYPE, pValue);
    }

    public String getTypeCriteria() {
        return getSearchTermValue(TYPE);
    }

    /**
     * Set the base path criteria.
     */
    public void setBasepathCriteria(String pValue) {
        addSearchTerm(BASEPATH, pValue);
    }

    public String getBasepathCriteria() {
        return getSearchTermValue(BASEPATH);
    }

    /**
     * Get the download base path criteria.
     */
    public String getDownloadBasepathCriteria() {
        return getSearchTermValue(DOWNLOAD_BASEPATH);
    }

    public void setDownloadBasepathCriteria(String pValue) {
        addSearchTerm(DOWNLOAD_BASEPATH, pValue);
    }

    /**
     * Shared lookup for all getters; an absent term gives null rather than an empty string.
     */
    private String getSearchTermValue(String pTermName) {
        SearchTerm lSearchTerm = null;
        lSearchTerm = getSearchTerm(pTermName);
        if (lSearchTerm == null) {
            return null;
        } else {
            return lSearchTerm.getValue();
        }
    }

    /**
     * Uses the same null-when-absent lookup as the other getters.
     */
    public void setVersionSpecifier(String pValue) {
        addSearchTerm(VERSION_SPECIFIER, pValue);
    }

    public String getVersionSpecifier() {
        return getSearchTermValue(VERSION_SPECIFIER);
    }

}
