package com.renrevik.geneva.cache.base;

/*
 *	Interface that defines a cache element that needs its size determined
 */
public interface ISizedCacheElement {

	/*
	 *	Method to determine the size of this cache element
	 *
	 * @return this cache element's size
	 */
	int getSize();

}
