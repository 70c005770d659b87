package com.renrevik.enterprise.deltav.naming;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
    A name parser that produces composite names.
    */

public class NameParserImpl implements NameParser {

    /**
        Parses a name into its components.
     */

    public Name parse(String name)
        throws NamingException {
        // Every name is parsed as a composite name, so "/" separates its components.
        return new CompositeName(name);
    }

}
