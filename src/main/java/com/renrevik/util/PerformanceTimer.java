package com.renrevik.util;

import com.renrevik.log4j.Category;

/**
 * Measures elapsed wall-clock time and writes it to a debug log.
 */
public class PerformanceTimer
{
    private long mStart = System.currentTimeMillis();

    public void startTimer()
    {
        mStart = System.currentTimeMillis();
    }

    /**
     * Logs "pMessage: Nms" at debug level, N being the time since startTimer.
     */
    public void printTimeToLog(Category pLog, String pMessage)
    {
        if (pLog.isDebugEnabled()) {
            pLog.debug(pMessage + ": " + (System.currentTimeMillis() - mStart) + "ms");
        }
    }
}
