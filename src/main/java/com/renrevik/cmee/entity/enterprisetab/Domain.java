package com.renrevik.cmee.entity.enterprisetab;

/**
 * This is how the domains for the enterprise tabs are stored.
 */
public class Domain extends ComponentGrouping {
    
    /**
     * A named group of components; all behaviour comes from ComponentGrouping.
     */
    public Domain(long id, String name) {
        super(id,name);
    }
    
}
