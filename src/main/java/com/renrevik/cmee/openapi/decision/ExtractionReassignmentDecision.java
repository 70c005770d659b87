package com.renrevik.cmee.openapi.decision;

/**
 * This decision holds the information for reassigning an extraction to
 * another user or project.
 */
public class ExtractionReassignmentDecision extends Decision {

    /**
     * The user ID assigned at this time
     */
    protected long userID = 0;

    /**
     * The user ID to reassign to
     */
    protected long reassignUserID = 0;

    /**
     * The extraction ID
     */
    protected long extractionID = 0;

    /**
     * The project ID assigned at this time
     */
    protected long mProjectID = 0;

    /**
     * The reassignment type
     */
    protected String reassignType = null;

    /**
     * Plain holder: every ID stays 0 and reassignType stays null until its setter is called.
     */
    public void setUserID(long pUserID) {
        userID = pUserID;
    }

    /**
     * Carries the target user, while userID carries the current one.
     */
    public void setReassignUserID(long pReassignUserID) {
        reassignUserID = pReassignUserID;
    }

    public void setExtractionID(long pExtractionID) {
        extractionID = pExtractionID;
    }

    /**
     * The current project, which is kept apart from the user IDs.
     */
    public void setProjectID(long pProjectID) {
        mProjectID = pProjectID;
    }

    public void setReassignType(String pReassignType) {
        reassignType = pReassignType;
    }

    public long getUserID() {
        return userID;
    }

    public long getReassignUserID() {
        return reassignUserID;
    }

    public long getExtractionID() {
        return extractionID;
    }

    public long getProjectID() {
        return mProjectID;
    }

    public String getReassignType() {
        return reassignType;
    }

}
