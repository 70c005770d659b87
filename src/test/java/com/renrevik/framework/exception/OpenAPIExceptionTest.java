/*
 * Checks that OpenAPIException keeps the server's message and stack trace when built on the
 * client. It also checks the detail of an AxisFault from assetRead on an ID with no asset. That
 * detail's message must include the ID passed as the argument.
 */
package com.renrevik.framework.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.openapi.service.RexClient;

import org.apache.axis.AxisFault;
import org.junit.Test;

public class OpenAPIExceptionTest
{
	@Test
	public void theClientSideExceptionKeepsTheServerMessageAndTrace()
	{
		OpenAPIException lExc = new OpenAPIException(7046, "[7046] ERROR: no asset 42", "trace line", "ERROR");
		assertEquals("[7046] ERROR: no asset 42", lExc.getServerMessage());
		assertEquals("trace line", lExc.getServerStackTrace());
	}

	/** A fault's detail, rebuilt by Axis on the client, keeps the message the server made with its arguments. */
	@Test
	public void aFaultKeepsTheServerMessage() throws Exception
	{
		try {
			// The ID is expected to match no asset, so the server must fault with a message built
			// from this argument.
			RexClient.newCall("assetRead").invoke(new Object[] { RexClient.admin(), Long.valueOf(987654321L) });
		} catch (AxisFault f) {
			assertTrue(((OpenAPIException) f.detail).getServerMessage(), ((OpenAPIException) f.detail).getServerMessage().contains("987654321"));
			return;
		}
		// Reached only if assetRead returned without a fault.
		throw new AssertionError("assetRead of no asset succeeded");
	}
}
