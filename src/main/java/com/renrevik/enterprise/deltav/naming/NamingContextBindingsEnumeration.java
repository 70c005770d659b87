/*
 * Wraps an Enumeration of NamingEntry objects as a JNDI NamingEnumeration that yields one Binding
 * per entry. The JNDI methods hasMore and next and the Enumeration methods hasMoreElements and
 * nextElement all read the same wrapped cursor, so mixing the two styles advances one shared
 * position.
 */
package com.renrevik.enterprise.deltav.naming;

import java.util.Enumeration;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class NamingContextBindingsEnumeration
    implements NamingEnumeration {

    protected Enumeration lEnum = null;


    public NamingContextBindingsEnumeration(Vector entries) {
        lEnum = entries.elements();
    }


    public NamingContextBindingsEnumeration(Enumeration lEnum) {
        this.lEnum = lEnum;
    }


    public Object next()
        throws NamingException {
        return nextElement();
    }


    public boolean hasMore()
        throws NamingException {
        return lEnum.hasMoreElements();
    }


    /**
     * Does nothing; the wrapped enumeration holds no resource to release.
     */
    public void close()
        throws NamingException {
    }


    // --------------------------------------------------------- Public Methods


    public boolean hasMoreElements() {
        return lEnum.hasMoreElements();
    }


    public Object nextElement() {

        NamingEntry entry = (NamingEntry) lEnum.nextElement();
        // The class name is taken from the value's runtime class, so an entry with a null value
        // throws NullPointerException here.
        return new Binding(entry.name, entry.value.getClass().getName(),
                           entry.value, true);

    }


}
