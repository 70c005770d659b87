/*
 * Runtime exception that keeps an optional initiating Throwable apart from its message; the
 * one-argument constructor stores null, and toString adds the initiating exception's text only
 * when one was given.
 */
package com.renrevik.geneva.rbac.base;

public class FactoryInitException extends RuntimeException
{
    private Throwable mThrowable = null;


    /**
     * Constructor for FactoryInitException.
     * @param pMsg
     */
    public FactoryInitException(String pMsg)
    {
        this(pMsg, null);
    }


    public FactoryInitException(String pMsg, Throwable pThr)
    {
        super(pMsg);
        mThrowable = pThr;
    }


    public Throwable getInitiatingException()
    {
        return mThrowable;
    }


    public String toString()
    {
        String lRet = null;

        lRet = super.toString();

        if (mThrowable == null)
            return lRet;

        // The label follows the base text with no separator before it.
        return lRet + "initiating exception:\n-----------------------\n" +
            mThrowable.toString();
    }
}
