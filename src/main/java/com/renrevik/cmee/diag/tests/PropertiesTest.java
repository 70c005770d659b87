/*
 * Checks the classpath layout a deployment needs: two required properties files are present, a
 * config-files copy and a made-up sentinel file are absent, and eventing is off on WebSphere. It
 * has no suite() method, so AllTests wraps the class by reflection.
 */
package com.renrevik.cmee.diag.tests;

import com.renrevik.enterprise.settings.SettingsBroker;

import junit.framework.TestCase;

public class PropertiesTest extends TestCase {

    public PropertiesTest(String name) {
        super(name);
    }

    public void testWrongDirectoryStructure() {
        assertTrue("There is a config-files directory located somewhere " +
                "on the classpath." +
                "  This may indicate an error while copying files from the " +
                "distribution CD.",
                !DiagHelper.resourceExists("/config-files/settings.properties"));
    }

    /**
     * The sentinel name should never exist; if DiagHelper reports it present, its positive answers
     * for the other files cannot be relied on.
     */
    public void testPropertiesFileForFalsePositive() {
        assertTrue("xyzzy1234567890.properties seems to be present " +
                "but should not be -" +
                " results of other PropertiesFile tests may be incorrect.",
                !DiagHelper.resourceExists("/xyzzy1234567890.properties"));
    }

    public void testPropertiesFileForCMEE() {
        assertTrue("cmee.properties must appear somewhere on the application " +
                "server's classpath.",
                DiagHelper.resourceExists("/cmee.properties"));
    }

    public void testPropertiesFileForDatabase() {
        assertTrue("database.properties must appear somewhere on the application" +
                " server's classpath.",
                DiagHelper.resourceExists("/database.properties"));
    }
    
    public void testEventingSetup() {
        // eventing must be disabled when running on WebSphere
        boolean isWebsphere = System.getProperty("was.install.root") != null;
        // WebSphere is detected only by the was.install.root system property; the check fails just
        // when both flags are true.
        boolean isEventingTurnedOn = SettingsBroker.getInstance().getBooleanSetting( "cmee.eventframework.enabled" );
        if (isEventingTurnedOn && isWebsphere ) {
            fail("Eventing does not function properly on Websphere.  " +
                "This feature should be disabled.");
        }

    }
}
