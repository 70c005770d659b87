/*
 * Holds the search terms for SFID candidate entries and states which keys are allowed. The one
 * setter needs a value and an operator together and rejects malformed input with OpenAPIException.
 * getSupportedKeys lists all eight key constants, including the seven that have no setter here.
 */
package com.renrevik.cmee.openapi.query;

import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.query.SearchTermGroup;

/**
 * The SFIDCandidateCriteria object is used to hold criteria for querying
 * SFIDCandidate entries.
 */
public class SFIDCandidateCriteria extends SearchTermGroup {
    public static final String CRITERIA_SFIDVALUE = "sfidvalue";

    public static final String CRITERIA_SFIDALGORITHM = "sfidalgorithm";

    public static final String CRITERIA_SOURCE = "source";

    public static final String CRITERIA_GENERATEDBYID = "generatedbyid";

    public static final String CRITERIA_HOSTNAME = "hostname";

    public static final String CRITERIA_HOSTIP = "hostip";

    public static final String CRITERIA_GENERATEDDATE = "generateddate";

    public static final String CRITERIA_FILEPATH = "filepath";

    /*
     * Expects the sfid value and the search operator; fails with an invalid
     * criteria error otherwise.
     */
    public void setSFIDValueCriteria(String[] pCrit) throws OpenAPIException {
        // Null input and arrays with fewer than two elements both raise ERR_INVALID_CRITERIA;
        // elements after the second are ignored.
        if (pCrit == null) {
            throw new OpenAPIException(OAPIMessages.ERR_INVALID_CRITERIA);
        }
        if (pCrit.length < 2) {
            // this isn't a criteria
            throw new OpenAPIException(OAPIMessages.ERR_INVALID_CRITERIA);
        }
        // The first element is the value and the second the operator, so {"abc", "like"} adds
        // "abc" under "sfidvalue" with the "like" operator.
        addSearchTerm(SFIDCandidateCriteria.CRITERIA_SFIDVALUE, pCrit[0],
                pCrit[1]);
    }

    @Override
    public String[] getSupportedKeys() {
        // Builds a fresh array on each call, in alphabetical order of the key text, so changing it
        // does not affect later calls.
        String[] lRet = new String[8];
        lRet[0] = CRITERIA_FILEPATH;
        lRet[1] = CRITERIA_GENERATEDBYID;
        lRet[2] = CRITERIA_GENERATEDDATE;
        lRet[3] = CRITERIA_HOSTIP;
        lRet[4] = CRITERIA_HOSTNAME;
        lRet[5] = CRITERIA_SFIDALGORITHM;
        lRet[6] = CRITERIA_SFIDVALUE;
        lRet[7] = CRITERIA_SOURCE;

        return lRet;
    }
}
