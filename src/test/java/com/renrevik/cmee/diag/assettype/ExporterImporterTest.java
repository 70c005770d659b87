/*
 * Runs the Exporter and Importer tools as separate JVMs against the running application and checks
 * the database afterwards. A test commits a new asset type, exports every type into a temporary
 * folder, and reads the files named after the type ID. The round-trip test edits the viewer and
 * type files and imports them back; the encoding test runs the exporter with a Latin-1 default
 * charset. Both tests delete the folder's files and then the folder.
 */
package com.renrevik.cmee.diag.assettype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.testsupport.WebApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Exporter writes each asset type the running application lists into the working folder, and
 * Importer sends the edited files back through the save servlet.
 */
public class ExporterImporterTest {

    /** Runs a tool's main in its own JVM in pDir, as from the command line. */
    static void run(Path pDir, String pMain, String... pArgs) throws Exception {
        // Builds the java executable, the servlet URL property, -cp and this JVM's class path, so
        // the child JVM can reach the same application and classes.
        String[] lCmd = new String[4 + pArgs.length];
        lCmd[0] = System.getProperty("java.home") + "/bin/java";
        lCmd[1] = "-Dcmee.servlet-url=" + WebApp.baseUrl() + "/servlet";
        lCmd[2] = "-cp";
        lCmd[3] = System.getProperty("java.class.path");
        // The extra slot holds pMain at index 4; for example, run(dir,
        // "-Dfile.encoding=ISO-8859-1", Exporter) places the option at 4 and the class name at 5.
        String[] lAll = new String[lCmd.length + 1];
        System.arraycopy(lCmd, 0, lAll, 0, 4);
        lAll[4] = pMain;
        System.arraycopy(pArgs, 0, lAll, 5, pArgs.length);
        // The working folder is pDir, so the files the tools write land there, and inheritIO shows
        // the child's output in the test log.
        Process lProcess = new ProcessBuilder(lAll).directory(pDir.toFile()).inheritIO().start();
        // Waits for the child JVM and fails unless it exits with 0.
        assertEquals(0, lProcess.waitFor());
    }

    @Test
    public void exportedTypeComesBackEditedThroughTheApplication() throws Exception {
        long lID;
        DBconnection lConn = new DBconnection("ExporterImporterTest");
        try {
            lConn.getNativeConnection().beginTransaction();
            // The type is committed before the export, because the exporter is a separate process
            // that reads it through the application.
            lID = AssetTypeFactory.getInstance().create(lConn, "Round trip " + System.nanoTime()).getID();
            lConn.getNativeConnection().commit();
        } finally {
            lConn.cleanup();
        }
        Path lDir = Files.createTempDirectory("assettypes");
        run(lDir, Exporter.class.getName());
        // The exporter writes one file per part, named by the type ID: ID.xml, ID_viewer.xml and
        // ID_editor.xml.
        String lViewer = new String(Files.readAllBytes(lDir.resolve(lID + "_viewer.xml")), StandardCharsets.UTF_8);
        assertTrue(lViewer, lViewer.contains("name=\"Taxonomy\""));
        assertTrue(Files.readAllLines(lDir.resolve(lID + "_editor.xml")).get(0).contains("<tabs>"));

        // Renames the Taxonomy tab and swaps the icon, so the import can be confirmed in two
        // tables.
        Files.write(lDir.resolve(lID + "_viewer.xml"), lViewer.replace("name=\"Taxonomy\"", "name=\"Classification\"").getBytes(StandardCharsets.UTF_8));
        Files.write(lDir.resolve(lID + ".xml"), new String(Files.readAllBytes(lDir.resolve(lID + ".xml")), StandardCharsets.UTF_8)
            .replace("component.gif", "service.gif").getBytes(StandardCharsets.UTF_8));
        run(lDir, Importer.class.getName(), String.valueOf(lID));

        // A new connection reads the rows that the importer saved through the application.
        lConn = new DBconnection("ExporterImporterTest");
        try {
            DBcursorEx lCursor = lConn.getNewCursor();
            assertTrue(lCursor.selectOne("select viewerxml from assettypeviewerxmls where assettypeid=" + lID));
            assertTrue(lCursor.getLongString("viewerxml").contains("name=\"Classification\""));
            assertTrue(lCursor.selectOne("select icon from assettypes where id=" + lID));
            assertEquals("service.gif", lCursor.getString("icon"));
        } finally {
            lConn.cleanup();
        }
        // Only files at the folder's top level are deleted, and the folder itself can be removed
        // only once it is empty.
        for (File lFile : lDir.toFile().listFiles())
            lFile.delete();
        lDir.toFile().delete();
    }

    @Test
    public void aTypeNameIsWrittenInTheEncodingTheFileDeclares() throws Exception {
        // The é makes the file's bytes depend on the charset the exporter writes with.
        String lName = "Caf\u00e9 " + System.nanoTime();
        long lID;
        DBconnection lConn = new DBconnection("ExporterImporterTest");
        try {
            lConn.getNativeConnection().beginTransaction();
            lID = AssetTypeFactory.getInstance().create(lConn, lName).getID();
            lConn.getNativeConnection().commit();
        } finally {
            lConn.cleanup();
        }
        Path lDir = Files.createTempDirectory("assettypes");
        // the option goes before the main class: a platform whose default charset is not UTF-8
        run(lDir, "-Dfile.encoding=ISO-8859-1", Exporter.class.getName());
        // The file is decoded as UTF-8, so it contains the name only if the bytes match the
        // encoding the header declares.
        String lType = new String(Files.readAllBytes(lDir.resolve(lID + ".xml")), StandardCharsets.UTF_8);
        assertTrue(lType, lType.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") && lType.contains(lName));
        for (File lFile : lDir.toFile().listFiles())
            lFile.delete();
        lDir.toFile().delete();
    }
}
