/*
 * Tests Qualifiers built from a plain Find_business. Category bags match only when the entity
 * carries every keyed reference of the find, identifier bags match when any one is present, and a
 * list head beyond the results gives an empty list.
 */
package com.renrevik.fluddi.vx.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.axis.types.URI;
import org.junit.Test;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Find_business;
import org.sellevan.apiv3.types.IdentifierBag;
import org.sellevan.apiv3.types.KeyedReference;

/**
 * Find qualifiers of a v3 find_business without any key-combination qualifier.
 */
public class QualifiersTest {

    /**
     * Creating the URI may throw, which is why the helper declares Exception.
     */
    private static KeyedReference ref(String pKey, String pValue) throws Exception {
        KeyedReference lRef = new KeyedReference();
        lRef.setTModelKey(new URI(pKey));
        lRef.setKeyValue(pValue);
        return lRef;
    }

    @Test
    public void everyCategoryKeyMustMatch() throws Exception {
        CategoryBag lFind = new CategoryBag();
        lFind.setKeyedReference(new KeyedReference[] {ref("uddi:example.org:a", "1"), ref("uddi:example.org:b", "2")});
        CategoryBag lEntity = new CategoryBag();
        lEntity.setKeyedReference(new KeyedReference[] {ref("uddi:example.org:b", "2")});
        // The entity lacks the "a" reference, so requiring every category key fails.
        assertFalse(new Qualifiers(new Find_business()).compareCategoryBags(lFind, lEntity, 3));
    }

    @Test
    public void anyIdentifierKeyMayMatch() throws Exception {
        IdentifierBag lFind = new IdentifierBag();
        lFind.setKeyedReference(new KeyedReference[] {ref("uddi:example.org:a", "1"), ref("uddi:example.org:b", "2")});
        IdentifierBag lEntity = new IdentifierBag();
        lEntity.setKeyedReference(new KeyedReference[] {ref("uddi:example.org:a", "1")});
        // The entity holds only "a", and one matching identifier is enough.
        assertTrue(new Qualifiers(new Find_business()).compareIdentifierBags(lFind, lEntity, 3));
    }

    @Test
    public void aListHeadPastTheEndGivesAnEmptyPage() throws Exception {
        Find_business lFind = new Find_business();
        lFind.setListHead(Integer.valueOf(5));
        // With three results, a list head of 5 lies past the end whether it counts from 0 or from
        // 1, so the page is empty.
        assertEquals(0, new Qualifiers(lFind).applyResultCriteria(Arrays.asList("a", "b", "c")).size());
    }
}
