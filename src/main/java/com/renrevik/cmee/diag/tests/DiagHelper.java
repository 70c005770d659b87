package com.renrevik.cmee.diag.tests;

/**
 * Shared checks for the diagnostic tests.
 */
public class DiagHelper {

    /**
     * Whether a resource of this name (absolute, e.g. "/cmee.properties") is on the classpath.
     */
    public static boolean resourceExists(String pName) {
        return DiagHelper.class.getResource(pName) != null;
    }
}
