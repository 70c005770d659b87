package com.renrevik.geneva.entity;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * Loading the entity type definitions hands back the definitions read.
 */
public class EntityTypeDefFactoryTest {

    @Test
    public void loadingReturnsTheDefinitionsRead() {
        List lLoaded = EntityTypeDefFactory.getInstance().loadEntityTypeDefs();
        assertEquals("asset", ((IEntityTypeDef) lLoaded.get(0)).getName());
    }
}
