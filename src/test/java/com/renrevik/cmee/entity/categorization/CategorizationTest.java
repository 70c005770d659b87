package com.renrevik.cmee.entity.categorization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A categorization's XML, as export writes it and import reads it back.
 */
public class CategorizationTest {

    @Test
    public void descriptionComesBackUnchangedFromItsXML() throws Exception {
        Categorization lCat = new Categorization(7, "Finance", "R&D <core>", 0, 3);
        Categorization lRead = new Categorization();
        lRead.fromXML(null, lCat.toXML(true, null), true);
        assertEquals("R&D <core>", lRead.getDescription());
    }
}
