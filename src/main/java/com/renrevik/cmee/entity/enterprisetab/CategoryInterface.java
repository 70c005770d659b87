package com.renrevik.cmee.entity.enterprisetab;

/**
 * This is the interface to categories that the Enterprise tab loader will receive.
 */
public interface CategoryInterface {
    /**
     * The id and name are all the tab loader reads from a category.
     */
    public long getId();
    public String getName();

}
