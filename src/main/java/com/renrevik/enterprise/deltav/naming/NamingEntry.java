package com.renrevik.enterprise.deltav.naming;

/**
 * One name bound in a context and the object bound to it.
 */
public class NamingEntry {

    public String name;
    public Object value;

    public NamingEntry(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
