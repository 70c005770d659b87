/*
 * Calls AssetSubsystem in process with arguments it should refuse and checks the server error code
 * of each OpenAPIException. The token is a plain constructed bean with an arbitrary string, which
 * is enough for paths that refuse before reaching the database. The code helper turns a call that
 * returns normally into a test failure.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.query.AssetCriteria;
import com.renrevik.framework.exception.OpenAPIException;

import org.junit.Test;

/**
 * The refusals AssetSubsystem gives before it touches the database.
 */
public class AssetSubsystemTest {

    /**
     * Unlike Runnable, this lets the lambdas throw the checked OpenAPIException.
     */
    private interface Call {
        void run() throws OpenAPIException;
    }

    private static int code(Call pCall) {
        try {
            pCall.run();
        } catch (OpenAPIException e) {
            return e.getServerErrorCode();
        }
        // fail throws, so the return after it never runs and exists only because the method must
        // return an int.
        fail("no OpenAPIException");
        return 0;
    }

    private final AssetSubsystem mSubsystem = AssetSubsystem.getInstance();
    private final AuthTokenBean mToken = new AuthTokenBean("unchecked");

    @Test
    public void evaluateNeedsCriteriaAndAKnownEvaluation() {
        // Empty criteria are refused with 7051 before the evaluation name is looked at.
        assertEquals(7051, code(() -> mSubsystem.assetEvaluate(mToken, new AssetCriteria(), AssetSubsystem.EVALUATION_SYNC_UPDATE)));
        AssetCriteria lCriteria = new AssetCriteria();
        lCriteria.setIDCriteria(1);
        // With an ID criterion set, the unknown evaluation name "other" is refused with 7052.
        assertEquals(7052, code(() -> mSubsystem.assetEvaluate(mToken, lCriteria, "other")));
    }

    @Test
    public void missingTokenAndArgumentsAreRefused() {
        // A null token gives 1002, a null asset 101 and null criteria 107.
        assertEquals(1002, code(() -> mSubsystem.assetRead(null, 1)));
        assertEquals(101, code(() -> mSubsystem.assetUpdate(mToken, null)));
        assertEquals(107, code(() -> mSubsystem.assetQuery(mToken, null)));
    }
}
