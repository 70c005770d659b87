package com.renrevik.util;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Reads back, in ID order, the BLOB rows of one group that BlobChunkedOutputStream wrote. Each
 * chunk is fetched on its own connection when the previous one is used up, so the stream holds no
 * connection between reads. No group rows means an empty stream.
 */
public class BlobChunkedInputStream extends InputStream
{
    private final String mTable;
    private final String mBlobColumn;
    private final String mGroupColumn;
    private final long mGroupID;
    private long mLastID = Long.MIN_VALUE;
    private byte[] mChunk = new byte[0];
    private int mPos = 0;
    private boolean mEnd = false;

    public BlobChunkedInputStream(String pTable, String pBlobColumn, String pGroupColumn, long pGroupID)
    {
        mTable = pTable;
        mBlobColumn = pBlobColumn;
        mGroupColumn = pGroupColumn;
        mGroupID = pGroupID;
    }

    public int read() throws IOException
    {
        byte[] lOne = new byte[1];
        return read(lOne, 0, 1) == -1 ? -1 : lOne[0] & 0xff;
    }

    public int read(byte[] pBuffer, int pOffset, int pLength) throws IOException
    {
        if (pLength == 0) {
            return 0;
        }
        while (mPos >= mChunk.length) {
            if (mEnd || !nextChunk()) {
                mEnd = true;
                return -1;
            }
        }
        int lRead = Math.min(pLength, mChunk.length - mPos);
        System.arraycopy(mChunk, mPos, pBuffer, pOffset, lRead);
        mPos += lRead;
        return lRead;
    }

    public int available()
    {
        return mChunk.length - mPos;
    }

    /**
     * Loads the group's row with the lowest ID above the last one read.
     * @return false when there is none
     */
    private boolean nextChunk() throws IOException
    {
        DBconnection lConn = null;
        DBcursorEx lCursor = null;
        try {
            lConn = new DBconnection("BlobChunkedInputStream");
            lCursor = lConn.getNativeConnection().prepareCursor("SELECT ID, " + mBlobColumn + " FROM " + mTable
                + " WHERE " + mGroupColumn + " = ? AND ID > ? ORDER BY ID");
            lCursor.setLong(1, mGroupID);
            lCursor.setLong(2, mLastID);
            if (!lCursor.doSelect() || !lCursor.fetch()) {
                return false;
            }
            mLastID = lCursor.getLong("ID");
            byte[] lData = lCursor.getLongBinary(mBlobColumn);
            mChunk = lData == null ? new byte[0] : lData;
            mPos = 0;
            return true;
        } catch (SQLException e) {
            throw new IOException("Could not read from " + mTable, e);
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }
            if (lConn != null) {
                lConn.cleanup();
            }
        }
    }
}
