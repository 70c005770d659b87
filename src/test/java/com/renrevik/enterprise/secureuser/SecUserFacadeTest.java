/*
 * Checks SecUserFacade.getFullName when the full-name format begins with a space. The format is
 * set through TestSettings and restored after each test, and the result must have no leading
 * space.
 */
package com.renrevik.enterprise.secureuser;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.renrevik.enterprise.settings.TestSettings;

public class SecUserFacadeTest
{
	private final TestSettings mSettings = new TestSettings();

	@After
	public void restore()
	{
		mSettings.restore();
	}

	@Test
	public void aFormatThatStartsWithASpaceStillGivesTheName() throws Exception
	{
		mSettings.set("enterprise.defaults.fullname.format", " {first} {last}");
		assertEquals("John Adams", SecUserFacade.getFullName("", "John", "", "Adams", ""));
	}
}
