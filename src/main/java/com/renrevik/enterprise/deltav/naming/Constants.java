/*
 * Holds one public string constant giving a package name.
 */
package com.renrevik.enterprise.deltav.naming;

public final class Constants {

    public static final String Package = "org.apache.naming";

}
