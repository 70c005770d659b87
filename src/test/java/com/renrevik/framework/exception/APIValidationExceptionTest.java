/*
 * Checks that APIValidationException carries the server's validation message on the client. It is
 * tested once when built directly, and once as the detail of an AxisFault. The fault comes from a
 * projectCreate call made through RexClient for a project with no leader.
 */
package com.renrevik.framework.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.openapi.databeans.ProjectEntities;
import com.renrevik.cmee.openapi.service.RexClient;

import java.util.Date;

import org.apache.axis.AxisFault;
import org.junit.Test;

public class APIValidationExceptionTest
{
	@Test
	public void theClientSideExceptionKeepsTheServerMessage()
	{
		assertEquals("Name is required.", new APIValidationException(7000, "Name is required.", "", "ERROR").getServerMessage());
	}

	/** A fault's detail, rebuilt by Axis on the client, keeps the server's validation text. */
	@Test
	public void aFaultKeepsTheServerMessage() throws Exception
	{
		Project lProject = new Project();
		// System.nanoTime makes the name unique per run, so the call can fail only for the missing
		// leader and not for a repeated name.
		lProject.setName("rex-leaderless-" + System.nanoTime());
		lProject.setStartDate(new Date());
		try {
			RexClient.newCall("projectCreate").invoke(new Object[] { RexClient.admin(), lProject, new ProjectEntities() });
		} catch (AxisFault f) {
			assertTrue(String.valueOf(f.detail), f.detail instanceof APIValidationException);
			// The cast to OpenAPIException works on the detail checked above, and the server
			// message is also the assertion text, so a failure shows the wording received.
			assertTrue(((OpenAPIException) f.detail).getServerMessage(), ((OpenAPIException) f.detail).getServerMessage().contains("active leader"));
			return;
		}
		// Reached only if projectCreate returned without a fault.
		throw new AssertionError("projectCreate without a leader succeeded");
	}
}
