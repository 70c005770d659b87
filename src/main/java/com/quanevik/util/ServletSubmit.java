package com.quanevik.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * In general this class is used to submit values(action requests) to servlets
 * it uses the HttpURLConnection Class to do this form submitting.
 */
public class ServletSubmit
{
	boolean debug = false;
	URL submitUrl;
	Map elements;
	String returnData;

	/** default Constructor
	 */
	public ServletSubmit()
	{
		this(null);
	}

	/** constructor with URL Parameter
	 *@param submitUrl the URL to submit
	 */
	public ServletSubmit(URL submitUrl)
	{
		// A TreeMap sends parameters in sorted key order and rejects null keys.
		this(submitUrl, new TreeMap());
	}

	/** constructor with URL and TreeMap Parameters
	 *@param submitUrl the URL to submit
	 *@param elements where key is an Element and value is a parameter of the element
	 */
	public ServletSubmit(URL submitUrl, TreeMap elements)
	{
		debug = false;
		setUrl(submitUrl);
		this.submitUrl = submitUrl;
		this.elements = elements;
	}

	/** sets debug flag - set to true to get more debugging log info
	 *@param debug true or false
	 */
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	/** returns the debug flag
	 */
	public boolean isDebug()
	{
		return debug;
	}

	/** accepts parameter
	 *@param strUrl the URL string for submitting.
	 */
	public void setUrl(String strUrl)
		throws MalformedURLException
	{
		if(isDebug())
			System.out.println("ServletSubmit: setUrl(String('"+strUrl+"'))");
		submitUrl = new URL(strUrl);
	}

	/** accepts parameter
	 *@param submitUrl - the URL for submitting.
	 */
	public void setUrl(URL submitUrl)
	{
		if(isDebug())
			if(submitUrl == null)
				System.out.println("ServletSubmit: setUrl(null)");
			else
				System.out.println("ServletSubmit: setUrl(URL('"+submitUrl.toExternalForm()+"'))");
		this.submitUrl = submitUrl;
	}

	/** accepts parameter
	 *@param elements - the elements declared where key is an Element and value is a parameter of the element.
	 */
	public void setElements(Map elements)
	{
		if(isDebug())
			System.out.println("ServletSubmit: setElements("+elements+")");
		this.elements = elements;
	}

	/**
	 * addElement sets value in the element map, replacing any earlier value for the key.
	 *@param key - The key that points to the map value.
	 *@param value - The value in the attached map.
	 */
	public void addElement(String key, String value)
	{
		if(isDebug())
			System.out.println("ServletSubmit: addElement('"+key+"','"+value+"')");
		elements.put(key, value);
	}

	/**
	 * Each value replaces the previous one under the same key, so only the last survives, e.g.
	 * ["a", "b"] leaves "b".
	 */
	public void addElement(String key, Vector values)
	{
		Enumeration lEnum = values.elements();
		while(lEnum.hasMoreElements())
		{
			String value = (String)lEnum.nextElement();
			addElement(key, value);
		}
	}

	public void addElement(String key, Set values)
	{
		Iterator iter = values.iterator();
		while(iter.hasNext())
		{
			String value = (String)iter.next();
			addElement(key, value);
		}
	}

	/**
	 * The submit of the URLConnection
	 *@exception MalformedURLException
	 *@exception IOException.
	 */
	public int submit()
		throws MalformedURLException, IOException
	{
		int retCode = 0;
		HttpURLConnection connection = null;
		PrintStream out = null;
		InputStreamReader in = null;
		try
		{
			connection = (HttpURLConnection)
                submitUrl.openConnection();

            //-- sets the HttpURLConnection parameters to output,post,type
			connection.setDoOutput( true );
			connection.setRequestMethod( "POST" );
			connection.setRequestProperty("Content-type",
                "application/x-www-form-urlencoded");

            //-- create a PrintStream out from the HttpURLConnection OutputStream
			out = new PrintStream( connection.getOutputStream() );
			Iterator iter = elements.keySet().iterator();
			boolean first = true;

			while(iter.hasNext())
			{
				String key = (String)iter.next();
				String value = (String)elements.get(key);
				if(!first)
				{
					out.print("&");
				}
				else
					first = false;
				if((key != null) && (value != null))
				{
					// Only the value is URL-encoded; keys go out as given. A null key or value
					// writes nothing but still gets an "&" separator.
					out.print(key + "=" + URLEncoder.encode(value, "UTF-8"));
				}
			}
			if(!first)
			{
				out.print("&");
			}
			// The body always ends with "spacer=" and a line separator, e.g. {a="1 2"} gives
			// "a=1+2&spacer="; with no elements it is just "spacer=".
			out.print("spacer=");
			out.println();
			out.flush();

            //-- create a InputStreamReader from the HttpURLConnection URL
            //   InputStream, this will receive the response data from the servlet.
			in =
                new InputStreamReader(connection.getInputStream() );

            //-- create a StringBuffer to hold the response data.
			StringBuffer sb = new StringBuffer();
			char[] inputArray = new char[8000];
			int charsRead = 0;
			// Reads to end of stream in 8000-char chunks, decoding with the platform default
			// charset.
			while((charsRead = in.read(inputArray)) != -1)
			{
				sb.append( inputArray, 0, charsRead );
			}

			out.close();
			in.close();

			//-- save the sb.toString to current returnData object
			//   use method getReturnData() to access data.
			returnData = sb.toString();

			//-- getResponse Code sets return code.
			retCode = connection.getResponseCode();
		}
		catch(MalformedURLException mue)
		{
			throw mue;
		}
		catch (IOException ioe)
		{
			if(out != null)
				out.close();
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException ignored)
				{
				}
			}
			if(connection != null)
				connection.disconnect();
			throw ioe;
		}

		if(isDebug())
			System.out.println("ServletSubmit: retCode=" + retCode);
		return retCode;
	}

	public String getReturnData()
	{
		return returnData;
	}


}
