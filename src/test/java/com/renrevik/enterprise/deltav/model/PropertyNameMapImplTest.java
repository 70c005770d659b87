/*
 * Checks that a name added with addNested is found by a one-element path, and that a different
 * name is not.
 */
package com.renrevik.enterprise.deltav.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PropertyNameMapImplTest
{
	@Test
	public void aDirectEntryIsFoundByItsName()
	{
		PropertyNameMapImpl lMap = new PropertyNameMapImpl();
		lMap.addNested("version-history");
		assertTrue(lMap.hasNested(new String[] { "version-history" }));
		assertFalse(lMap.hasNested(new String[] { "version-set" }));
	}
}
