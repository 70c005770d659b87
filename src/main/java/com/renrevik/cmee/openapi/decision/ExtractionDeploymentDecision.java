package com.renrevik.cmee.openapi.decision;

/**
 * The ExtractionDeploymentDecision provides the information for asking the
 * user how to handle the deployment of an asset discovered during an
 * extraction.
 */
public class ExtractionDeploymentDecision extends Decision {
    /**
     * The extraction associated with this decision request.
     */
    protected long mExtractionID = 0;

    /**
     * Stays null until setStatus is called; mExtractionID likewise stays 0 until set.
     */
    protected String status = null;

    /**
     * Stores the extraction ID this decision refers to, whatever the parameter name says.
     */
    public void setExtractionID(long pConsumedAssetID) {
        mExtractionID = pConsumedAssetID;
    }

    /**
     * Set the status that should be stamped to the asset
     * 
     * @param pStatus
     *        the status
     */
    public void setStatus(String pStatus) {
        status = pStatus;
    }

    public long getExtractionID() {
        return mExtractionID;
    }

    public String getStatus() {
        return status;
    }

}
