package com.renrevik.command.exec;

/**
 * InputStreamConsumer calls this once per line, newline included, on its own thread.
 */
public interface IInputAvailableListener
{
    /** The InputStream from the Process execution is responsible for notifying
    its listeners when input is available and the listeners respond with inputAvailable.
    The Listener has to handle the input, whatever it may be. */
    public void inputAvailable(String pResults);
}
