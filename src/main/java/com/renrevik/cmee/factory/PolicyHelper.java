package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.PolicyAssertion;
import com.renrevik.cmee.entity.asset.PolicyAssertionResult;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;

import java.util.List;
import java.util.Map;

/**
 * Static helpers that combine assertion and policy results into "true", "false" or null and map
 * those results to icon paths. Evaluations return null when the "cmee.asset-policy.enable" setting
 * is off.
 */
public class PolicyHelper {
    public static String EVAL_PASS      = "pass";      // lowercase
    public static String EVAL_FAIL      = "fail";       // lowercase
    public static String EVAL_UNKNOWN   = "unknown";    // lowercase

    public static String IMAGE_NORESULTS        = "policy/QANoResults.gif";
    public static String IMAGE_PASS             = "policy/QAAccepted.gif";
    public static String IMAGE_FAIL             = "policy/QANotAccepted.gif";
    public static String IMAGE_NOTAPPLICABLE    = "policy/QANotApplicable.gif";

    // This variable indicates whether to use strict rules for evaluating asset and
    // policy results.  If this is true then in this hierarchy:
    //      Policy -> Assertion/Assertion Sets -> Asset
    // any false result causes an evaluation of false, and any indeterminate result
    // (without a false one) causes an indeterminate evaluation.
    // It is used both when evaluating an asset and when evaluating a policy.
    protected static boolean sUseStrictPolicyEvaluationRules = true;


    static PolicyHelper sInstance = new PolicyHelper();

    /**
     * Asset evaluations are based on the results of the Asset's Policies.
     * The policy results are combined using the default strict evaluation rules flag.
     * @param pConn
     * @param pAsset
     * @return
     */
    public static String evaluateAsset(DBconnection pConn, Asset pAsset) {
        return PolicyHelper.evaluateAsset(pConn,pAsset, sUseStrictPolicyEvaluationRules);
    }

    /**
     * Each policy is first reduced with the default rules; pStrictFailure applies only when the
     * per-policy results are combined. A null policy result counts as indeterminate, and an asset
     * with no applied policies evaluates to null.
     */
    protected static String evaluateAsset(DBconnection pConn, Asset pAsset, boolean pStrictFailure) {
        boolean lPoliciesEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.asset-policy.enable");
        String lRet = null;
        if (!lPoliciesEnabled) {
            // policy evaluation disabled.
            return null;
        }
        List lAppliedPolicies = pAsset._getAppliedPolicies(pConn);
        String lOverallResult = null;
        String[] lPolicyResults = new String[lAppliedPolicies.size()];
        for (int i =0; i < lAppliedPolicies.size(); i++) {
            // get the asset's selected applied policies
            String lPolicyResult = null;
            Asset lPolicy = (Asset) lAppliedPolicies.get(i);
            lPolicyResult = evaluatePolicyAgainstAsset(pAsset, lPolicy);
            lPolicyResults[i] = lPolicyResult;
        }
        lOverallResult = PolicyHelper.evaluateResults(lPolicyResults, pStrictFailure);
        return lOverallResult;
    }


    /**
     * Takes an asset and policy and evaluates the Asset's results against the Policy.
     * @param pAsset
     * @param pPolicy
     * @return
     */
    public static String evaluatePolicyAgainstAsset(Asset pAsset, Asset pPolicy) {
        boolean lPoliciesEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.asset-policy.enable");
        String lRet = null;
        if (!lPoliciesEnabled) {
            // policy evaluation disabled.
            return null;
        }

        Map lResultsMap = pAsset._getPolicyAssertionResults();
        PolicyAssertion[] lAssertions = pPolicy.getPolicyAssertions();
        String[] lAssertionResults = new String[lAssertions.length];
        for(int j = 0; j < lAssertions.length; j++) {
            long lAssertionID = lAssertions[j].getID();
            PolicyAssertionResult result = (PolicyAssertionResult) lResultsMap.get(new Long(lAssertionID));
            // An assertion with no recorded result counts as "unknown", which is indeterminate in
            // evaluateResults. A policy with no assertions evaluates to null.
            String lAssertionStatus = "unknown";
            if (result != null) {
                lAssertionStatus = result.getEvaluationValue();
            }
            lAssertionResults[j] = lAssertionStatus;
        }
        lRet = PolicyHelper.evaluateResults(lAssertionResults);
        return lRet;
    }

