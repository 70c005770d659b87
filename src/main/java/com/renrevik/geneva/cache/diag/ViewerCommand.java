package com.renrevik.geneva.cache.diag;

import com.renrevik.command.base.AbstractCommand;
import com.renrevik.command.base.ICommand;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base command for the cache diagnostic views.
 */
public class ViewerCommand extends AbstractCommand implements ICommand {
    /**
     * Request parameter names shared by the diagnostic commands.
     */
    public static final String PARAM_SERVERKEY = "serverKey";
    public static final String PARAM_CACHENAME = "cacheName";
    public static final String PARAM_KEYNAME   = "keyName";

    Map mProps = null;

    HttpServletRequest mRequest = null;

    HttpServletResponse mResponse = null;

    Writer mOut;

    /**
     * Every line ends with CRLF.
     */
    public void writeln(String str) throws IOException {
        write(str);
        write("\r\n");
    }

    public void write(String str) throws IOException {
        // mOut is null when execute got no response, and then this throws NullPointerException.
        mOut.write(str);
    }

    public void cleanup() {
        // Null-safe. Flush errors are swallowed so cleanup never throws.
        try { if (mOut != null) { mOut.flush(); } } catch (Exception e) { }
    }

    public void reset() { }

    /**
     * Init associated Properties to this command using a Map.
     * @param pParameters parameters in a Map.
     */
    public void init(Map pParameters) {
        mProps = pParameters;
    }

    /**
     * Execute the business command.
     * @param pArgs parameters to this command passed in a Map. The special parameter "request" exposes the request object.
     */
    public Object execute(Object pArgs) throws Exception {
        // pArgs must be a Map. Its "request" and "response" entries may be absent, and then the
        // fields are null.
        Map lArgs = (Map) pArgs;
        mRequest = (HttpServletRequest) lArgs.get("request");
        mResponse = (HttpServletResponse) lArgs.get("response");
        if (mResponse != null) {
            // If getWriter throws IllegalStateException or IOException, the exception propagates
            // to the caller.
            mOut = mResponse.getWriter();
        }

        return null;
    }

    /**
     * Convert time representation from milliseconds to HHh:MMm:SSs:MMMms
     * @param pMS time in milliseconds.
     * @return the formatted time as a String
     */
    protected String convertTime( long pMS ) {
        long ms = pMS;
        int s = (int)(pMS/1000);
        int m = s/60;
        int h = m/60;
        m %= 60;
        s %= 60;
        ms %= 1000;
        String lTime = "";
        lTime += (((h<10)?"0":"")+h+"h");
        lTime += (":"+((m<10)?"0":"")+m+"m");
        lTime += (":"+((s<10)?"0":"")+s+"s");
        lTime += (":"+((ms<10)?"00":(ms<100)?"0":"")+ms+"ms");
        return lTime;
    }
}
