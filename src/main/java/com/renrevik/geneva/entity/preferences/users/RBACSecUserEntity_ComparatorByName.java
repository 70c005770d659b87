/*
 * Orders RBACSecUserEntity objects by the wrapped user's display name, ignoring case; any other
 * object type throws ClassCastException.
 */
package com.renrevik.geneva.entity.preferences.users;

import java.util.Comparator;

public class RBACSecUserEntity_ComparatorByName implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		return(
			((RBACSecUserEntity)o1).getCMEESecUser().getDisplayName().compareToIgnoreCase(
			((RBACSecUserEntity)o2).getCMEESecUser().getDisplayName()));
	}
}
