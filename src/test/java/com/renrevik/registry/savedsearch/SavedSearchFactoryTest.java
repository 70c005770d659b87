/*
 * Saves searches through SavedSearchFactory and reads them back from the database after clearing
 * the factory's cache. The first test links a search to user 1. It checks that validate refuses
 * the same name for that user but accepts it for another, and that a deleted search is no longer
 * found. The second test checks that all values of an IN term survive the round trip. The third
 * inserts a SAVEDSEARCHES row without terms and expects loading it to fail.
 */
package com.renrevik.registry.savedsearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.IN;
import com.renrevik.geneva.query.terms.SearchTerm;
import com.renrevik.testsupport.WebApp;

import org.junit.Test;

/**
 * A saved search keeps its search terms, is linked to its user, takes a name once per user and
 * goes with its terms when deleted. Links load their entities through the portlet definitions
 * of the web application, which is started for that.
 */
public class SavedSearchFactoryTest {

    @Test
    public void searchesAreSavedLinkedToTheirUserAndDeleted() throws Exception {
        WebApp.baseUrl();
        SavedSearchFactory lFactory = SavedSearchFactory.getInstance();
        DBconnection lConn = new DBconnection("SavedSearchFactoryTest");
        try {
            SavedSearch lSearch = lFactory.create();
            lSearch.setName("My components");
            lSearch.setDescription("components named parser");
            SearchTermGroup lTerms = new SearchTermGroup();
            lTerms.addSearchTerm("name", "parser", SearchTermGroup.OPERATOR_LIKEIC);
            lSearch.setSearchTermGroup(lTerms);
            lFactory.save(lConn, lSearch);
            // Linking to user 1 is what makes the name count against that user in the validate
            // checks below.
            lFactory.createLink(lConn, lSearch, SecUserFactory.getInstance().load(lConn, 1, false));

            // Clearing the cache makes get read the search from the database rather than return
            // the object just saved.
            lFactory.clearCache();
            SavedSearch lRead = lFactory.get(lConn, lSearch.getID());
            assertEquals("My components", lRead.getName());
            assertEquals("parser", lRead.getSearchTermGroup().findSearchTerm("name").getValue());

            SavedSearch lSameName = lFactory.create();
            lSameName.setName("my components");
            lSameName.setDescription("");
            lSameName.setSearchTermGroup(lTerms);
            // The name differs from the saved one only in case. validate refuses it for user 1 and
            // accepts it for user 2, so the check ignores case and is made per user.
            assertFalse(lFactory.validate(lSameName, "user", 1, lConn, false).isSuccess());
            assertTrue(lFactory.validate(lSameName, "user", 2, lConn, false).isSuccess());

            lFactory.delete(lConn, lSearch.getID());
            // A deleted search gives null, unlike a row without terms, which throws in the last
            // test.
            assertNull(lFactory.get(lConn, lSearch.getID()));
        } finally {
            lConn.cleanup();
        }
    }

    @Test
    public void everyValueOfAnInTermComesBack() throws Exception {
        SavedSearchFactory lFactory = SavedSearchFactory.getInstance();
        DBconnection lConn = new DBconnection("SavedSearchFactoryTest");
        try {
            SavedSearch lSearch = lFactory.create();
            // The nanoTime suffix keeps the name different from searches saved by earlier runs.
            lSearch.setName("Three types " + System.nanoTime());
            lSearch.setDescription("");
            SearchTermGroup lTerms = new SearchTermGroup();
            lTerms.addSearchTerm(new IN("assettype", new String[] { "1", "2", "3" }));
            lSearch.setSearchTermGroup(lTerms);
            lFactory.save(lConn, lSearch);

            lFactory.clearCache();
            SearchTerm lRead = lFactory.get(lConn, lSearch.getID()).getSearchTermGroup().findSearchTerm("assettype");
            assertEquals("in", lRead.getOperator());
            // The operator comes back as in, with all three values in their original order.
            assertArrayEquals(new String[] { "1", "2", "3" }, lRead.getValues());
        } finally {
            lConn.cleanup();
        }
    }

    @Test
    public void aSearchWithoutItsTermsIsNotLoaded() throws Exception {
        DBconnection lConn = new DBconnection("SavedSearchFactoryTest");
        try {
            long lID = lConn.getNextID("SAVEDSEARCHES");
            // A search row with no search terms stored for it.
            DBcursorEx lCursor = lConn.getNativeConnection().prepareCursor("insert into SAVEDSEARCHES (id, name, description) values (?, 'No terms', '')");
            lCursor.setLong(1, lID);
            lCursor.doSQL();
            lCursor.cleanup();
            try {
                SavedSearchFactory.getInstance().get(lConn, lID);
                fail("loaded without its search terms");
            } catch (Exception e) {
                // The error message must name searchTerms and is also the assertion message, so a
                // failure shows it.
                assertTrue(e.getMessage(), e.getMessage().contains("searchTerms"));
            }
        } finally {
            lConn.cleanup();
        }
    }
}
