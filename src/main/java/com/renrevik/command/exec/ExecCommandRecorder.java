package com.renrevik.command.exec;

import java.io.File;
import java.io.FileWriter;

/** Effectively units the InputCompleted and ErrorCompleted listeners of the ExecCommand.  This is useful if the ExecCommand is being used as a
component within a Mediator, for example.  In a production system, the applications logging would handle this, but during development
it helps to know what is being streamed from 'console apps' and the recorder can by used for such.
 */
public class ExecCommandRecorder
{
    private File mOutputDir = null; // directory where the recorder puts its stuff
    private String mFileNamePattern = "Command"; // temp file pattern

    /**
     * Each listener sends its text to a different file suffix: .out or .err.
     */
    private RecorderInputCompletedListener lInputCompletedListener = new RecorderInputCompletedListener();
    private RecorderErrorCompletedListener lErrorCompletedListener = new RecorderErrorCompletedListener();

    public ExecCommandRecorder(File pOutputDirectory)
    {
        this(pOutputDirectory, null);
    }

    public ExecCommandRecorder(String pFileNamePattern)
    {
        this(null, pFileNamePattern);
    }

    /**
     * A null directory falls back to geneva.command.dump.dir, then java.io.tmpdir. A null pattern
     * keeps "Command".
     */
    public ExecCommandRecorder(File pOutputDirectory, String pFileNamePattern)
    {
        String lOutputDir = null;

        if (pOutputDirectory != null)
        {
            mOutputDir = pOutputDirectory;
        }
        else
        {
            lOutputDir = AbstractExecCommand.getConfigProperties().getProperty("geneva.command.dump.dir");
            if (lOutputDir == null)
            {
                lOutputDir = System.getProperty("java.io.tmpdir");
            }
            mOutputDir = new File(lOutputDir);
        }

        if (pFileNamePattern != null)
        {
            mFileNamePattern = pFileNamePattern;
        }
    }

    public IInputCompletedListener getInputCompletedListener()
    {
        return lInputCompletedListener;
    }

    public IInputCompletedListener getErrorCompletedListener()
    {
        return lErrorCompletedListener;
    }

    public void errorComplete(String pResults)
    {
        writeResults(pResults, ".err");
    }

    public void inputComplete(String pResults)
    {
        writeResults(pResults, ".out");
    }

    private void writeResults(String pResults, String pExt)
    {
        try
        {
            // Every call creates a new, uniquely named file, so results never overwrite each
            // other. File.createTempFile rejects a prefix shorter than three characters.
            File lOutputFile = File.createTempFile(mFileNamePattern, pExt, mOutputDir);
            // Uses the platform default encoding.
            FileWriter lWriter = new FileWriter(lOutputFile);

            try
            {
                lWriter.write(pResults);
                lWriter.flush();
            }
            finally
            {
                lWriter.close();
            }
        }
        catch (Exception ex)
        {ex.printStackTrace();}
    }

    public class RecorderInputCompletedListener implements IInputCompletedListener
    {
        public void inputComplete(String pInput)
        {
            ExecCommandRecorder.this.inputComplete(pInput);
        }
    }

    public class RecorderErrorCompletedListener implements IInputCompletedListener
    {
        public void inputComplete(String pInput)
        {
            ExecCommandRecorder.this.errorComplete(pInput);
        }
    }
}
