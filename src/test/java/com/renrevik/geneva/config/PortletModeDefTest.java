/*
 * Checks that a PortletModeDef answers its parameters by name, and that containsValue matches a
 * value under the given name only.
 */
package com.renrevik.geneva.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The parameters of a portlet mode.
 */
public class PortletModeDefTest
{
	@Test
	public void modeParametersAreAnsweredByName()
	{
		PortletModeDef lMode = new PortletModeDef("view", PortletModeDef.TYPE_JSP, "view.jsp");
		lMode.setParameter("a", "1");
		lMode.setParameter("b", "2");
		// Only the value set under "b" comes back, as a one-element array.
		assertArrayEquals(new String[] { "2" }, lMode.getParameterValues("b"));
		assertTrue(lMode.containsValue("a", "1"));
		assertFalse(lMode.containsValue("a", "2"));
	}
}
