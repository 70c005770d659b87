package com.renrevik.geneva.entity;

/**
 * This interface defines the interface for a sortable entity.
 */
public interface ISortableEntity
{
    /**
     * Returns the value used to compare entities for the named sort field.
     */
    Object getComparatorValue(String sortField);
}
