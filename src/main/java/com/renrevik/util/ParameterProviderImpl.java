/*
 * Stores named string parameters in memory, where each name can hold several values in the order
 * they were added. The addParameter methods append to a per-name list, creating it on first use.
 * getParameter reads the first value, and getParameterValues copies the whole list into an array.
 * getMap uses ParameterParser.convertToMap to build a map in which a single value becomes a String
 * and several values become a String[]. ParameterParser fills these objects when it filters,
 * strips prefixes from or merges parameter sets.
 */
package com.renrevik.util;

import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParameterProviderImpl implements IParameterProvider
{
    /**
     * Maps each parameter name to an ArrayList of its String values; a name is added only through
     * addParameter.
     */
    HashMap map = new HashMap();
    
    public void addParameter(String name, String value)
    {
        List list;
        list = (List)map.get(name);
        if (list == null)
        {
            list = new ArrayList();
            list.add(value);
            map.put(name, list);
        } else {
            list.add(value);
        }
    }
    
    /**
     * Appends every element of values in array order, so values must not be null; adding ["a"] and
     * then ["b","c"] leaves the list [a, b, c].
     */
    public void addParameter(String name, String[] values)
    {
        List list;
        list = (List)map.get(name);
        if (list == null)
        {
            list = new ArrayList();
            for (int i = 0; i<values.length; i++)
            {
                list.add(values[i]);
            }
            map.put(name, list);
        } else {
            for (int i = 0; i<values.length; i++)
                list.add(values[i]);
        }
    }
    
    /**
     * @see com.renrevik.geneva.util.interfaces.IParameterProvider#getParameter(String)
     */
    public String getParameter(String keyname)
    {
        List list;
        list = (List)map.get(keyname);
        if (list == null)
            return null;
        else
            return (String)list.get(0);
    }

    /**
     * @see com.renrevik.geneva.util.interfaces.IParameterProvider#getParameter(String, String)
     */
    public String getParameter(String keyname, String defaultval)
    {
        List list;
        list = (List)map.get(keyname);
        if (list == null)
            return defaultval;
        else
            return (String)list.get(0);
      }

    /**
     * @see com.renrevik.geneva.util.interfaces.IParameterProvider#getParameterValues(String)
     */
    public String[] getParameterValues(String keyname)
    {
      // Returns null for an unknown name rather than an empty array, matching getParameter's null
      // result.
      List list;
      list = (List)map.get(keyname);
      if (list == null)
          return null;
      else
      {
        // toArray reuses this one-slot array when the list has exactly one value; for two values
        // such as [a, b] it allocates a new String[2].
        String[] array=new String[1];
        return (String[])list.toArray(array);
      }
    }
    
    /**
     * @see com.renrevik.geneva.util.interfaces.IParameterProvider#getParameterNames()
     */
    public Iterator getParameterNames()
    {
        // The iterator walks the live HashMap key set, so adding a new name while iterating fails
        // with ConcurrentModificationException.
        Set keys = map.keySet();
        return keys.iterator();
    }
    
    /**
     * @see com.renrevik.geneva.util.interfaces.IParameterProvider#getMap()
     */
    public Map getMap()
    {
        // A fresh map is built on each call, so later changes to this provider do not reach it.
        return ParameterParser.convertToMap(this);
    }

    /**
     * @see com.renrevik.geneva.util.interfaces.IParameterProvider#containsValue(java.lang.String, java.lang.String)
     */
    public boolean containsValue(String keyname, String value)
    {
        // Ensures the get below never returns null, so the contains call cannot throw.
        if (!map.containsKey(keyname))
            return false;
        
        List list = (List)map.get(keyname);
        if (list.contains(value))
            return true;
        else
            return false;
    }
}
