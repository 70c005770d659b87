package com.renrevik.command.exec;

/** Listens for input stream completion...thin wrapper to ExecCommand which this is registered against....to help minimized the
illusion to the client that the command is residing in the thread of the client calling it.
 */
public class ExecCommandInputCompletedListener implements IInputCompletedListener
{
    private AbstractExecCommand mCmd = null;

    public ExecCommandInputCompletedListener(AbstractExecCommand pCmd)
    {
        mCmd = pCmd;
    }

    /**
     * Runs on the input stream's consumer thread once stdout ends, and passes the whole output
     * text on.
     */
    public void inputComplete(String pResults)
    {
        mCmd.inputComplete(pResults);
    }
}
