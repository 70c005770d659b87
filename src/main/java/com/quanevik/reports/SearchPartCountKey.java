/*
 * Orders search-part rows by result count descending, then by display-name key, search id and
 * search part id. Each later field is compared only when all earlier ones tie.
 */
package com.quanevik.reports;

//
// comparison for 
// result count descending
// DisplayNameKey
// search
// search part
//
public class SearchPartCountKey implements Comparable
{
	private DisplayNameKey displayNameKey;
	private Integer resultCount;
	private Integer searchId;
	private Integer searchPartId;
	
	public SearchPartCountKey(Integer id, String displayName, Integer resultCount, Integer searchId, Integer searchPartId)
	{
		displayNameKey = new DisplayNameKey(id, displayName);
		this.resultCount = resultCount;
		this.searchId = searchId;
		this.searchPartId = searchPartId;
	}
	
	public int compareTo(Object o)
	{
		SearchPartCountKey otherKey = (SearchPartCountKey)o;
		int res = 0;
		// A null field on this side sorts before a non-null one on the other, and two nulls tie
		// and fall through to the next field.
		if (resultCount == null)
		{
			if (otherKey != null && otherKey.resultCount != null)
			{
				res = -1;
			}
		}
		else
		{
			// Negating the comparison puts higher counts first: 12 against 5 gives -1, so the 12
			// key sorts ahead.
			res = -resultCount.compareTo(otherKey.resultCount);
		}
		
		if (res == 0)
		{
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
