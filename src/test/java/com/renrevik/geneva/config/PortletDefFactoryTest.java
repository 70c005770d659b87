/*
 * Builds a PortletDefFactory against a temporary servlet context rooted at the web application
 * folder. It then feeds the factory a definition file held in a string. The tests check three
 * things. A child entry must take its role context from its parent. An entry naming a parent that
 * is not loaded must not stop later entries from being read. A tag spread over several lines must
 * be parsed.
 */
package com.renrevik.geneva.config;

import static org.junit.Assert.assertEquals;

import com.renrevik.util.ResourceFactoryCache;

import java.io.ByteArrayInputStream;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.junit.Test;

/**
 * Portlet definitions read from a definition file.
 */
public class PortletDefFactoryTest
{
	private static PortletDefFactory load(String pXml) throws Exception
	{
		// the factory lists its folder through the servlet context: the web application's
		ServletContext lShared = ResourceFactoryCache.getServletContext();
		// A Jetty ContextHandler serves as a servlet context whose resources are read from
		// src/main/webapp.
		ContextHandler lContext = new ContextHandler();
		lContext.setResourceBase("src/main/webapp");
		ResourceFactoryCache.initializeFactoryCache(lContext.getServletContext());
		PortletDefFactory lFactory;
		try {
			lFactory = new PortletDefFactory();
		} finally {
			// The shared context is restored in finally, so other users of ResourceFactoryCache
			// get it back even if the constructor throws.
			ResourceFactoryCache.initializeFactoryCache(lShared);
		}
		// The definition is passed as UTF-8 bytes under the name test.xml, after construction and
		// with the shared context already back in place.
		lFactory.processResourceFile("test.xml", new ByteArrayInputStream(pXml.getBytes("UTF-8")));
		return lFactory;
	}

	@Test
	public void childKeepsTheRoleContextOfItsParent() throws Exception
	{
		PortletDefFactory lFactory = load("<portlet-registry>"
			+ "<portlet-entry name=\"base\" entitytype=\"asset\"><roleContext>assets</roleContext></portlet-entry>"
			+ "<portlet-entry name=\"derived\" parent=\"base\" entitytype=\"asset\"/>"
			+ "</portlet-registry>");
		// "derived" declares no roleContext, so "assets" can only have come from "base".
		assertEquals("assets", lFactory.get("derived").getRoleContextName());
	}

	@Test
	public void entriesAfterOneWithAnUnloadedParentAreRead() throws Exception
	{
		PortletDefFactory lFactory = load("<portlet-registry>"
			+ "<portlet-entry name=\"orphan\" parent=\"notloaded\" entitytype=\"asset\"/>"
			+ "<portlet-entry name=\"after\" entitytype=\"asset\"/>"
			+ "</portlet-registry>");
		// "orphan" names a parent absent from the registry; "after" must still be read with its
		// entity type.
		assertEquals("asset", lFactory.get("after").getEntityType());
	}

	@Test
	public void tagSplitOverLinesIsRead() throws Exception
	{
		// Newlines sit between elements and inside the portlet-entry tag, between its name and its
		// entitytype attribute.
		PortletDefFactory lFactory = load("<portlet-registry>\n<portlet-entry name=\"split\"\nentitytype=\"asset\"/>\n</portlet-registry>");
		assertEquals("asset", lFactory.get("split").getEntityType());
	}
}
