/*
 * Exercises the configuration factory and the database broker. The factory tests reset the
 * singleton before and after, in finally, so a cached instance neither leaks in from another test
 * nor out to one. The broker tests save a tree under a test name with one broker and read it back
 * with a fresh one. That way the check goes through storage rather than the saving instance's
 * state.
 */
package com.renrevik.enterprise.configuration;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.renrevik.enterprise.configuration.brokers.DBConfigurationBroker;

public class ConfigurationFactoryTest
{
	@Test
	public void theFactoryReadsTheBootstrapThroughTheDefaultXmlBroker()
	{
		ConfigurationFactory.resetInstance();
		try
		{
			IElement lRoot = ConfigurationFactory.getInstance().loadConfiguration("renrevik-bootstrap").getRootElement();
			assertEquals("configurations", lRoot.getName());
			assertEquals("xml", lRoot.getElement("default").getValue());
		}
		finally
		{
			ConfigurationFactory.resetInstance();
		}
	}

	@Test
	public void theDatabaseBrokerSavesATreeAndLoadsItBack()
	{
		IElement lRoot = new ElementImpl("stores");
		lRoot.setAttribute("default", "local");
		lRoot.addElement("store", "local").setAttribute("class", "x.Local");
		DBConfigurationBroker lBroker = new DBConfigurationBroker();
		lBroker.setConfigurationName("test.dbbroker");
		// Saving an unrelated tree first and then the real one under the same name shows that a
		// second save replaces the first. It must neither fail nor keep the old root.
		lBroker.setConfiguration(new ConfigurationImpl("test.dbbroker", "test", new ElementImpl("old")));
		lBroker.saveConfiguration();
		lBroker.setConfiguration(new ConfigurationImpl("test.dbbroker", "test", lRoot));
		lBroker.saveConfiguration();

		DBConfigurationBroker lLoader = new DBConfigurationBroker();
		lLoader.setConfigurationName("test.dbbroker");
		IElement lLoaded = lLoader.loadConfiguration().getRootElement();
		assertEquals("stores", lLoaded.getName());
		assertEquals("local", lLoaded.getAttributeValue("default"));
		assertEquals("x.Local", lLoaded.getElement("store").getAttributeValue("class"));
		assertEquals("local", lLoaded.getElement("store").getValue());
	}

	@Test
	public void eachNameServedByTheDefaultBrokerGetsItsOwnConfiguration()
	{
		ConfigurationFactory.resetInstance();
		try
		{
			ConfigurationFactory lFactory = ConfigurationFactory.getInstance();
			// Two names through one factory instance must give two different roots. This proves
			// the factory does not hand the first loaded configuration back for every name.
			assertEquals("configurations", lFactory.loadConfiguration("renrevik-bootstrap").getRootElement().getName());
			assertEquals("flashdav", lFactory.loadConfiguration("com.renrevik.config.FlashDav").getRootElement().getName());
		}
		finally
		{
			ConfigurationFactory.resetInstance();
		}
	}

	@Test
	public void theDatabaseBrokerKeepsTheOrderOfChildrenWithTheSameName()
	{
		IElement lRoot = new ElementImpl("stores");
		// Two siblings share one name, and the loader must return them in insertion order, first
		// then second.
		lRoot.addElement("store", "first");
		lRoot.addElement("store", "second");
		DBConfigurationBroker lBroker = new DBConfigurationBroker();
		lBroker.setConfigurationName("test.dborder");
		lBroker.setConfiguration(new ConfigurationImpl("test.dborder", "test", lRoot));
		lBroker.saveConfiguration();

		DBConfigurationBroker lLoader = new DBConfigurationBroker();
		lLoader.setConfigurationName("test.dborder");
		List lStores = lLoader.loadConfiguration().getRootElement().getElements("store");
		assertEquals("first", ((IElement) lStores.get(0)).getValue());
		assertEquals("second", ((IElement) lStores.get(1)).getValue());
	}
}
