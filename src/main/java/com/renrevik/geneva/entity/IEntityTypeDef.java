package com.renrevik.geneva.entity;

/**
 * This interface defines the definition of a system entity type.  This defines all of the
 * objects can be linked in Geneva.
  **/
public interface IEntityTypeDef {
    /**
     * Names the entity class and its factory class as strings.
     */
    long getID();
    String getName();
    String getEntityClassname();
    String getFactoryClassname();
}
