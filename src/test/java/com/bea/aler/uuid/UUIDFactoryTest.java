/*
 * Checks that UUIDFactory output passes its own verifyUUID check in lower or upper case, and that
 * two calls give different values. It also checks that null, free text and a short value fail.
 */
package com.bea.aler.uuid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UUIDFactoryTest
{
    @Test
    public void generatedUUIDsVerifyAndDiffer()
    {
        UUIDFactory lFactory = UUIDFactory.getInstance();
        String lUUID = lFactory.generateUUID();
        assertTrue(lFactory.verifyUUID(lUUID));
        assertTrue(lFactory.verifyUUID(lUUID.toUpperCase()));
        assertNotEquals(lUUID, lFactory.generateUUID());
    }

    @Test
    public void malformedUUIDsFail()
    {
        UUIDFactory lFactory = UUIDFactory.getInstance();
        assertFalse(lFactory.verifyUUID(null));
        assertFalse(lFactory.verifyUUID("asset-42"));
        // The last group of this value has eleven hex digits instead of twelve.
        assertFalse(lFactory.verifyUUID("0f8fad5b-d9cb-469f-a165-70867728950"));
    }
}
