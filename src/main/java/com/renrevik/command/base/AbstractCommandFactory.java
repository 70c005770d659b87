/*
 * Map-backed command factory in which keys map to command class names, and get turns a name into a
 * new instance by reflection. The no-arg constructor starts an empty HashMap and then calls
 * configure so subclasses can fill it. The Map constructor adopts the given map and skips
 * configure. Every other Map method passes straight to the backing map.
 */
package com.renrevik.command.base;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCommandFactory implements ICommandFactory
{
	protected Map mCommandMap;
	
	public AbstractCommandFactory()
	{
		mCommandMap = new HashMap();
		configure();
	}

	public AbstractCommandFactory(Map pCommandMap)
	{
		mCommandMap = pCommandMap;
	}

	public void clear()
	{
		mCommandMap.clear();
	}

	public boolean containsKey(Object key)
	{
		return mCommandMap.containsKey(key);
	}

	public boolean containsValue(Object value)
	{
		return mCommandMap.containsValue(value);
	}

	public Set entrySet()
	{
		return mCommandMap.entrySet();
	}

	public Object get(Object key)
	{
		String lCommandClassName = null;
		Object lRet = null;
		
		// A stored value that is not a String throws ClassCastException here. A missing key, or a
		// class that fails to load or instantiate, returns null after the stack trace is printed.
		lCommandClassName = (String)mCommandMap.get(key);
		if (lCommandClassName != null) {
			try {
				lRet = Class.forName(lCommandClassName).newInstance();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return lRet;
	}

	public boolean isEmpty()
	{
		return mCommandMap.isEmpty();
	}

	public Set keySet()
	{
		return mCommandMap.keySet();
	}

	public Object put(Object key, Object value)
	{
		return mCommandMap.put(key, value);
	}

	public void putAll(Map pMap)
	{
		mCommandMap.putAll(pMap);
	}

	public Object remove(Object key)
	{
		return mCommandMap.remove(key);
	}

	public int size()
	{
		return mCommandMap.size();
	}

	public Collection values()
	{
		return mCommandMap.values();
	}
}
