/*
 * Streams bytes into BLOB rows through a fixed buffer: write fills the buffer and stores each full
 * chunk at once, flush stores whatever is buffered as a shorter row, and close flushes and then
 * refuses further writes. Because each flush with buffered data creates a new row, flushing often
 * yields many small rows.
 */
package com.renrevik.util;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes a byte stream into a table as a group of BLOB rows of at most CHUNK_SIZE bytes each.
 * Every row gets a new ID from getNextID(table), the group id in the group column and the extra
 * column values; BlobChunkedInputStream reads the rows back in ID order. Each chunk is written on
 * its own connection as soon as it is full, and the last one on flush or close.
 */
public class BlobChunkedOutputStream extends OutputStream
{
    /**
     * This is 1,048,576 bytes per row; a 2.5 MiB stream written without flushes gives rows of 1
     * MiB, 1 MiB and 0.5 MiB.
     */
    static final int CHUNK_SIZE = 0x100000;

    private final String mTable;
    private final String mBlobColumn;
    private final String mGroupColumn;
    private final long mGroupID;
    private final Map mExtraColumns;
    private byte[] mBuffer = new byte[CHUNK_SIZE];
    /**
     * The number of buffered bytes; it is below CHUNK_SIZE between calls, because a full buffer is
     * stored immediately.
     */
    private int mCount = 0;
    private boolean mClosed = false;

    /**
     * @param pExtraColumns column name to value (Number, Date or String; null allowed) written
     *        into every row; may be null
     */
    public BlobChunkedOutputStream(String pTable, String pBlobColumn, String pGroupColumn, long pGroupID, Map pExtraColumns)
    {
        mTable = pTable;
        mBlobColumn = pBlobColumn;
        mGroupColumn = pGroupColumn;
        mGroupID = pGroupID;
        mExtraColumns = pExtraColumns;
    }

    public void write(int pByte) throws IOException
    {
        // Only the low 8 bits of pByte are kept, through the array path.
        write(new byte[] { (byte) pByte }, 0, 1);
    }

    public void write(byte[] pData, int pOffset, int pLength) throws IOException
    {
        if (mClosed) {
            throw new IOException("Stream is closed");
        }
        while (pLength > 0) {
            // For example, with 1,048,000 bytes buffered and pLength 1000, 576 bytes fill the
            // chunk and it is stored, and the remaining 424 start a new buffer.
            int lPart = Math.min(pLength, CHUNK_SIZE - mCount);
            System.arraycopy(pData, pOffset, mBuffer, mCount, lPart);
            mCount += lPart;
            pOffset += lPart;
            pLength -= lPart;
            if (mCount == CHUNK_SIZE) {
                writeChunk();
            }
        }
    }

    public void flush() throws IOException
    {
        // An empty buffer stores nothing, so a stream that never received data writes no rows.
        if (mCount > 0) {
            writeChunk();
        }
    }

    public void close() throws IOException
    {
        // A second close does nothing.
        if (!mClosed) {
            flush();
            mClosed = true;
            mBuffer = null;
        }
    }

    private void writeChunk() throws IOException
    {
        // Only the mCount bytes are copied, so the last row holds exactly its bytes.
        byte[] lChunk = new byte[mCount];
        System.arraycopy(mBuffer, 0, lChunk, 0, mCount);
        DBconnection lConn = null;
        DBcursorEx lCursor = null;
        try {
            lConn = new DBconnection("BlobChunkedOutputStream");
            // The ID is taken before the insert and is reused to locate the row in saveBlob.
            long lID = lConn.getNextID(mTable);
            StringBuilder lColumns = new StringBuilder("ID, " + mGroupColumn);
            StringBuilder lValues = new StringBuilder("?, ?");
            // Column names come from keySet and values are bound from values(); for an unchanged
            // map both iterate in the same order.
            if (mExtraColumns != null) {
                for (Iterator lIt = mExtraColumns.keySet().iterator(); lIt.hasNext();) {
                    lColumns.append(", ").append(lIt.next());
                    lValues.append(", ?");
                }
            }
            lCursor = lConn.getNativeConnection().prepareCursor(
                "INSERT INTO " + mTable + " (" + lColumns + ") VALUES (" + lValues + ")");
            lCursor.setLong(1, lID);
            lCursor.setLong(2, mGroupID);
            // Parameters 1 and 2 are the ID and the group, so the extra columns start at 3.
            int lIndex = 3;
            if (mExtraColumns != null) {
                for (Iterator lIt = mExtraColumns.values().iterator(); lIt.hasNext(); lIndex++) {
                    Object lValue = lIt.next();
                    if (lValue == null) {
                        lCursor.setNull(lIndex, Types.NULL);
                    } else if (lValue instanceof Number) {
                        // Any Number is bound as a long, so 2.7 is stored as 2.
                        lCursor.setLong(lIndex, ((Number) lValue).longValue());
                    } else if (lValue instanceof Date) {
                        lCursor.setDate(lIndex, (Date) lValue);
                    } else {
                        lCursor.setString(lIndex, lValue.toString());
                    }
                }
            }
            if (lCursor.doSQL() != 1) {
                throw new IOException("Could not insert into " + mTable + " for " + mGroupColumn + " " + mGroupID);
            }
            // The BLOB is stored in a second step, keyed on the ID column of the row just
            // inserted.
            if (!lConn.getNativeConnection().saveBlob(mTable, "ID", lID, mBlobColumn, lChunk, null)) {
                throw new IOException("Could not save " + mTable + "." + mBlobColumn + " of ID " + lID);
            }
            // Reset only after both steps succeed; on an exception the buffered bytes stay in
            // mBuffer.
            mCount = 0;
        } catch (SQLException e) {
            throw new IOException("Could not write to " + mTable, e);
        } finally {
            // Cursor and connection are released whatever the outcome, since each chunk opens its
            // own connection.
            if (lCursor != null) {
                lCursor.cleanup();
            }
            if (lConn != null) {
                lConn.cleanup();
            }
        }
    }
}
