/*
 * Checks policy evaluation through AssetFactory and PolicyHelper. One asset holds a policy
 * assertion; a second gets that asset as primary of the AppliedPolicies relationship;
 * evaluateAsset then reads the second asset's assertion results. result replaces those results
 * with a single one and saves, so each evaluation sees only the latest value. A second test
 * round-trips a PolicySummary through its XML.
 */
package com.renrevik.cmee.factory;

import static com.renrevik.cmee.CoreDb.asset;
import static com.renrevik.cmee.CoreDb.setting;
import static org.junit.Assert.assertEquals;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.PolicyAssertion;
import com.renrevik.cmee.entity.asset.PolicyAssertionResult;
import com.renrevik.cmee.entity.asset.PolicySummary;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.db.DBconnection;

import java.util.Date;

import org.junit.After;
import org.junit.Test;

/**
 * Policies: an asset holding policy assertions, applied to another asset through the policy
 * relationship, evaluated from that asset's assertion results.
 */
public class PolicyHelperTest {
    private final AssetFactory mAssets = AssetFactory.getInstance();
    private final DBconnection mConn;

    public PolicyHelperTest() throws Exception {
        mConn = new DBconnection("PolicyHelperTest");
    }

    @After
    public void cleanup() {
        mConn.cleanup();
    }

    /**
     * Replaces every stored result on the asset with this one result before saving.
     */
    private void result(Asset pAsset, long pAssertionID, String pValue) throws Exception {
        PolicyAssertionResult lResult = new PolicyAssertionResult();
        lResult.setAssertionID(pAssertionID);
        lResult.setEvaluationDate(new Date());
        lResult.setEvaluationValue(pValue);
        pAsset.setPolicyAssertionResults(new PolicyAssertionResult[] { lResult });
        mAssets.saveAsset(mConn, pAsset, 1);
    }

    @Test
    public void anAppliedPolicyIsEvaluatedFromTheAssertionResults() throws Exception {
        // Policies are switched on through a setting before any evaluation.
        setting("cmee.asset-policy.enable", "true");
        // The relationship type is created only when absent, so a database that already has it is
        // left unchanged.
        if (RelationshipFactory.getInstance().getRelationshipType(mConn, "AppliedPolicies") == null) {
            RelationshipType lType = new RelationshipType();
            lType.setName("AppliedPolicies");
            lType.setDisplayPrimary("Applied policies");
            lType.setDisplaySecondary("Applied to");
            lType.setDirection(RelationshipType.DIRECTION_ORDERED_BIDIRECTIONAL);
            RelationshipFactory.getInstance().saveRelationshipType(mConn, lType);
        }
        Asset lPolicy = asset(mConn, "Policy licence");
        PolicyAssertion lAssertion = new PolicyAssertion();
        lAssertion.setName("licence approved");
        lAssertion.setTechnicalDefinition("licence = approved");
        lPolicy.addPolicyAssertion(lAssertion);
        mAssets.saveAsset(mConn, lPolicy, 1);
        // The assertion gets its ID on save, so it is read back from the reloaded policy asset.
        long lAssertionID = mAssets.get(mConn, lPolicy.getID()).getPolicyAssertions()[0].getID();

        Asset lAsset = asset(mConn, "Policy governed");
        RelationshipType lApplied = RelationshipFactory.getInstance().getRelationshipType(mConn, "AppliedPolicies");
        // The policy is the primary side of the relationship saved on the governed asset.
        lApplied.setPrimaryIDs(new Long[] { lPolicy.getID() });
        lAsset.setRelationshipTypes(new RelationshipType[] { lApplied });
        mAssets.saveAsset(mConn, lAsset, 1);
        assertEquals(lPolicy.getID(), ((Asset) mAssets.get(mConn, lAsset.getID())._getAppliedPolicies(mConn).get(0)).getID());
        // Before any assertion result is saved, evaluation returns null rather than "true" or
        // "false".
        assertEquals(null, PolicyHelper.evaluateAsset(mConn, mAssets.get(mConn, lAsset.getID())));

        // Each call reloads the asset, so the result is saved over its latest stored state; a
        // passing value evaluates to "true", a failing one to "false".
        result(mAssets.get(mConn, lAsset.getID()), lAssertionID, PolicyHelper.EVAL_PASS);
        assertEquals("true", PolicyHelper.evaluateAsset(mConn, mAssets.get(mConn, lAsset.getID())));
        result(mAssets.get(mConn, lAsset.getID()), lAssertionID, PolicyHelper.EVAL_FAIL);
        assertEquals("false", PolicyHelper.evaluateAsset(mConn, mAssets.get(mConn, lAsset.getID())));
    }

    @Test
    public void anAppliedPolicyReadsItsIDBackFromItsXML() throws Exception {
        PolicySummary lPolicy = new PolicySummary();
        lPolicy.setPolicyID(42);
        XQLTool lXQL = new XQLTool();
        // toXML output is parsed by XQLTool, and fromXML reads the policy ID back from it, e.g. 42
        // in and 42 out.
        lXQL.setXML(lPolicy.toXML());
        PolicySummary lRead = new PolicySummary();
        lRead.fromXML(lXQL);
        assertEquals(42, lRead.getPolicyID());
    }
}
