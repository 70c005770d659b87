/*
 * Checks that buildtag.properties can be read from the classpath through this class's loader.
 */
package com.renrevik.cmee.diag.tests;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ResourceLoaderTest extends TestCase {

    public ResourceLoaderTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
    }

    public void tearDown() throws Exception {
    }

    public void testReadingBuildTagFromJar() throws Exception {
        String mBuildTag = null;
        URL lUrl = null;
        Properties lProps = new Properties();
        
        // A leading slash makes the name absolute rather than relative to this package.
        lUrl = this.getClass().getResource( "/buildtag.properties" );
        if (lUrl != null) {
            InputStream lIn = lUrl.openStream();
            try {
                lProps.load( lIn );
            } finally {
                lIn.close();
            }
            // The empty-string default means the test passes whenever the file is found, even
            // without a buildtag key; only a missing file leaves mBuildTag null.
            mBuildTag = lProps.getProperty( "buildtag", "" );
        }
        assertNotNull( mBuildTag );
    }

    public static Test suite ( ) {
        return new TestSuite( ResourceLoaderTest.class );
    }    

}
