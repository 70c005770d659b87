package com.renrevik.geneva.cache.base;

import java.util.List;
import java.util.Map;

/**
* Interface defining the methods available for
* getting the deletion history
*/
public interface IDeletionHistory {
	/**
	* Clear out the entire History.
	*/
	void clearDeletionHistory();


	/**
	* Clear out all the values in the History that have the key pKey.
	*
	* @param pKey remove all the values in the History with the key pKey
	*/
	void clearDeletionHistory(Object pKey);


	/**
	* Retrieve a unmodifiable Map of mappings that hold keys to Lists of
	* previous non-active values.  When keys are added and removed, this Map
	* will be updated to show the deletion history.
	*
	* @return Map of keys to Lists of non-active values
	*/
	Map deletions();


	/**
	* Retrieve a list of previous values for the given key.
	*
	* @param pKey key to get previous values from the deletion list
	* @return List of objects previously deleted from this key
	*/
	List deletions(Object pKey);
}
