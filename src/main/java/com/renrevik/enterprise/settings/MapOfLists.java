package com.renrevik.enterprise.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class uses ArrayLists to collect lists of objects to be placed in a Map.
 */
class MapOfLists {
    private Map map = new HashMap();

    /**
     * Replaces the map instead of emptying it, so lists already handed out by getList keep their
     * items.
     */
    public void clear() {
        map = new HashMap();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Keeps duplicates and insertion order within each key. The first item for a key creates its
     * list.
     */
    public void add(Object key, Object item) {
        List l = getList(key);
        if (l != null) {
            l.add(item);     //add it to the list
        } else {
            l = new ArrayList();
            l.add(item);
            map.put(key, l);
        }
    }

    public List getList(Object key) {
        return (List) map.get(key);
    }

    /**
     * Returns a copy that callers may change. The order follows the HashMap and is not defined.
     */
    public List getKeys() {
        List l = new ArrayList();
        l.addAll(map.keySet());
        return l;
    }
}
