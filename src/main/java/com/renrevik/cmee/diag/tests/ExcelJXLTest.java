/*
 * Declares a JUnit 3 test case whose suite() collects, by reflection, every public void test*
 * method in this class.
 */
package com.renrevik.cmee.diag.tests;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ExcelJXLTest extends TestCase {

  public ExcelJXLTest( String inName ) { super( inName ); }

  public static Test suite ( ) {
    return new TestSuite( ExcelJXLTest.class );
  }
    

  
}
