/*
 * Checks that UDDI_BindingImpl.buildCategorySearchTerms turns a v3 category bag into search terms.
 * The first reference, keyed by the categorization type's tModel key, gives a term on
 * "regfield:categorization.102". The second reference has no tModel key and gives a term on
 * "cats.only".
 */
package com.renrevik.fluddi.impl;

import static org.junit.Assert.assertEquals;

import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.fluddi.vx.entity.Qualifiers;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;

import org.apache.axis.types.URI;
import org.junit.Test;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Find_business;
import org.sellevan.apiv3.types.KeyedReference;

/**
 * Category bags of a v3 find turned into search terms.
 */
public class UDDI_BindingImplTest {

    /**
     * A null key leaves the tModel key of the reference unset.
     */
    private static KeyedReference ref(URI pKey, String pValue) {
        KeyedReference lRef = new KeyedReference();
        lRef.setTModelKey(pKey);
        lRef.setKeyValue(pValue);
        return lRef;
    }

    @Test
    public void aReferenceWithoutTModelKeyMatchesItsValueAlone() throws Exception {
        URI lTypeKey;
        DBconnection lConn = new DBconnection();
        try {
            // the seeded categorization type 102
            lTypeKey = (URI) KeyGenerator.getKey(3, CategorizationFactory.getInstance().getCategorizationType(lConn, 102), EntityUUID.TYPE_TMODEL_CAT_TYPE);
        } finally {
            lConn.cleanup();
        }
        CategoryBag lBag = new CategoryBag();
        lBag.setKeyedReference(new KeyedReference[] {ref(lTypeKey, "Duplicate"), ref(null, "Web Services")});

        // Null goes where a connection would; the version argument 3 matches the one used to build
        // the key above.
        SearchTermGroup lGroup = UDDI_BindingImpl.getInstance().buildCategorySearchTerms(null, new Qualifiers(new Find_business()), lBag, 3);
        SearchTerm[] lTerms = lGroup.getSearchTerms();
        assertEquals("regfield:categorization.102", lTerms[0].getKey());
        assertEquals("cats.only", lTerms[1].getKey());
    }
}
