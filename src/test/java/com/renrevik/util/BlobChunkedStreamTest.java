/*
 * Writes a random payload a little over one chunk long through BlobChunkedOutputStream under group
 * 901 of IMPEXPDATA, and closes an empty stream for group 902. Both groups are then read back
 * through BlobChunkedInputStream with readAll.
 */
package com.renrevik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Test;

public class BlobChunkedStreamTest
{
    /** A payload over one chunk long comes back whole, in order, and only for its own group. */
    @Test
    public void payloadRoundTripsAcrossChunks()
        throws Exception
    {
        // CHUNK_SIZE plus 1000 forces a second chunk holding the last 1000 bytes.
        byte[] lPayload = new byte[BlobChunkedOutputStream.CHUNK_SIZE + 1000];
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(lPayload);
        Map lFields = new HashMap();
        lFields.put("CREATEDBYID", new Long(1));
        lFields.put("CREATEDDATE", new Date());
        BlobChunkedOutputStream lOut = new BlobChunkedOutputStream("IMPEXPDATA", "BINARYDATA", "GROUPID", 901, lFields);
        // Two writes split at 5000 bytes, so the boundary between calls is not the chunk boundary.
        lOut.write(lPayload, 0, 5000);
        lOut.write(lPayload, 5000, lPayload.length - 5000);
        lOut.close();
        new BlobChunkedOutputStream("IMPEXPDATA", "BINARYDATA", "GROUPID", 902, lFields).close();

        assertArrayEquals(lPayload, readAll(new BlobChunkedInputStream("IMPEXPDATA", "BINARYDATA", "GROUPID", 901)));
        // Group 902 must yield no bytes, rather than any of 901's.
        assertEquals(0, readAll(new BlobChunkedInputStream("IMPEXPDATA", "BINARYDATA", "GROUPID", 902)).length);
    }

    private static byte[] readAll(InputStream pIn)
        throws Exception
    {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        byte[] lBuff = new byte[32768];
        int lRead;
        // read returns -1 only at the end, so a short read just loops again.
        while ((lRead = pIn.read(lBuff)) != -1) {
            lOut.write(lBuff, 0, lRead);
        }
        return lOut.toByteArray();
    }
}
