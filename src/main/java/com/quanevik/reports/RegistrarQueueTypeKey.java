/*
 * Orders report keys by asset type id, then sort order, then queue type id, moving to the next
 * field only on a tie. A null field here sorts before a non-null one on the other key.
 */
package com.quanevik.reports;

/**
 * Custom key for the Queue By State (for Registrar) report.
 */
public class RegistrarQueueTypeKey implements Comparable
{
	private Integer assetTypeId = null;
	private Integer sortOrder = null;
	private Integer queueTypeId = null;
	
	public RegistrarQueueTypeKey(Integer assetTypeId, Integer sortOrder, Integer queueTypeId)
	{
		super();
		this.assetTypeId = assetTypeId;
		this.sortOrder = sortOrder;
		this.queueTypeId = queueTypeId;
	}
	
    public int compareTo(Object o)
    {
    	RegistrarQueueTypeKey otherKey = (RegistrarQueueTypeKey) o;
		int res = 0;
        if (assetTypeId == null)
		{
			if (otherKey == null || otherKey.assetTypeId == null)
			{
				res = 0;
			}
			else
			{
				res = -1;
			}
		}
		else
		{
			// With a non-null value here, the other key's field must also be non-null.
			res = assetTypeId.compareTo(otherKey.assetTypeId);
		}
        // For (1, 5, 2) against (1, 5, 7), the first two fields tie, so the queue type id decides
        // and the result is negative.
        if (res == 0)
		{
			if (sortOrder == null)
			{
				if (otherKey == null || otherKey.sortOrder == null)
				{
					res = 0;
				}
				else
				{
					res = -1;
				}
			}
			else
			{
				res = sortOrder.compareTo(otherKey.sortOrder);
			}
        }
        if (res == 0)
		{
			if (queueTypeId == null)
			{
				if (otherKey == null || otherKey.queueTypeId == null)
				{
					res = 0;
				}
				else
				{
					res = -1;
				}
			}
			else
			{
				res = queueTypeId.compareTo(otherKey.queueTypeId);
			}
        }
    	return res;
    }
}
