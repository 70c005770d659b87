package com.renrevik.command.exec;

/**
 * Called at most once with all output, and never for an empty stream.
 */
public interface IInputCompletedListener
{
    /** The InputStream from the Process execution is responsible for notifying
    its listeners when input is completed and the listeners respond with inputComplete.
    The Listener has to handle the results of the input, whatever they may be. */
    public void inputComplete(String pResults);
}
