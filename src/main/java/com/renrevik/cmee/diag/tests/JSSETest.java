/*
 * Checks the crypto setup: that EncryptedPassword digests a fixed input to a known string, and
 * that an SSL socket factory can be obtained and installed as the default for HTTPS connections.
 */
package com.renrevik.cmee.diag.tests;

import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.SSLSocketUtil;
import javax.net.ssl.HttpsURLConnection;

import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class JSSETest extends TestCase {
  static String sBaseString = "hello";
  /**
   * Expected digest of sBaseString; any change to the digest scheme must update this value.
   */
  static String sExpectedEncryptedString = "v1_1.AAF4C61DDCC5E8A2DABEDE0F3B482CD9AEA9434D";
  
  public JSSETest( String inName ) { super( inName ); }

  public void setUp() throws Exception { }
  public void tearDown() throws Exception { }

  public void testEncyptPassword( ) throws Exception {
    EncryptedPassword lEncryptedPassword = new EncryptedPassword( );
    String lEncryptedString = lEncryptedPassword.digest( sBaseString );
    assertEquals( "encrpyting password", lEncryptedString, sExpectedEncryptedString );
  }
  
  public void testSSLURL( ) throws Exception {
    // The setting chooses whether SSLSocketUtil forces the Sun provider; no connection is opened,
    // so the test covers getting and installing the factory.
    boolean lForceSunProvider = SettingsBroker.getInstance( ).getBooleanSetting( "cmee.ssl.force-sun-provider" );
    SSLSocketFactory sf1 = SSLSocketUtil.getSSLSocketFactory( lForceSunProvider );
    HttpsURLConnection.setDefaultSSLSocketFactory( sf1 );

    URL lUrl = new URL( "https", "localhost", 443, "" );
    assertNotNull( "Constructed URL should not be null", lUrl );
    
  }
  
  public static Test suite ( ) {
    return new TestSuite( JSSETest.class );
  }
    
}
