/*
 * Runs the translator's main on a temporary folder holding one asset XML and checks what it
 * prints, as captured by DiagnosticSuiteTest.out. The asset name carries a braced prefix, and the
 * expected keyword shows that prefix dropped and the name joined to the new version with an
 * underscore.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.diag.tests.DiagnosticSuiteTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * QAXmlTranslator's main rewrites each asset XML of a folder: version 000004 and a keyword from
 * the asset name.
 */
public class QAXmlTranslatorTest {

    @Test
    public void mainRewritesTheAssetXmlOfTheFolder() throws Exception {
        Path lDir = Files.createTempDirectory("qaxml");
        Path lFile = lDir.resolve("asset.xml");
        Files.write(lFile, ("<cmee><assets><asset id=\"1\"><mandatory-data><name>{x}Widget</name><version>1.0</version>"
            + "</mandatory-data></asset></assets></cmee>").getBytes(StandardCharsets.UTF_8));
        String lOut = DiagnosticSuiteTest.out(() -> QAXmlTranslator.main(new String[] {lDir.toString()}));
        // The file is deleted before the folder because Files.delete refuses a non-empty
        // directory.
        Files.delete(lFile);
        Files.delete(lDir);
        assertTrue(lOut, lOut.contains("<version>000004</version>"));
        assertTrue(lOut, lOut.contains("<keywords><keyword>Widget_000004</keyword></keywords>"));
    }
}
