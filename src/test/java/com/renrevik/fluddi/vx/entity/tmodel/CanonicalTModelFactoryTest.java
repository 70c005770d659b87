/*
 * Checks the canonical tModel factory singleton. A canonical key must be recognized in both its v2
 * and v3 forms, and an unknown key must not be. Looking a key up with a version number must hand
 * back the XML entity of that version, carrying the same key. A find by identifier bag must match
 * none of the canonical tModels.
 */
package com.renrevik.fluddi.vx.entity.tmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.sellevan.apiv3.types.Find_tModel;
import org.sellevan.apiv3.types.IdentifierBag;
import org.sellevan.apiv3.types.KeyedReference;

/**
 * The canonical tModels loaded from canonical.zip.
 */
public class CanonicalTModelFactoryTest {

    @Test
    public void canonicalKeysAreKnownInBothVersions() {
        CanonicalTModelFactory lFactory = CanonicalTModelFactory.getInstance();
        CanonicalKey lTypes = CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES;
        // The v2 key is upper-cased before the check, so the lookup is expected to ignore the case
        // of v2 keys.
        assertTrue(lFactory.isCanonicalTModel(lTypes.getV2Key().toUpperCase()));
        assertTrue(lFactory.isCanonicalTModel(lTypes.getV3Key()));
        assertFalse(lFactory.isCanonicalTModel("uddi:not.canonical"));
        // The version argument picks the entity class: 3 must yield the v3 TModelXml and 2 the v2
        // one, or the cast throws ClassCastException.
        assertEquals(lTypes.getV3Key(), ((com.renrevik.fluddi.v3.entity.TModelXml) lFactory.getCanonicalTModel(lTypes.getV3Key(), 3)).getTModelKey());
        assertEquals(lTypes.getV2Key(), ((com.renrevik.fluddi.v2.entity.TModelXml) lFactory.getCanonicalTModel(lTypes.getV2Key(), 2)).getTModelKey());
        // The v3 key list is compared by string, so getCanonicalKeys(3) must hold the keys as
        // strings.
        assertTrue(lFactory.getCanonicalKeys(3).contains(lTypes.getV3Key().toString()));
    }

    @Test
    public void anIdentifierFindSkipsTModelsWithoutIdentifiers() throws Exception {
        KeyedReference lRef = new KeyedReference();
        // The reference names a canonical tModel key and a value, so only a tModel carrying a
        // matching identifier could satisfy the find.
        lRef.setTModelKey(CanonicalTModelFactory.TMODEL_RENREVIK_CAT_ID.getV3Key());
        lRef.setKeyValue("42");
        IdentifierBag lBag = new IdentifierBag();
        lBag.setKeyedReference(new KeyedReference[] {lRef});
        Find_tModel lFind = new Find_tModel();
        lFind.setIdentifierBag(lBag);
        // the canonical tModels carry no identifier bag
        assertEquals(0, CanonicalTModelFactory.getInstance().findCanonicalTModels(lFind).length);
    }
}
