/*
 * Holds one report entry: a ReportItem.Type severity and a message, both mutable, with the message
 * left null when only a type is given.
 */
package com.oracle.artifact.download;

public class BaseReportItem implements ReportItem
{
    private String message;
    private Type type;

    public BaseReportItem(Type type)
    {
        this.type = type;
    }

    public BaseReportItem(String message, Type type)
    {
        this(type);
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        // Renders as type, colon, message; a null message prints as the text null.
        return this.getType() + ": " + this.getMessage();
    }
}
