package com.renrevik.geneva.query;

/**
 * Maps a search term key to a SQL (or HQL) condition.
 */
public interface ISearchTermMapping
{

	/**
	 * Gets the search term key.
	 * 
	 * @return The search term key.
	 */
	public String getSearchTermKey();
	
	/**
	 * Gets the SQL representation for the mapping.
	 * 
	 * @return The SQL representation for the mapping.
	 */
	public String getSQLRepresentation();
}
