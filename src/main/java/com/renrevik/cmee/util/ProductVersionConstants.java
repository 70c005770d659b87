/*
 * Holds the expected schema and product versions, the help URL parts and the setting key for
 * skipping the schema check, all inherited by ProductVersion.
 */
package com.renrevik.cmee.util;

public class ProductVersionConstants {


    public static String CURRENT_DATABASE_VERSION = "16.0.0";
    public static String CURRENT_PRODUCT_VERSION = "11.1.1.7.0";
    public static String HELP_URL_PREFIX = "http://download.oracle.com/docs/cd/E15523_01/doc.1111/e16516/";
    public static String HELP_URL_PAGE = "index.html";
    public static String CURRENT_DATABASE_SKIP_PROPERTY = "cmee.database-check.skip.v16";
}
