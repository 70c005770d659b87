/*
 * A named group of components whose ID is held by DataItem. The list starts empty and grows
 * through addComponent, or through callers changing the list that getComponents returns.
 */
package com.renrevik.cmee.entity.enterprisetab;

import java.util.ArrayList;

public class ComponentGrouping extends DataItem {
    String name;
    ArrayList components; // of Component
    
    public ComponentGrouping(long id, String name) {
        super(id);
        this.name = name;
        components = new ArrayList();
    }
    
    public String getName() {
        return name;
    }
    
    public ArrayList getComponents() {
        return components;
    }
    
    public void addComponent(Component component) {
        components.add(component);
    }
}
