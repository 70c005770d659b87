/*
 * Checks that the diagnostic suite's JUnit mains pass, by capturing what they print and looking
 * for the runner's OK summary with the expected test count.
 */
package com.renrevik.cmee.diag.tests;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The diagnostic suite's mains pass with the shipped resources.
 */
public class DiagnosticSuiteTest {

    /**
     * Redirects System.out to a UTF-8 buffer while pMain runs and restores it in finally, even if
     * pMain throws; the stream flushes automatically.
     */
    public static String out(Runnable pMain) throws Exception {
        PrintStream lOut = System.out;
        ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(lBytes, true, "UTF-8"));
        try {
            pMain.run();
        } finally {
            System.setOut(lOut);
        }
        return lBytes.toString("UTF-8");
    }

    @Test
    public void allTestsPass() throws Exception {
        String lOut = out(() -> AllTests.main(new String[0]));
        // The count must match exactly, so adding or removing a suite test changes this
        // expectation.
        assertTrue(lOut, lOut.contains("OK (18 tests)"));
    }

    @Test
    public void simpleDateFormatTestPasses() throws Exception {
        String lOut = out(() -> SimpleDateFormatTest.main(new String[0]));
        assertTrue(lOut, lOut.contains("OK (1 test)"));
    }
}
