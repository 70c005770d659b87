/*
 * Checks that a PROPFIND body holding allprop parses as a request for all properties. It uses a
 * minimal command whose only working method returns the given body.
 */
package com.renrevik.enterprise.deltav.helpers;

import static org.junit.Assert.assertTrue;

import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.model.IStoreResponse;

import org.junit.Test;

public class RequestHelperTest
{
	private static AbstractStoreCommand command(final String pBody)
	{
		return new AbstractStoreCommand()
		{
			public String getRequestBody() { return pBody; }
			public IStoreResponse execute() { return null; }
			public void parseRequest() { }
			public void createResponse(IStoreResponse pStoreResp) { }
		};
	}

	@Test
	public void anAllpropBodyAsksForAllProperties()
	{
		// The second argument is null, so the body alone decides the result.
		assertTrue(RequestHelper.parsePropertyNamesForPropfind(
			command("<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>"), null).hasAllProps());
	}
}
