package com.renrevik.cmee.entity.enterprisetab;

/**
 * This is how the Categories for an enterprise tab are stored.
 */
public class Category extends ComponentGrouping {
    
    /**
     * A named group of components; all behaviour comes from ComponentGrouping.
     */
    public Category(long id, String name) {
        super(id,name);
    }

}
