/*
 * A deletion-tracking list that skips history for persistable elements whose id is zero, while
 * null and non-persistable values still go to the parent's recording and purging.
 */
package com.renrevik.geneva.rbac.base.sandbox;

import com.renrevik.geneva.cache.base.DeletionHistoryList;
import com.renrevik.geneva.rbac.base.IPersistable;

import java.util.List;

public class SandboxList extends DeletionHistoryList implements Cloneable
{
	public SandboxList()
	{
		super();
	}

	public SandboxList(List pListToObserve)
	{
		super(pListToObserve);
	}

	protected void recordDeletion(Object pVal)
	{
		// Example: a persistable element with id 0 fails all three tests, so its deletion is not
		// recorded.
		if (pVal == null || !(pVal instanceof IPersistable) || ((IPersistable)pVal).getId() != 0)
			super.recordDeletion(pVal);
	}

	protected void purgeDeletionEntries(Object pVal)
	{
		if (pVal == null || !(pVal instanceof IPersistable) || ((IPersistable)pVal).getId() != 0)
			super.purgeDeletionEntries(pVal);
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