    /**
     * Evaluates a vector of string results [true,false,unknown]
     * against a set of rules that return one of those three results to determine
     * the overall evaluation of the passed in results.
     * @param pResults
     * @return
     */
    public static String evaluateResults(String[] pResults) {
        return evaluateResults(pResults, sUseStrictPolicyEvaluationRules);
        
    }

    protected static String evaluateResults(String[] pResults, boolean pStrictFailure) {
        String lReturnResult = null;

        boolean lFoundPass = false;
        boolean lFoundFail = false;
        boolean lFoundIndeterminate = false;

        for(int j = 0; j < pResults.length; j++) {
            if (pResults[j]!=null) {
                // Matching ignores case and accepts "pass"/"true" and "fail"/"false"; null and any
                // other string, such as "unknown", are indeterminate.
                if (pResults[j].equalsIgnoreCase("pass") || pResults[j].equalsIgnoreCase("true")) {
                    lFoundPass = true;
                } else if (pResults[j].equalsIgnoreCase("fail") || pResults[j].equalsIgnoreCase("false")) {
                    lFoundFail = true;
                } else {
                    lFoundIndeterminate = true;
                }
            } else{
                lFoundIndeterminate = true;
            }
        }

        // Strict rules: any fail wins, e.g. {"pass","unknown","fail"} gives "false";
        // {"pass","unknown"} gives null; only passes give "true".
        if (pStrictFailure) {
            if (lFoundFail) {
                lReturnResult = "false";
            } else if (lFoundIndeterminate) {
                lReturnResult = null;
            } else if (lFoundPass) {
                lReturnResult = "true";
            } else {
                // no results at all
                lReturnResult = null;
            }
        } else {
            // Lenient rules: any indeterminate, or a mix of pass and fail, gives null; e.g.
            // {"fail","fail"} gives "false" and {"pass","true"} gives "true".
            if ((lFoundIndeterminate) ||
                (lFoundFail == true && lFoundPass == true)){
                lReturnResult = null;
            } else if (lFoundFail == true || lFoundPass == true){
                if (lFoundFail==true && lFoundPass==false) {
                    lReturnResult = "false";
                } else {
                    lReturnResult = "true";
                }
            } else {
                lReturnResult = null;
            }
        }

        // The result is "true", "false" or null, never the EVAL_ constants; an empty array gives
        // null in both modes.
        return lReturnResult;
    }


    /**
     * Returns the images representing the message string value.
     * Currently we have
     * pass (if the state parses as boolean true)
     * fail (for any other non-empty state)
     * no results (if null or an empty string is passed)
     * not applicable (if policy evaluation is disabled)
     * @param pState
     * @return
     */
    public static String iconFor(String pState) {
        return iconFor(pState, false);
    }


    /**
     * identical to PolicyHelper.iconFor(String) but returns the 'big'
     * variant of the image when pBig is true.
     * @param pState
     * @return
     */
    public static String iconFor(String pState, boolean pBig) {
        boolean lPoliciesEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.asset-policy.enable");
        String lRet = null;
        // With policies disabled the not-applicable icon is returned whatever pState holds.
        if (!lPoliciesEnabled) {
            lRet = IMAGE_NOTAPPLICABLE;
        } else {
            if (pState==null || pState.equals("")) {
                lRet = IMAGE_NORESULTS;
            } else {
                // Only "true" in any case counts as pass; any other non-empty string, including
                // "false", gives the fail icon.
                if (Boolean.valueOf(pState).booleanValue()==true) {
                    lRet = IMAGE_PASS;
                } else {
                    lRet = IMAGE_FAIL;
                }
            }
        }

        if (pBig) {
            // "big" is inserted after the last slash, so "policy/QAAccepted.gif" becomes
            // "policy/bigQAAccepted.gif"; a path with no slash gets "big" at the front.
            int lSplit = lRet.lastIndexOf('/');
            lRet = lRet.substring(0, lSplit+1) + "big" + lRet.substring(lSplit+1);
        }

        return lRet;
    }


    private PolicyHelper(){
    }

}
