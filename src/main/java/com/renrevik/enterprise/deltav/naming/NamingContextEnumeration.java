/*
 * Wraps an Enumeration of NamingEntry objects as a JNDI NamingEnumeration that yields only each
 * entry's name and class name, as a NameClassPair, without the value. The JNDI methods hasMore and
 * next and the Enumeration methods share one wrapped cursor, so calling both styles advances the
 * same position.
 */
package com.renrevik.enterprise.deltav.naming;

import java.util.Enumeration;
import java.util.Vector;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class NamingContextEnumeration
    implements NamingEnumeration
{
    protected Enumeration lEnum = null;
    
    
    public NamingContextEnumeration(Vector entries) {
        lEnum = entries.elements();
    }
    
    
    public NamingContextEnumeration(Enumeration lEnum) {
        this.lEnum = lEnum;
    }
    
    
    public Object next() 
        throws NamingException 
    {
        return nextElement();
    }
    
    
    public boolean hasMore() 
        throws NamingException
    {
        return lEnum.hasMoreElements();
    }
    
    
    public void close() 
        throws NamingException
    {
    }
    
    
    // --------------------------------------------------------- Public Methods
    
    
    public boolean hasMoreElements() {
        return lEnum.hasMoreElements();
    }
    
    
    public Object nextElement() {
        
        // Any element that is not a NamingEntry fails here with ClassCastException.
        NamingEntry entry = (NamingEntry) lEnum.nextElement();
        // A null entry value throws NullPointerException when its class name is read.
        return new NameClassPair(entry.name, entry.value.getClass().getName());
    }
    
    
}
