package com.renrevik.command.exec;

/** Listens for error stream completion...thin wrapper to ExecCommand which this is registered against....to help minimized the
illusion to the client that the command is residing in the thread of the client calling it.
 */
public class ExecCommandErrorCompletedListener implements IInputCompletedListener
{
    private AbstractExecCommand mCmd = null;

    public ExecCommandErrorCompletedListener(AbstractExecCommand pCmd)
    {
        mCmd = pCmd;
    }

    /**
     * Runs on the error stream's consumer thread, not the client's, and passes the whole error
     * text on.
     */
    public void inputComplete(String pResults)
    {
        mCmd.errorComplete(pResults);
    }
}
