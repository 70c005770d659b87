/*
 * Copies an Enumeration or a Collection into a new ArrayList, so the returned list can be changed
 * without touching the source.
 */
package com.renrevik.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

public class CollectionsWrapper {
	
	public static List list(Enumeration enumeration) {
		ArrayList result = new ArrayList();
		while (enumeration.hasMoreElements()) {
			result.add(enumeration.nextElement());
		}
		return result;
	}
	
	public static List list(Collection collection) {
		ArrayList result = new ArrayList();
		result.addAll(collection);
		return result;
	}
}
