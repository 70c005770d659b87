package com.renrevik.cmee.entity.enterprisetab;

/**
 * Base of every record an enterprise tab loads: the row id and its inactive flag.
 */
public class DataItem {
    long id;
    boolean inactive = false;

    public DataItem(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setInactive(boolean x) {
        inactive = x;
    }
}
