/*
 * Exercises Jakarta ORO Perl5-style matching and substitution on one fixed string. Perl5Util keeps
 * the groups of its last match, so each group() call reads the match() just before it; setUp gives
 * every test a fresh instance.
 */
package com.renrevik.cmee.diag.tests;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.oro.text.perl.Perl5Util;

public class JakartaOroTest extends TestCase {
    Perl5Util mPerl = null;
    static final String sTestString = "foo 123 (bar)";

    public JakartaOroTest( String inName ) {
        super(inName);
    }

    public void setUp() throws Exception {
            mPerl = new Perl5Util();
    }

    public void tearDown() throws Exception {
    }

    public void testSingleSubstitution() throws Exception {
        // Greedy '.* ' takes 'foo ', the digits group takes 123 and ' .*' takes the rest, so the
        // whole string is replaced by $1, giving 123.
        String lNewString = mPerl.substitute("s|.* (\\d+) .*|$1|",sTestString);		
        assertEquals("substitute string for middle numeric term", "123", lNewString);
    }

    public void testSingleMatch() throws Exception {
        assertTrue("match() succeeded",  mPerl.match("/(.*)/",sTestString));
        assertEquals("match() result \1", sTestString, mPerl.group(1));
    }

    public void testNumberSubStringMatch() throws Exception {
        assertTrue("match() succeeded",  mPerl.match("/.* (\\d+) .*/",sTestString));
        assertEquals("match() result \1", "123", mPerl.group(1));
    }

    public void testRegExMatch() throws Exception {
        assertTrue( mPerl.match("/(.*) (\\d+) (.*)/",sTestString) );
        // groups() counts group 0, the whole match, plus the three captures, hence 4.
        assertEquals( "returned match groups", 4, mPerl.groups() );
        assertEquals( "\0 - whole string", sTestString, mPerl.group(0) );
        assertEquals( "\1 - string", "foo", mPerl.group(1) );
        assertEquals( "\2 - number", 123, Long.parseLong( mPerl.group(2) ) );
        assertEquals( "\3 - string with parens", "(bar)", mPerl.group(3) );
    }
    
    public static Test suite ( ) {
        return new TestSuite( JakartaOroTest.class );
    }    
}
