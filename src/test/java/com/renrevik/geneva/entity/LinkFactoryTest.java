/*
 * Runs LinkFactory over one connection with two fresh IDs taken from the GEN_LINKS sequence. The
 * entity type is given as "person" for the source and "Person" for the target. Adding, counting,
 * reading and removing links must all treat the two spellings alike.
 */
package com.renrevik.geneva.entity;

import static org.junit.Assert.assertEquals;

import com.renrevik.db.DBconnection;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Links between people, in genperson_links, named by an entity type in any case.
 */
public class LinkFactoryTest {

    @Test
    public void aLinkIsAddedOnceAndFoundAndRemovedWhateverTheTypeCase() throws Exception {
        LinkFactory lFactory = new LinkFactory();
        DBconnection lConn = new DBconnection("LinkFactoryTest");
        try {
            long lOne = lConn.getNextID("GEN_LINKS");
            long lTwo = lConn.getNextID("GEN_LINKS");
            List lTwoKeys = Arrays.asList(new String[] { String.valueOf(lTwo) });
            assertEquals(1, lFactory.addLinks(lConn, "person", lOne, "Person", lTwoKeys));
            // The same link added again changes nothing and returns 0.
            assertEquals(0, lFactory.addLinks(lConn, "person", lOne, "Person", lTwoKeys));
            // The reverse link, from the second ID to the first, counts as a new link.
            assertEquals(1, lFactory.addLink(lConn, "person", lTwo, "Person", lOne));
            // The links of the first ID are returned as a list of ID strings.
            assertEquals(lTwoKeys, lFactory.getLinks(lConn, "person", lOne, "Person"));

            // the link and its reverse
            assertEquals(2, lFactory.removeLinks(lConn, "person", lOne, "Person", lTwoKeys));
            // After removal no link from the first ID remains under either spelling of the type.
            assertEquals(0, lFactory.getLinkCount(lConn, "person", lOne, "Person"));
        } finally {
            lConn.cleanup();
        }
    }
}
