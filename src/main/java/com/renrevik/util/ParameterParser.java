package com.renrevik.util;

import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.formatter.Formatter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ParameterParser
{
  /**
   * Every read goes through this provider. The request constructors wrap the request, and the
   * cascade flag decides whether request attributes also count.
   */
  IParameterProvider pp=null;

  public ParameterParser(HttpServletRequest req)
  {
    this(req, false);
  }

  public ParameterParser(HttpServletRequest req, boolean pCascade)
  {
    // When pCascade is true, a missing parameter falls back to the request attribute of the same
    // name.
    pp=new HttpServletRequestParameterProvider(req, pCascade);
  }

  /**
   * Constructor
   */
  public ParameterParser(IParameterProvider pp)
  {
    this.pp=pp;
  }
  
  /** 
   *  Get the string value of a HTTP Parameter 
   *
   *  this is equivalent to <code>this.getString(key, "", 0)</code>.
   *
   */
  public String getString(String key)
  {
    return getString(key, "", 0);
  }

  /**
   *  Get the string value of a HTTP Parameter 
   *  <code>getString(key, dflt, 0)</code>.
   *
   */
  public String getString(String key, String dflt)
  {
    return getString(key, dflt, 0);
  }

  /**
   *  Get the first value of a HTTP Parameter, or dflt if the parameter is
   *  missing or cannot be read.  The value is trimmed, cut to maxlen
   *  characters when maxlen is greater than zero, and formatted for HTML.
   */
  public String getString(String key, String dflt, int maxlen)
  {
    String value = dflt;
    try
    {
      String[] values = pp.getParameterValues(key);

      // Only the first value is used when a parameter is repeated.
      if ((values!=null))
        value=values[0];
      else
        value=dflt;

    } catch (Exception e)
    {
      // Any failure while reading the provider yields dflt.
      value=dflt;
    } finally
    {
      // The finally block also runs on the default path, so dflt is trimmed too and must not be
      // null.
      value=value.trim();
      if (maxlen>0)
      {
        if (value.length() > maxlen)
        {
          // With maxlen 5, "  abcdefg " is trimmed to "abcdefg" and cut to "abcde". The cut
          // happens before HTML formatting, so the returned text can be longer than maxlen.
          value = value.substring(0,maxlen);
        }
      }
    }
    return Formatter.formatForHTML(value);
  }

  /**
   *      Get the a string array of the value of a HTTP Parameter 
   *
   */
  public String[] getStrings( String key)
  {
    // Returns null when the parameter is absent. Unlike getInt and getLong, every element is HTML
    // formatted.
    String[] lStringArray = pp.getParameterValues(key);

    if( lStringArray != null )
    {
        for ( int i = 0; i < lStringArray.length; ++i )
            lStringArray[i] = Formatter.formatForHTML(lStringArray[i]);
    }

    return lStringArray;
  }


  /** 
   *  Get the int value of a HTTP Parameter
   *  
   *  Equivalent to <code>this.getInt(key,0)</code>
   */
  public int getInt(String key)
  {
    return getInt(key, 0);
  }

  /**
   *  Return the int value of a form parameter, or dflt if it is missing
   *  or cannot be parsed.
   */
  public int getInt(String key, int dflt)
  {
    int value = dflt;
    try
    {
      String[] values = pp.getParameterValues(key);
      if ((values!=null))
      {
        // Only the first value is parsed. Text that is empty, not numeric, out of int range or
        // padded with spaces, such as " 5" or "12abc", gives dflt.
        value = Integer.parseInt(values[0]);
      }
    } catch (Exception e)
    {
      value = dflt;
    }
    return value;
  }

  /** 
   *  Get the long value of a HTTP Parameter
   *  
   *  Equivalent to <code>this.getLong(key,0)</code>
   */
  public long getLong(String key)
  {
    return getLong(key, 0);
  }

  /**
   *  Return the long value of a form parameter, or dflt if it is missing
   *  or cannot be parsed.
   */
  public long getLong(String key, long dflt)
  {
    long value = dflt;
    try
    {
      String[] values = pp.getParameterValues(key);
      if ((values!=null))
      {
        // Same rules as getInt, with the long range.
        value = Long.parseLong(values[0]);
      }
    } catch (Exception e)
    {
      value = dflt;
    }
    return value;
  }

  /**
   *  Return the boolean value of a parameter depending on whether it is present, 
   *  and whether it is the text "true", "yes" or "on".  The comparison to that
   *  text is case insensitive.  Equivalent to getBoolean(pKey, false).
   *
   */
  public boolean getBoolean(String pKey)
  {
    return getBoolean(pKey, false);
  }
  
  /**
   *  Return the boolean value of a parameter depending on whether it is present, 
   *  and whether it is the text "true", "yes" or "on".  The comparison to that 
   *  text is case insensitive.  If the value not present on the request, or if 
   *  there is an exception parsing, the passed pDefault val is returned. 
   */
  public boolean getBoolean(String pKey, boolean pDefault)
  {
    String lVal = null;
    boolean lRet = pDefault;
    
    // With no provider, the default is returned instead of throwing.
    if (pp != null)
    {
      // Only the first value counts. Any other present text, such as "1" or "false", gives false;
      // pDefault applies only when the parameter is absent.
      lVal = pp.getParameter(pKey);
      
      try
      {
        if (lVal != null)
          lRet = lVal.equalsIgnoreCase("true") ||
                 lVal.equalsIgnoreCase("yes") ||
                 lVal.equalsIgnoreCase("on");
      } catch (Exception e) {	}
    }

    return lRet;
  }

  /**
   *  Loop through the HTTP Parameters and build a parameter provider of the
   *  parameters whose names start with <code>pPrefix</code>.
   *
   *  If pStripPrefix is true, the prefix is removed from the returned names.
   */
  public IParameterProvider getParameterSet(String pPrefix, boolean pStripPrefix)
  {
    Iterator lKeys = null;
    String lCurrKey = null;
    String[] lValues = null;
    ParameterProviderImpl lRet = new ParameterProviderImpl();


    // When cascading, the names include request attributes, and their values come through
    // getParameterValues.
    lKeys = pp.getParameterNames();
    while ( lKeys.hasNext() )
    {
      lCurrKey = (String) lKeys.next();
      if (lCurrKey.startsWith(pPrefix))
      {
        lValues = pp.getParameterValues(lCurrKey);
        if (lValues != null)
        {
          // With prefix "f_", "f_name" becomes "name".
          if (pStripPrefix)
            lCurrKey = lCurrKey.substring(pPrefix.length());

          // Each value is added separately, so repeated parameters keep all their values.
          for (int i = 0; i < lValues.length; i++)
            lRet.addParameter(lCurrKey, lValues[i]);
        }
      }
    }

    return lRet;
  }

  public IParameterProvider getParameterProvider()
  {
    return pp;
  }

  /**
   * Extract all HTTP Request parameters to a map, with String key => first
   * String value.
   *
   * NOTE THIS WILL NOT MAP ATTRIBUTES ON THE REQUEST
   *
   * @param pElementProcessors List of IParamExtractionProcessors to call for each
   * String key => String value after the map has been updated.  These IParamExtractionProcessors
   * will not be passed the modified map.
   *
   * @return A Map of the HTTP Request parameter name => value
   */
  public static Map extractAll(HttpServletRequest pReq)
  {
    return extractAll(pReq, null);
  }

  /**
   * Each name is mapped once, to its first value only. The processors see the same name and value
   * pair.
   */
  public static Map extractAll(HttpServletRequest pReq, List pElementProcessors)
  {
    Enumeration lEnum = pReq.getParameterNames();
    Map lParameters = new HashMap();
    String lKey = null;
    String lValue = null;
    IParamExtractionProcessor lProc = null;
    Iterator lIter = null;

    while (lEnum.hasMoreElements())
    {
        lKey = (String) lEnum.nextElement();
        lValue = pReq.getParameter(lKey);
        lParameters.put(lKey, lValue);
      
        if (pElementProcessors != null)
        {
            lIter = pElementProcessors.iterator();
            while (lIter.hasNext())
            {
                lProc = (IParamExtractionProcessor) lIter.next();
                // Processors run in list order, after the map has been updated for this key.
                lProc.process(lKey, lValue);
            }
        }
    }
    
    return lParameters;
  }

  /**
   * Extract HTTP Request parameters into a parameter provider.  Parameters
   * starting with pPrefix are added with that prefix removed; other
   * parameters starting with pPrefixBase are skipped; all remaining
   * parameters are added unchanged.
   *
   * @return An IParameterProvider of the HTTP Request parameter name => value
   */
  public static IParameterProvider extractPrefix(HttpServletRequest pReq, String pPrefixBase, String pPrefix)
  {
    Enumeration lEnum = pReq.getParameterNames();
    String lKey = null;
    String lValue = null;
    IParamExtractionProcessor lProc = null;
    Iterator lIter = null;
    ParameterProviderImpl pp = new ParameterProviderImpl();

    while (lEnum.hasMoreElements())
    {
        String[] lValues = null;
        lKey = (String) lEnum.nextElement();
        lValues = pReq.getParameterValues(lKey);

        // This check comes before the pPrefixBase check, so pPrefix normally extends pPrefixBase.
        // With base "p_" and prefix "p_3_", "p_3_x" becomes "x", "p_4_x" is skipped and "y" is
        // kept. A stripped name equal to a kept name merges their values.
        if (lKey.startsWith(pPrefix))
        {
          pp.addParameter(lKey.substring(pPrefix.length()), lValues);
          continue;
        }    
        
        
        if (lKey.startsWith(pPrefixBase))
          continue;
          
        pp.addParameter(lKey, lValues);
    }

    return pp;
  }
  
  /**
   * Joins the values with commas, so {"a","b"} gives "a,b" and an empty array gives "". Values
   * that contain commas cannot be split apart again.
   */
  protected static String processVar(String lValues[])
  {
    String lTmpValue = "";
    for (int i=0; i<lValues.length;i++)
    {
      lTmpValue = lTmpValue + lValues[i] + ",";
    }
    if (lTmpValue.length() > 0)
    {
      // Drops the trailing comma added by the loop.
      lTmpValue = lTmpValue.substring(0, lTmpValue.length()-1);
    }

    return lTmpValue;
  }
  
  
  
    public static class HttpServletRequestParameterProvider implements IParameterProvider
    {
        HttpServletRequest mReq = null;
        boolean mCascadeToAttributes = false;
        
        public HttpServletRequestParameterProvider(HttpServletRequest req)
        {
            mReq = req;
        }
       public HttpServletRequestParameterProvider(HttpServletRequest pReq, boolean pCascade)
           {
            mReq = pReq;
            mCascadeToAttributes = pCascade;
           }
        public HttpServletRequest getRequest(){ return mReq; }

        /**
         *  Return the string value of a parameter
         *
         *  @param keyname the name of the parameter to get  
         *  @param defaultval default value to return if parameter not found
         *
         *  @return the parameter value, the request attribute of that name
         *  when cascading to attributes, or defaultval.
         *
         */
        public String getParameter(String keyname, String defaultval)
        {
            // A request parameter always wins. The attribute is used only when the parameter is
            // missing and cascading is on.
            String ret=mReq.getParameter(keyname);
            if (ret==null)
            {
                if (mCascadeToAttributes)
                {
                    Object lAtt = mReq.getAttribute(keyname);
                    if (lAtt != null)
                        ret=lAtt.toString();
                }
            }
            if (ret==null)
            {
                if (defaultval!=null)
                {
                    ret=defaultval;
                }
            }
            return ret;
        }
        /**
          *  Return the string value of a parameter
          * @see com.renrevik.geneva.util.interfaces.IParameterProvider#getParameter(java.lang.String)
          */
        public String getParameter(String keyname)
        {
            return getParameter(keyname, null);
        }
        /**
          * @see com.renrevik.geneva.util.interfaces.IParameterProvider#getParameterNames()
          */
        public Iterator getParameterNames()
        {
            Enumeration e = mReq.getParameterNames();
            ArrayList al = new ArrayList();
            while(e.hasMoreElements())
            {
               // Parameter names come first, then attribute names not already listed, so no name
               // repeats.
               al.add(e.nextElement());
            }
            if (mCascadeToAttributes)
            {
                e = mReq.getAttributeNames();
                while(e.hasMoreElements())
                {
                    String name = (String) e.nextElement();
                    if (!al.contains(name))
                        al.add(name);
                }
            }
            
            return al.iterator();
        }
        /**
         * Get the values of a parameter
         * @param keyname       The name of the parameter
         * @return              A String[] representing the parameter values
         */
        public String[] getParameterValues(String keyname)
        {
            String[] values = mReq.getParameterValues(keyname);
            if (values==null)
            {
                if (mCascadeToAttributes)
                {
                    // As in getParameter, toString is called on the attribute.
                    Object value = mReq.getAttribute(keyname);
                    if (value != null)
                    {
                       values = new String[1];
                       values[0]=value.toString();
                    }
                }
            }
            return values;
        }
        
        /**
         * @see com.renrevik.geneva.util.interfaces.IParameterProvider#containsValue(java.lang.String, java.lang.String)
         */
        public boolean containsValue(String keyname, String value)
        {
            // Always throws.
            throw new UnsupportedOperationException(
                getClass().getName() + "::containsValue(String keyname, String value) is not supported");
        }
    }
  
    public static Map convertToMap(IParameterProvider pProvider)
    {
        Map lRet = new HashMap();
        Iterator lNames = null;
        String lName = null;
        
        lNames = pProvider.getParameterNames();
        while (lNames.hasNext())
        {
            lName = (String) lNames.next();
            String[] lVals = pProvider.getParameterValues(lName);
            Object lValueToReturn = null;
            // One value collapses to a String, several to a String[], and none to null, so callers
            // must check the type.
            if (lVals == null || lVals.length == 0)
                lValueToReturn = null;
            else if (lVals.length==1)
                lValueToReturn = lVals[0];
            else
                lValueToReturn = lVals;
            
            lRet.put(lName, lValueToReturn);
        }

        return lRet;
    }
    
    public static IParameterProvider mergeParameterProviders(IParameterProvider pOne, IParameterProvider pTwo)
    {
        Iterator lIter = null;
        ParameterProviderImpl lRet = new ParameterProviderImpl();
        String lKey = null;
        String[] lVals = null;

        // pOne's values are added first. A name present in both keeps all the values, with pOne's
        // first, so getParameter returns pOne's value.
        lIter = pOne.getParameterNames();
        while (lIter.hasNext())
        {
            lKey = (String) lIter.next();
            lVals = pOne.getParameterValues(lKey);
            lRet.addParameter(lKey, lVals);
        }
        
        lIter = pTwo.getParameterNames();
        while (lIter.hasNext())
        {
            lKey = (String) lIter.next();
            lVals = pTwo.getParameterValues(lKey);
            lRet.addParameter(lKey, lVals);
        }
        
        return lRet;
    }
}
