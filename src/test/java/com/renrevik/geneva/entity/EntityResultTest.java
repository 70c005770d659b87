/*
 * Round-trips an EntityResult through Java serialization. It is built from three entities with a
 * limit of two. After reading back it must hold the first two, while getAvailable still reports
 * the three found.
 */
package com.renrevik.geneva.entity;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * A result limited to fewer entities than the query found travels serialized.
 */
public class EntityResultTest {

    @Test
    public void aLimitedResultIsSerialized() throws Exception {
        EntityResult lResult = new EntityResult(new ArrayList(Arrays.asList(new String[] { "a", "b", "c" })), 2);
        ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
        // Writing through ObjectOutputStream throws NotSerializableException unless every field
        // reached from EntityResult is serializable.
        new ObjectOutputStream(lBytes).writeObject(lResult);
        EntityResult lRead = (EntityResult) new ObjectInputStream(new ByteArrayInputStream(lBytes.toByteArray())).readObject();
        // Example: a, b, c with limit 2 gives entities a and b.
        assertEquals(Arrays.asList(new String[] { "a", "b" }), lRead.getEntities());
        assertEquals(3, lRead.getAvailable());
    }
}
