/*
 * Drains one process stream on its own thread, byte by byte, until the stream ends. Each
 * newline-ended line goes to the available listeners, and the whole text goes to the completed
 * listeners once, at end of stream. The time of the last line fired is kept for
 * getLastInputReceivedTime. Listeners are read from the lists while run reads the stream, so they
 * should be registered before start.
 */
package com.renrevik.command.exec;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class InputStreamConsumer extends Thread
{

    InputStream is;
    protected Vector mAvailableListeners = new Vector(); // registered IInputAvailableListeners in response to input...
    protected Vector mCompletedListeners = new Vector(); // registered IInputCompletedListeners in response to input...

    protected IInputAvailableListener mInputAvailableListener = null;
    protected IInputCompletedListener mInputCompletedListener = null;

    protected StringBuffer mBuffer = new StringBuffer();
    /**
     * Set at construction, so a consumer that never fires a line reports its creation time as its
     * last input.
     */
    protected long mLastInputReceivedTime = System.currentTimeMillis();

    public InputStreamConsumer(InputStream is)
    {
        super("InputStreamConsumer");
        this.is = is;
    }

    public void run()
    {
        BufferedInputStream bis = null;
        StringBuffer lLine = new StringBuffer();

        try
        {
            bis = new BufferedInputStream(is);

            lLine = new StringBuffer(); // each line is fired to registered IInputAvailableListeners...
            int lChar = 0;

            while ((lChar = bis.read()) != -1)
            {
                // Each byte is cast straight to a char, with no charset decoding, so a multibyte
                // character arrives as several chars.
                lLine.append((char)lChar);
                // Lines are split only when an available listener exists; the line includes its
                // trailing newline.
                if ((mAvailableListeners.size() > 0) && (lChar == '\n'))
                {
                    fireAvailable(lLine.toString());
                    lLine.setLength(0); // reset and run again
                }
                mBuffer.append((char)lChar);
            }

            // Flushes text after the last newline; for the input "a\nb", "a\n" is fired in the
            // loop and "b" is fired here.
            if ((mAvailableListeners.size() > 0) && (lLine.length() > 0)) // last line without a newline...
            {
                fireAvailable(lLine.toString());
                lLine.setLength(0);
            }

            // An empty stream fires no completion at all, even with listeners registered.
            if ((mCompletedListeners.size() > 0) && (mBuffer.length() > 0)) // done with stream...
            {
                fireCompleted(mBuffer.toString());
            }
        }
        catch (IOException ioe)
        {
            // An IOException ends the thread unchecked, so completed listeners are not told in
            // that case.
            throw new RuntimeException("Exception occurred while execing command: [" + ioe + "]");
        }
        finally
        {
            try { bis.close(); bis = null; } catch (Exception ex) { }
            try { is.close(); is = null; } catch (Exception ex) { }
        }
    }

    private void fireCompleted(String pString)
    {
        IInputCompletedListener lListener = null;

        for (int i = 0; i < mCompletedListeners.size(); i++)
        {
            lListener = (IInputCompletedListener)mCompletedListeners.get(i);
            lListener.inputComplete(pString);
        }
    }

    private void fireAvailable(String pString)
    {
        IInputAvailableListener lListener = null;

        // The timestamp is updated before the listeners run, so slow listeners don't delay it.
        mLastInputReceivedTime = System.currentTimeMillis();

        for (int i = 0; i < mAvailableListeners.size(); i++)
        {
            lListener = (IInputAvailableListener)mAvailableListeners.get(i);
            lListener.inputAvailable(pString);
        }
    }

    public long getLastInputReceivedTime()
    {
        return mLastInputReceivedTime;
    }

    /**
     * registers an IInputCompletedListener to be fired once the stream consumer has read all input...
     */
    public void registerInputCompletedListener(IInputCompletedListener pListener)
    {
        mCompletedListeners.add(pListener);
    }

    /**
     * registers a listener to be fired as it is read by the consumer...
     */
    public void registerInputAvailableListener(IInputAvailableListener pListener)
    {
        mAvailableListeners.add(pListener);
    }
}
