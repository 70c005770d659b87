/*
 * Builds multipart/form-data bodies by hand, with boundary B and CRLF line ends, and feeds them to
 * MultipartMimeDecoder.init together with a base folder. It then checks field values, stored file
 * sizes and file locations. A locationid field names the subfolder under the base where file parts
 * are stored, whether it comes before or after them. The cases cover empty file inputs, bodies cut
 * off mid-part, lines longer than one read, and a file whose last line fills a read.
 */
package com.renrevik.cmee.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A multipart form as a browser posts it: the fields are read in stream order, file parts are
 * stored under the base folder.
 */
public class MultipartMimeDecoderTest {

    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards; the tests that pass
     * target/multipart instead share that folder between runs.
     */
    @Rule
    public TemporaryFolder mBase = new TemporaryFolder();

    @Test
    public void aFileInputLeftEmptyKeepsTheFieldsAfterIt() throws Exception {
        // The empty-filename part still has a header block and an empty body, which the decoder
        // must step over to reach the title field.
        String lForm = "--B\r\n"
            + "Content-Disposition: form-data; name=\"locationid\"\r\n\r\nup\r\n"
            + "--B\r\n"
            + "Content-Disposition: form-data; name=\"upload\"; filename=\"\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n\r\n"
            + "--B\r\n"
            + "Content-Disposition: form-data; name=\"title\"\r\n\r\nMy asset\r\n"
            + "--B--\r\n";
        MultipartMimeDecoder lDecoder = new MultipartMimeDecoder();
        lDecoder.init(new ByteArrayInputStream(lForm.getBytes("UTF-8")), new File("target/multipart").getAbsolutePath());
        // An empty file input reads back as an empty string field.
        assertEquals("", lDecoder.getField("upload"));
        assertEquals("My asset", lDecoder.getField("title"));
    }

    @Test
    public void aFileInputLeftEmptyLeavesTheFolderForTheFilesAfterIt() throws Exception {
        String lForm = "--B\r\n"
            + "Content-Disposition: form-data; name=\"locationid\"\r\n\r\nup2\r\n"
            + "--B\r\n"
            + "Content-Disposition: form-data; name=\"first\"; filename=\"\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n\r\n"
            + "--B\r\n"
            + "Content-Disposition: form-data; name=\"second\"; filename=\"a.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nhello\r\n"
            + "--B--\r\n";
        MultipartMimeDecoder lDecoder = new MultipartMimeDecoder();
        File lBase = new File("target/multipart");
        lDecoder.init(new ByteArrayInputStream(lForm.getBytes("UTF-8")), lBase.getAbsolutePath());
        // The content hello is five bytes. The decoder's reported size and the file on disk under
        // up2 must both be 5, so the empty part before it did not disturb the folder.
        assertEquals(5, lDecoder.getFilesize("second"));
        assertEquals(5, new File(lBase, "up2/a.txt").length());
    }

    /**
     * The timeout turns a decoder that waits forever for the missing boundary into a failure
     * instead of a hang; a body ending inside a field value must raise IOException.
     */
    @Test(timeout = 10000, expected = IOException.class)
    public void aFormCutOffInAFieldFails() throws Exception {
        String lForm = "--B\r\n"
            + "Content-Disposition: form-data; name=\"title\"\r\n\r\nMy as";
        new MultipartMimeDecoder().init(new ByteArrayInputStream(lForm.getBytes("UTF-8")), new File("target/multipart").getAbsolutePath());
    }

    /**
     * Same check for a body that ends inside a file part's content.
     */
    @Test(timeout = 10000, expected = IOException.class)
    public void aFormCutOffInAFileFails() throws Exception {
        String lForm = "--B\r\n"
            + "Content-Disposition: form-data; name=\"locationid\"\r\n\r\nup\r\n"
            + "--B\r\n"
            + "Content-Disposition: form-data; name=\"upload\"; filename=\"cut.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nhel";
        new MultipartMimeDecoder().init(new ByteArrayInputStream(lForm.getBytes("UTF-8")), new File("target/multipart").getAbsolutePath());
    }

