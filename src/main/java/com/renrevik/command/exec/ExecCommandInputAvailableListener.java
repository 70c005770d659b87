package com.renrevik.command.exec;

/** Listens for available input...which fans out to derived classes through inputAvailable(String).*/
public class ExecCommandInputAvailableListener implements IInputAvailableListener
{
    private AbstractExecCommand mCmd = null;

    public ExecCommandInputAvailableListener(AbstractExecCommand pCmd)
    {
        mCmd = pCmd;
    }

    /**
     * Called once per line, on the consumer thread, while the process is still running.
     */
    public void inputAvailable(String pResults)
    {
        mCmd.inputAvailable(pResults);
    }
}
