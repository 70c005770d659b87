/*
 * Checks that a categorization's description survives its XML round trip and that flattening a
 * categorization type joins the nested names without changing the tree.
 */
package com.renrevik.cmee.entity.categorization;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * A categorization's XML, as export writes it and import reads it back, and a type's flattened list.
 */
public class CategorizationTest {

    @Test
    public void descriptionComesBackUnchangedFromItsXML() throws Exception {
        // The description holds & and <, which must be escaped in the XML and restored on reading.
        Categorization lCat = new Categorization(7, "Finance", "R&D <core>", 0, 3);
        Categorization lRead = new Categorization();
        lRead.fromXML(null, lCat.toXML(true, null), true);
        assertEquals("R&D <core>", lRead.getDescription());
    }

    @Test
    public void flatteningATypeLeavesItsTreeAsItWas() throws Exception {
        Categorization lA = new Categorization(1, "A", "", 0, 3);
        Categorization lB = new Categorization(2, "B", "", 1, 3);
        lB.addChildItem(new Categorization(3, "C", "", 2, 3));
        lA.addChildItem(lB);
        CategorizationType lType = new CategorizationType();
        lType.addCategorizationItem(lA);
        // Flattening runs twice and only the second result is checked, so a first pass that
        // renamed the shared items would show up as doubled names.
        lType._getFlattenedCategorizations();
        List lFlat = lType._getFlattenedCategorizations();
        assertEquals("A : B", ((Categorization) lFlat.get(1)).getName());
        assertEquals("A : B : C", ((Categorization) lFlat.get(2)).getName());
        // The item in the tree keeps its short name; only the flat list carries the joined names.
        assertEquals("B", lB.getName());
    }
}
