/*
 * Checks EntityUUID keys: one built from an entity ID, a key type and a server ID parses back to
 * the same fields. A key built once is built again with the new field after a setter changes it.
 */
package com.renrevik.fluddi.vx.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * UDDI keys built from and read back into their fields.
 */
public class EntityUUIDTest {

    @Test
    public void serverIdSurvivesARoundTrip() {
        EntityUUID lKey = new EntityUUID(559, EntityUUID.TYPE_SERVICE, 0);
        lKey.setServerID(0xabc);
        EntityUUID lRead = new EntityUUID(lKey.getKey());
        assertEquals(0xabc, lRead.getServerID());
        assertEquals(559, lRead.getEntityID());
    }

    @Test
    public void aKeyBuiltAgainAfterASetterEqualsAFreshKey() {
        EntityUUID lKey = new EntityUUID(559, EntityUUID.TYPE_SERVICE, 0);
        // Building the key once before setKeyType makes the test cover a key that was already
        // built and must reflect the later change.
        lKey.getKey();
        lKey.setKeyType(EntityUUID.TYPE_BUSINESS);
        assertEquals(new EntityUUID(559, EntityUUID.TYPE_BUSINESS, 0).getKey(), lKey.getKey());
    }
}
