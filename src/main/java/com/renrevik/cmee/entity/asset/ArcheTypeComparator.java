package com.renrevik.cmee.entity.asset;

import java.util.Comparator;

public class ArcheTypeComparator implements Comparator
{
	/**
	 * Compare two archetypes for the order in which they should be displayed when a
	 * publisher/subscriber is assigned an archetype.  Asset is the first.
	 */
	public int compare(Object o1, Object o2) {
		if((o1 instanceof ArcheType) && (o2 instanceof ArcheType)) 
		{
			ArcheType a1 = (ArcheType)o1;
			ArcheType a2 = (ArcheType)o2;
			
			// Equal IDs tie before the asset check; otherwise the asset archetype always sorts
			// first.
			if(a1.getID() == a2.getID())
			{
				return 0;
			}
			else if(a1.getID() == ArcheType.TYPE_ASSET)
			{
				return -1;
			}
			else if(a2.getID() == ArcheType.TYPE_ASSET)
			{
				return 1;
			}
			else
			{
				// Other names compare case-sensitively, unlike ArcheType.compareTo.
				return a1.getName().compareTo(a2.getName());
			}
		}
		// Pairs that are not both ArcheType count as equal.
		return 0;
	}
}
