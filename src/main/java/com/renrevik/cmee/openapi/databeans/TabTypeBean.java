package com.renrevik.cmee.openapi.databeans;

/**
 * A tab of an asset type (a row of registrarqueuetypes): its id, name and sort order.
 */
public class TabTypeBean
{
    long mId = 0;
    String mName = null;
    int mSortOrder = 0;

    public TabTypeBean()
    {
    }

    public long getId()
    {
        return mId;
    }

    public void setId(long pId)
    {
        mId = pId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public int getSortOrder()
    {
        return mSortOrder;
    }

    public void setSortOrder(int pSortOrder)
    {
        mSortOrder = pSortOrder;
    }
}
