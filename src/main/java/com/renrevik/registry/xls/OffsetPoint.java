package com.renrevik.registry.xls;

/**
 * The column (x) and the next free row (y) where a block writes its cells. Mutable, so objects
 * that share one OffsetPoint move it down together.
 */
public class OffsetPoint {
    private int mXOffset;
    private int mYOffset;

    public OffsetPoint(int pXOffset, int pYOffset) {
        mXOffset = pXOffset;
        mYOffset = pYOffset;
    }

    public int getXOffset() {
        return mXOffset;
    }

    public int getYOffset() {
        return mYOffset;
    }

    public void setYOffset(int pYOffset) {
        mYOffset = pYOffset;
    }
}
