package com.renrevik.geneva.query;

import com.renrevik.geneva.query.terms.SearchTerm;

import java.util.Map;

/**
 * This interface specifies how search terms are mapped to SQL conditions.
 */
public interface ISearchTermMapper
{

	/**
	 * Gets all <code>ISearchTermMapping</code> objects.
	 * 
	 * @return Map of <code>ISearchTermMapping</code>s keyed by their search term keys.
	 */
	public Map getSearchTermMappings();
	
	/**
	 * Gets <code>ISearchTermMapping</code> object for the given search term.
	 * 
	 * @param pTerm The given <code>SearchTerm</code>.
	 * @return The appropriate <code>ISearchTermMapping</code>.
	 */
	public ISearchTermMapping getSearchTermMapping(SearchTerm pTerm);
	
	/**
	 * Gets the <code>ISearchTermMapping</code> that matches the given key, <code>null</code> if the key is not found.
	 * 
	 * @param pTermName The given key.
	 * @return <code>ISearchTermMapping</code> matching the given key, or <code>null</code> if not found.
	 */
	public ISearchTermMapping getSearchTermMapping(String pTermName);
}
