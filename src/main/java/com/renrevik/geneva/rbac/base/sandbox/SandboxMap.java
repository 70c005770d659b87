/*
 * The map counterpart of the sandbox list filters deletion history by the removed value, not the
 * key, so entries whose value is a persistable with id zero are not tracked.
 */
package com.renrevik.geneva.rbac.base.sandbox;

import com.renrevik.geneva.cache.base.DeletionHistoryMap;
import com.renrevik.geneva.rbac.base.IPersistable;

import java.util.Map;

public class SandboxMap extends DeletionHistoryMap implements Cloneable
{
	public SandboxMap()
	{
		super();
	}

	public SandboxMap(Map pMapToObserve)
	{
		super(pMapToObserve);
	}
	
	protected void recordDeletion(Object pKey, Object pVal)
	{
		if (pVal == null || !(pVal instanceof IPersistable) || ((IPersistable)pVal).getId() != 0)
			super.recordDeletion(pKey, pVal);
	}

	protected void purgeDeletionEntries(Object pKey, Object pVal)
	{
		// Purging uses the same test as recording, so entries that were never recorded are never
		// purged.
		if (pVal == null || !(pVal instanceof IPersistable) || ((IPersistable)pVal).getId() != 0)
			super.purgeDeletionEntries(pKey, pVal);
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

}
