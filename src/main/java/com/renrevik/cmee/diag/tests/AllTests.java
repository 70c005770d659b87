/*
 * Gathers the diagnostic test classes into one JUnit 3 suite, titled with the long product name,
 * and runs it through the text runner when started from main.
 */
package com.renrevik.cmee.diag.tests;

import com.renrevik.registry.resources.ProductBranding;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AllTests {

    public AllTests() {
    }

    public static void main (String[] args) {
	TestRunner.run (suite());
    }
    
    /**
     * Suites run in the order they are added; PropertiesTest has no suite() method, so it is
     * wrapped directly.
     */
    public static Test suite ( ) {
	TestSuite suite= new TestSuite("All " + ProductBranding.getString( "product.name.long" ) + " Diagnostic Tests");

	// most basic tests first
	suite.addTest( new TestSuite( PropertiesTest.class ) );

	// various complex foundation classes
	suite.addTest( JSSETest.suite() );
	suite.addTest( JakartaOroTest.suite() );

	suite.addTest( XMLParsingTest.suite() );
	suite.addTest( ResourceLoaderTest.suite() );
	suite.addTest( JDOMTest.suite() );
	
	// i18n tests
	suite.addTest( SimpleDateFormatTest.suite() );
	return suite;
    }
    
}
