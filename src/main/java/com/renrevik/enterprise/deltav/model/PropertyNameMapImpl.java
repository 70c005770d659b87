/*
 * Holds a tree of property names. Each entry maps a name to an IPropertyName, which is itself such
 * a map, so paths like a then b can be stored and queried. Names are the keys, so adding a name
 * that is already present replaces the old entry. A stored all-properties marker makes hasNested
 * return true for every path unless that check is overridden.
 */
package com.renrevik.enterprise.deltav.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PropertyNameMapImpl extends HashMap implements IPropertyNameMap
{
	public PropertyNameMapImpl()
	{
	}

	public PropertyNameMapImpl(IPropertyName pName)
	{
		addNested(pName);
	}

	public IPropertyName getNested(String pName)
	{
		return (IPropertyName) get(pName);
	}

	public IPropertyName addNested(IPropertyName pName)
	{
		put(pName.getName(), pName);
		return pName;
	}

	public IPropertyName addNested(String pName)
	{
		IPropertyName lPropName = new PropertyNameImpl();
		lPropName.setName(pName);
		return addNested(lPropName);
	}

	public void addNested(IPropertyName[] pNames)
	{
		for (int i = 0; i < pNames.length; i++)
			addNested(pNames[i]);
	}

	public void addNested(IPropertyNameMap pName)
	{
		Iterator lIter = pName.values().iterator();
		while (lIter.hasNext())
		{
			addNested((IPropertyName) lIter.next());
		}
	}

	public void setNested(IPropertyNameMap pNested)
	{
		// Clears first, so a null argument leaves this map empty rather than unchanged.
		clear();
		if (pNested == null)
			return;
		Iterator lIter = pNested.getNested().iterator();
		while (lIter.hasNext())
		{
			IPropertyName lPropName = (IPropertyName) lIter.next();
			put(lPropName.getName(), lPropName);
		}
	}

	public List getNested()
	{
		return new ArrayList(values());
	}

	public void setNested(List pNestedList)
	{
		clear();
		for (int i = 0; i < pNestedList.size(); i++)
		{
			addNested((IPropertyName) pNestedList.get(i));
		}
	}

	public boolean hasAllProps()
	{
		boolean lRet = false;
		Iterator lIter = values().iterator();
		while (lIter.hasNext())
		{
			IPropertyName lPropName = (IPropertyName) lIter.next();
			// Only this level is checked, so a marker nested deeper does not count.
			if (lPropName instanceof IAllPropertyNames)
			{
				lRet = true;
				break;
			}
		}
		return lRet;
	}

	public boolean hasNested(String[] pName)
	{
		return hasNested(pName, false);
	}

	public boolean hasNested(String[] pName, boolean pOverrideAllPropsCheck)
	{
		boolean lHasNested = false;
		IPropertyName lPropertyName = null;
		if (!pOverrideAllPropsCheck)
			if (hasAllProps())
				return true;
		// Walks the path one level at a time. pName must hold at least one element, because
		// pName[0] is read without a check. Example: if a holds b, then {a, b} gives true and {a,
		// c} gives false.
		lPropertyName = getNested(pName[0]);
		if (lPropertyName != null)
		{
			lHasNested = true;
			for (int i = 1; i < pName.length; i++)
			{
				lPropertyName = lPropertyName.getNested(pName[i]);
				if (lPropertyName == null)
				{
					lHasNested = false;
					break;
				}
				lHasNested = true;
			}
		}
		return lHasNested;
	}

}
