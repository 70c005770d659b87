/*
 * Extends the base report entry with the bundle-relative path, source and target locations and an
 * optional Throwable for one artifact download. Constructors that take a Throwable but no type
 * always set ERROR. getMessage merges the stored message with the exception's text, and toString
 * and getVerboseMessage both build on it; the verbose form also lists each path.
 */
package com.oracle.artifact.download;

public class DownloadReportItem extends BaseReportItem
{
    private String source;
    private String target;
    private String relativePath;

    private Throwable thrown;

    /**
     * Shown by getVerboseMessage in place of a path that is null or only whitespace.
     */
    private static final String UNDEFINED = "(undefined)";

    public DownloadReportItem(ReportItem.Type type)
    {
        super(type);
    }

    public DownloadReportItem(String message, ReportItem.Type type)
    {
        super(message, type);
    }

    /**
     * Entries built from just an exception are ERROR with no message, so getMessage falls back to
     * the exception text.
     */
    public DownloadReportItem(Throwable thrown)
    {
        super(Type.ERROR);
        this.setThrown(thrown);
    }

    public DownloadReportItem(String message, Throwable thrown)
    {
        super(message, Type.ERROR);
        this.setThrown(thrown);
    }

    /**
     * Paths are stored as given; null is allowed and later shows as (undefined) in the verbose
     * output.
     */
    public DownloadReportItem(String relativePath, String source, String target, Throwable thrown)
    {
        this(thrown);
        this.setRelativePath(relativePath);
        this.setAbsoluteSourcePath(source);
        this.setAbsoluteTargetPath(target);
    }

    public DownloadReportItem(String relativePath, String source, String target, String message, Type type)
    {
        this(message, type);
        this.setRelativePath(relativePath);
        this.setAbsoluteSourcePath(source);
        this.setAbsoluteTargetPath(target);
    }

    public DownloadReportItem(String relativePath, String source, String target, String message, Throwable thrown)
    {
        this(message, thrown);
        this.setRelativePath(relativePath);
        this.setAbsoluteSourcePath(source);
        this.setAbsoluteTargetPath(target);
    }

    /**
     * Picks one of three forms: message with bracketed exception text, message alone, or exception
     * text alone. For example, message "Could not download" with an exception whose text is
     * "timeout" yields "Could not download [timeout]". With neither, the result is an empty
     * string.
     */
    public String getMessage()
    {
        String msg = super.getMessage();
        String retval = "";

        if (msg != null && msg.length()>0 && thrown != null)
            retval = msg + " [" + this.getErrorMessage() + "]";
        else if(msg != null && msg.length()>0)
            retval = msg;
        else if (thrown != null)
            retval = this.getErrorMessage();

        return retval;
    }

    public String getRelativePath()
    {
        return relativePath;
    }

    public void setRelativePath(String relativePath)
    {
        this.relativePath = relativePath;
    }

    public String getAbsoluteSourcePath()
    {
        return source;
    }

    public void setAbsoluteSourcePath(String source)
    {
        this.source = source;
    }

    public String getAbsoluteTargetPath()
    {
        return target;
    }

    public void setAbsoluteTargetPath(String target)
    {
        this.target = target;
    }

    public Throwable getThrown()
    {
        return thrown;
    }

    public void setThrown(Throwable thrown)
    {
        this.thrown = thrown;
    }

    public String getErrorMessage()
    {
        // Empty when no exception is recorded; otherwise the exception's localized message, which
        // may itself be null.
        String msg = "";
        if (thrown != null)
            msg = thrown.getLocalizedMessage();

        return msg;
    }

    public String getVerboseMessage()
    {
        StringBuilder msg = new StringBuilder(this.getType() + ": " + this.getMessage());

        msg.append("\n");
        msg.append("  Relative Path: ");
        // A null or blank path prints as (undefined); the downloader's missing-relative-URI case
        // passes a null relative path and a null target.
        msg.append(relativePath != null && relativePath.trim().length()>0 ? relativePath : UNDEFINED);
        msg.append("\n");
        msg.append("  Source: ");
        msg.append(source != null && source.trim().length()>0 ? source : UNDEFINED);
        msg.append("\n");
        msg.append("  Target: ");
        msg.append(target != null && target.trim().length()>0 ? target : UNDEFINED);

        // Only the exception's simple class name and localized message are added, with no stack
        // trace.
        if (thrown != null)
        {
            msg.append("\n");
            msg.append("  Exception: ");
            msg.append(thrown.getClass().getSimpleName());
            msg.append(" -- ");
            msg.append(thrown.getLocalizedMessage());
        }

        return msg.toString();
    }

    @Override
    public String toString()
    {
        return this.getType() + ": " + this.getMessage();
    }
}
