/*
 * Builds a collection with one member and renders the PROPFIND answer at a given depth into a
 * string. The test counts the d:response elements: depth 0 answers for the collection alone, and
 * depth 1 adds its member.
 */
package com.renrevik.enterprise.deltav.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.enterprise.deltav.model.DAVCollectionResource;
import com.renrevik.enterprise.deltav.model.DAVResource;
import com.renrevik.enterprise.deltav.model.StoreResponseImpl;
import com.renrevik.enterprise.deltav.util.XMLWriter;

import java.io.StringWriter;

import org.junit.Test;

public class PropFindHelperTest
{
	private static String propfind(int pDepth) throws Exception
	{
		DAVCollectionResource lDir = new DAVCollectionResource("/dav/");
		lDir.addResource(new DAVResource("/dav/a.txt"));
		StoreResponseImpl lResp = new StoreResponseImpl();
		lResp.setModel(lDir);
		StringWriter lOut = new StringWriter();
		XMLWriter lWriter = new XMLWriter(lOut);
		PropFindHelper.createRetrievePropertiesResponse(lResp, lWriter, pDepth);
		// Called before reading the StringWriter, so the rendered XML has been handed on to it.
		lWriter.sendData();
		return lOut.toString();
	}

	@Test
	public void depthDecidesWhichMembersAreListed() throws Exception
	{
		String lDepth0 = propfind(0);
		assertTrue(lDepth0.startsWith("<d:multistatus xmlns:d=\"DAV:\"><d:response><d:href>/dav/</d:href>"));
		assertTrue(lDepth0.endsWith("</d:multistatus>"));
		// split yields one more piece than there are separators, hence the minus one.
		assertEquals(1, lDepth0.split("<d:response>").length - 1);
		assertEquals(2, propfind(1).split("<d:response>").length - 1);
	}
}
