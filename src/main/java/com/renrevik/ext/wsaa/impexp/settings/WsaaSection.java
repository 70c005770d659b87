/*
 * Declares the settings section for the WSAA integration. It holds a fixed set of property keys
 * and numeric defaults, plus one descriptor per setting, and the constructor registers them with
 * the section name and the property file the section uses.
 */
package com.renrevik.ext.wsaa.impexp.settings;

import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

public class WsaaSection extends SettingsSection {
    /**
     * Used as both the internal name and the display name of the section in the constructor.
     */
    public static final String SECTION_NAME = "WSAA Integration";

    /**
     * All keys share the "cmee.wsaa." prefix, and each one is also the first argument of a
     * descriptor in mDescriptors, so editing a key here changes it in its descriptor too.
     */
    public static final String WSAA_URI = "cmee.wsaa.uri";
    public static final String WSAA_USER = "cmee.wsaa.user";
    public static final String WSAA_PASSWORD = "cmee.wsaa.password";
    public static final String WSAA_PAGESIZE = "cmee.wsaa.pagesize";
    public static final String WSAA_TIMEOUT = "cmee.wsaa.timeout";
    public static final String WSAA_LINK_DESC = "cmee.wsaa.linkdesc";
    public static final String WSAA_GUI_ENABLED = "cmee.wsaa.gui.enabled";

    /**
     * These defaults appear again as the strings "100" and "300000" inside their descriptors, so
     * change both places together; 300000 milliseconds is five minutes.
     */
    public static final int WSAA_DEFAULT_PAGESIZE  = 100;
    public static final int WSAA_DEFAULT_TIMEOUT  = 300000;

    /**
     * Holds seven descriptors, one per key constant, all with "WSAA" as the fifth argument, while
     * the sixth argument ("URL", "CHAR", "PASSWORD", "NUMBER" or "BOOLEAN") marks the kind of
     * value. The link description comes before the page size here, unlike the order of the key
     * constants.
     */
    public static final SettingsDescriptor[] mDescriptors = new SettingsDescriptor[]{
        new SettingsDescriptor(
            WSAA_URI, 
            "WSAA Integration Web Service Endpoint", 
            "The URI of the web service endpoint used for integration with WebSphere Asset Analyzer.", 
            "", 
            "WSAA", 
            "URL", 
            null, 
            "", 
            null, 
            false),
        new SettingsDescriptor(
            WSAA_USER, 
            "WSAA Integration User", 
            "The user with which to authenticate on WSAA.", 
            "", 
            "WSAA", 
            "CHAR", 
            null, 
            "", 
            null, 
            false),
        new SettingsDescriptor(
            WSAA_PASSWORD, 
            "WSAA Integration Password", 
            "The password with which to authenticate on WSAA.", 
            "", 
            "WSAA", 
            "PASSWORD", 
            null, 
            "", 
            null, 
            false),
        new SettingsDescriptor(
            WSAA_LINK_DESC, 
            "WSAA Link Description", 
            "The descriptive text to use for the link to WSAA asset detail.", 
            "Click to view Asset in WSAA.", 
            "WSAA", 
            "CHAR", 
            null, 
            "Click to view Asset in WSAA.", 
            null, 
            false),
        new SettingsDescriptor(
            WSAA_PAGESIZE, 
            "WSAA Import Page Size", 
            "The maximum number of assets to import per request to the WSAA web service.  The system will reduce this dynamically during an import if neccessary, but having a number that is too large to start may adversley affect performance.", 
            "100", 
            "WSAA", 
            "NUMBER", 
            null, 
            "100", 
            null, 
            false),
        new SettingsDescriptor(
            WSAA_TIMEOUT, 
            "WSAA Import Timeout", 
            "The maximum time (in milliseconds) to wait on a request to the WSAA web service.", 
            "300000", 
            "WSAA", 
            "NUMBER", 
            null, 
            "300000", 
            null, 
            false),
        new SettingsDescriptor(
            WSAA_GUI_ENABLED, 
            "Enable Import GUI", 
            "Allow the import GUI form to be used to specify imports from WSAA.", 
            "false", 
            "WSAA", 
            "BOOLEAN", 
            null, 
            "false", 
            null, 
            false)
    };

    
    /**
     * Every instance gets the same static descriptor array and the property file name
     * "wsaa.properties".
     */
    public WsaaSection(){
        setName(SECTION_NAME);
        setDisplayName(SECTION_NAME);
        setPropertyFile("wsaa.properties");  
        setSettingsDescriptors(mDescriptors);
    }
}
