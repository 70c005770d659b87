/*
 * Builds a LOCK answer twice and checks that the two lock tokens differ. The response is a proxy
 * that returns a PrintWriter over a string buffer for getWriter and null for anything else.
 */
package com.renrevik.enterprise.deltav.store.base;

import static org.junit.Assert.assertNotEquals;

import com.renrevik.enterprise.deltav.model.IStoreResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The answer to a LOCK request.
 */
public class LockCommandBaseTest
{
	/** The lock token of one LOCK answer. */
	private static String lockToken()
	{
		StringWriter lBody = new StringWriter();
		PrintWriter lWriter = new PrintWriter(lBody);
		LockCommandBase lCommand = new LockCommandBase() {
			public IStoreResponse execute() { return null; }
		};
		lCommand.setResponse((HttpServletResponse) Proxy.newProxyInstance(LockCommandBaseTest.class.getClassLoader(),
			new Class[] { HttpServletResponse.class }, (p, m, a) -> m.getName().equals("getWriter") ? lWriter : null));
		// A null store response is enough, since only the lock token in the written XML is read.
		lCommand.createResponse(null);
		lWriter.flush();
		String lXml = lBody.toString();
		// Cuts from opaquelocktoken: up to the closing href, so the token keeps its scheme prefix.
		return lXml.substring(lXml.indexOf("opaquelocktoken:"), lXml.indexOf("</D:href>"));
	}

	@Test
	public void twoLocksGetDifferentTokens()
	{
		assertNotEquals(lockToken(), lockToken());
	}
}
