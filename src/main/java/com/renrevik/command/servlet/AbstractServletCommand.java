/*
 * Adapts the generic command execute(Object) to a servlet-typed execute, which subclasses
 * implement. The argument must be a List holding the ServletConfig, the request and the response
 * at indexes 0, 1 and 2. The request and response fields are set only through their setters;
 * execute passes its own values straight through.
 */
package com.renrevik.command.servlet;

import com.renrevik.command.base.AbstractCommand;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The command to use when you need to write out from a servlet (control your own request/response)
 */
abstract public class AbstractServletCommand extends AbstractCommand
{
	protected HttpServletRequest mRequest = null;
	protected HttpServletResponse mResponse = null;
	public static final String MODE_DEFAULT = "edit_render";
	
    public Object execute(Object pArgs) throws Exception
    {
    	ServletConfig lServletConfig = null;
    	HttpServletRequest lReq = null;
    	HttpServletResponse lRsp = null;
    	// This cast is outside the try below, so an argument that is not a List fails with a
    	// ClassCastException rather than the IllegalArgumentException.
    	List lParms = (List)pArgs;
    	Object lRet = null;

    	try
    	{
    		// A list of only two elements fails at get(2), and a wrong element type fails its
    		// cast; both become an IllegalArgumentException and the cause is dropped.
    		lServletConfig = (ServletConfig)lParms.get(0);
		    lReq = (HttpServletRequest)lParms.get(1);
		    lRsp = (HttpServletResponse)lParms.get(2);
	    }
	    catch (Exception ex)
	    { throw new IllegalArgumentException("Incorrect argument list."); }

		// The subclass's exception is printed to stderr and then rethrown unchanged.
		try
		{
			// Exceptions here are printed and passed on to the caller.
			lRet = execute(lServletConfig, lReq, lRsp);
		}
		catch (Exception ex)
		{ ex.printStackTrace(); throw ex; }
	    return lRet;
    }

	public abstract Object execute(ServletConfig pServletConfig, HttpServletRequest pReq, HttpServletResponse pRsp)
		throws IOException, ServletException;

	/**
	 * nothing resettable
	 */
	public void reset()
	{
	}

	public HttpServletRequest getRequest() {
		return mRequest;
	}

	public HttpServletResponse getResponse() {
		return mResponse;
	}

	public void setRequest(HttpServletRequest request) {
		mRequest = request;
	}

	public void setResponse(HttpServletResponse response) {
		mResponse = response;
	}

}