    @Test
    public void filesBeforeTheLocationAndAfterItAreAllStoredThere() throws Exception {
        // The first file arrives before locationid is known, yet it must end up in the moved
        // subfolder along with the second.
        String lForm = "--B\r\n"
            + "Content-Disposition: form-data; name=\"first\"; filename=\"a.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nhello\r\n"
            + "--B\r\n"
            + "Content-Disposition: form-data; name=\"locationid\"\r\n\r\nmoved\r\n"
            + "--B\r\n"
            + "Content-Disposition: form-data; name=\"second\"; filename=\"b.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nworld!\r\n"
            + "--B--\r\n";
        MultipartMimeDecoder lDecoder = new MultipartMimeDecoder();
        lDecoder.init(new ByteArrayInputStream(lForm.getBytes("UTF-8")), mBase.getRoot().getAbsolutePath());
        File lLocation = new File(mBase.getRoot(), "moved");
        assertEquals(5, new File(lLocation, "a.txt").length());
        assertEquals(6, new File(lLocation, "b.txt").length());
        // getCurrentLocation gives the path of the stored file, whose parent is the location
        // folder.
        assertEquals(lLocation, new File(lDecoder.getCurrentLocation("first")).getParentFile());
    }

    @Test
    public void aFieldWithALineLongerThanOneReadKeepsItsText() throws Exception {
        // Each é is two bytes in UTF-8, so the second line is 1 + 600 × 2 = 1201 bytes. The field
        // must come back whole, with the CRLF between the two lines read back as a single \n.
        StringBuilder lLong = new StringBuilder("a");
        for (int i = 0; i < 600; i++) {
            lLong.append('\u00e9');
        }
        String lForm = "--B\r\n"
            + "Content-Disposition: form-data; name=\"description\"\r\n\r\nfirst line\r\n" + lLong + "\r\n"
            + "--B--\r\n";
        MultipartMimeDecoder lDecoder = new MultipartMimeDecoder();
        lDecoder.init(new ByteArrayInputStream(lForm.getBytes("UTF-8")), mBase.getRoot().getAbsolutePath());
        assertEquals("first line\n" + lLong, lDecoder.getField("description"));
    }

    @Test
    public void theLocationOfAStoredFileIsThatFile() throws Exception {
        String lForm = "--B\r\n"
            + "Content-Disposition: form-data; name=\"locationid\"\r\n\r\nup\r\n"
            + "--B\r\n"
            + "Content-Disposition: form-data; name=\"upload\"; filename=\"a.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nhello\r\n"
            + "--B--\r\n";
        MultipartMimeDecoder lDecoder = new MultipartMimeDecoder();
        lDecoder.init(new ByteArrayInputStream(lForm.getBytes("UTF-8")), mBase.getRoot().getAbsolutePath());
        assertEquals(5, new File(lDecoder.getCurrentLocation("upload")).length());
    }

    @Test
    public void aFileWhoseLastLineFillsAReadKeepsItsBytes() throws Exception {
        StringBuilder lText = new StringBuilder();
        // The content is 1023 bytes, followed by the CRLF before the closing boundary. Both the
        // reported size and the file on disk must be exactly 1023, so that CRLF is dropped and no
        // content byte is lost.
        for (int i = 0; i < 1023; i++) {
            lText.append('x');
        }
        String lForm = "--B\r\n"
            + "Content-Disposition: form-data; name=\"locationid\"\r\n\r\nup\r\n"
            + "--B\r\n"
            + "Content-Disposition: form-data; name=\"upload\"; filename=\"a.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\n" + lText + "\r\n"
            + "--B--\r\n";
        MultipartMimeDecoder lDecoder = new MultipartMimeDecoder();
        lDecoder.init(new ByteArrayInputStream(lForm.getBytes("UTF-8")), mBase.getRoot().getAbsolutePath());
        assertEquals(1023, lDecoder.getFilesize("upload"));
        assertEquals(1023, new File(mBase.getRoot(), "up/a.txt").length());
    }
}
