package com.renrevik.framework.exception;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class APIValidationExceptionTest
{
	@Test
	public void theClientSideExceptionKeepsTheServerMessage()
	{
		assertEquals("Name is required.", new APIValidationException(7000, "Name is required.", "", "ERROR").getServerMessage());
	}
}
