package com.renrevik.registry.xls;

/**
 * The extent of a block of cells, in columns (width) and rows (height). Mutable, so objects that
 * share one Size see each other's changes.
 */
public class Size {
    private int mWidth;
    private int mHeight;

    public Size(int pWidth, int pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int pWidth) {
        mWidth = pWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int pHeight) {
        mHeight = pHeight;
    }
}
