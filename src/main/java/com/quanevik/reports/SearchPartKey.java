/*
 * Sort key for SearchNoResultsReport's index column: it orders by display-name key, then search
 * id, then search part id, moving on only when a field ties.
 */
package com.quanevik.reports;

//
// comparison for DisplayName
// search
// search part
//
public class SearchPartKey implements Comparable
{
	private DisplayNameKey displayNameKey;
	private Integer searchId;
	private Integer searchPartId;
	
	public SearchPartKey(Integer id, String displayName, Integer searchId, Integer searchPartId)
	{
		displayNameKey = new DisplayNameKey(id, displayName);
		this.searchId = searchId;
		this.searchPartId = searchPartId;
	}
	
	public int compareTo(Object o)
	{
		SearchPartKey otherKey = (SearchPartKey)o;
		int res = 0;
		// A null here sorts before a non-null value; two nulls tie and pass to the next field.
		if (displayNameKey == null)
		{
			if (otherKey != null && otherKey.displayNameKey != null)
			{
				res = -1;
			}
		}
		else
		{
			res = displayNameKey.compareTo(otherKey.displayNameKey);
		}

		if (res == 0)
		{
			if (searchId == null)
			{
				if (otherKey != null && otherKey.searchId != null)
				{
					res = -1;
				}
			}
			else
			{
				res = searchId.compareTo(otherKey.searchId);
			}
		}
		if (res == 0)
		{
			if (searchPartId == null)
			{
				if (otherKey != null && otherKey.searchPartId != null)
				{
					res = -1;
				}
			}
			else
			{
				res = searchPartId.compareTo(otherKey.searchPartId);
			}
		}
		return res;
	}
}
