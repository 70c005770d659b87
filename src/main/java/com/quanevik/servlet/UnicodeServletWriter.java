/*
 * Defers all response setup until the first character is written: write and writeln trigger
 * prepareResponse once, which sets the content type, obtains a character writer and adds no-cache
 * headers. After that, output goes straight to that writer, and cleanup flushes it at the end
 * without closing it.
 */
package com.quanevik.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public class UnicodeServletWriter
{
    /**
     * Null until prepareResponse runs; the null check in each write method is what triggers the
     * one-time setup.
     */
    protected Writer writer;
    protected String mContentType;

    HttpServletResponse mResponse = null;

    public UnicodeServletWriter(HttpServletResponse response, String dflt_contentType)
    {
        mContentType = dflt_contentType;
		mResponse = response;
    }

    public void write(int pInt) throws IOException
    {
        if (writer==null)
        {
			try
			{
				prepareResponse();
			}
			catch(ServletException se)
			{
				// Wrapped so callers see only IOException, matching the write signatures.
				throw new IOException(se);
			}
        }
        writer.write(pInt);
    }

    public void write(String pStr) throws IOException
    {
        if (writer==null)
        {
			try
			{
				prepareResponse();
			}
			catch(ServletException se)
			{
				throw new IOException(se);
			}
        }
        writer.write(pStr);
    }

    public void writeln(String pStr) throws IOException
    {
        write(pStr + "\n");
    }

    public void prepareResponse() throws ServletException
    {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String nowString = sdf.format(now);

		// Set before getWriter so the servlet container can take the character encoding from this
		// content type.
		mResponse.setContentType(mContentType);

		try
		{
			writer = mResponse.getWriter();
		}
		catch(IllegalStateException ise)
		{
			// the output stream is already in use; wrap it as UTF-8
			try
			{
				// Reached when getOutputStream was already called on this response; text is then
				// encoded as UTF-8 whatever charset the content type names.
				writer = new OutputStreamWriter(mResponse.getOutputStream(), "UTF-8");
			}
			catch(Exception ex)
			{
				throw new ServletException(ex);
			}
		}
		catch(IOException ioe)
		{
			throw new ServletException(ioe);
		}

		// disable caching of the response
		mResponse.setHeader("Expires", "Sat, 27 Jun 1998 23:00:00 EDT");
		// Stamped with the time of this call, formatted in English and GMT as HTTP dates require.
		mResponse.setHeader("Last-Modified", nowString);
		mResponse.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		mResponse.setHeader("Pragma", "no-cache");
	}

    /**
     * Errors from flush are swallowed, so this can run in cleanup paths even after a failed write;
     * before any write it does nothing.
     */
    public void cleanup()
    {
        try
        {
            if (writer!=null)
            {
                writer.flush();
            }
        }
        catch(Exception ex)
        {
        }
    }
}
