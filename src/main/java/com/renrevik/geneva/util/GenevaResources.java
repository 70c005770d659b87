/*
 * Loads /GenevaResources.properties from the classpath into a static sorted map while the eager
 * instance is built; refresh reloads it, get reads it, and the default is used only for an absent
 * key.
 */
package com.renrevik.geneva.util;

import com.renrevik.geneva.util.interfaces.Singleton;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

public class GenevaResources implements Singleton
{
	protected static GenevaResources instance = new GenevaResources();

	/**
	 * Declared after instance with no initializer, so the map filled during class initialization
	 * is kept; an initializer here would run later and reset it.
	 */
	protected static TreeMap properties;

	public static String KEY_CONFIG_DIR_SERVLET22 = "config.dir";

	protected GenevaResources()
	{
		load();
	}

	public void refresh()
	{
		load();
	}

	protected void load()
	{
		try
		{
			//Re-build properties object
			if (properties == null)
			{
				properties = new TreeMap();
			}

			// Cleared first so keys dropped from the file vanish on refresh; a missing file or
			// failed read leaves the map empty.
			properties.clear();

			// load from GenevaResources file
			Properties props = new Properties();

			URL url = this.getClass().getResource("/GenevaResources.properties");
			if (url != null)
			{
				InputStream in = url.openStream();
				try
				{
					props.load(in);
				}
				finally
				{
					in.close();
				}
			}

			Enumeration lEnum = props.propertyNames();

			while (lEnum.hasMoreElements())
			{
				String key = (String) lEnum.nextElement();

				properties.put(key, props.getProperty(key));
			}

		}
		catch (Exception e)
		{
			System.err.println("unable to load GenevaResources.properties file!");
			e.printStackTrace();
		}
	}


	public static String get(String key)
	{
		return (String) properties.get(key);
	}

	public static String get(String key, String dflt)
	{
		String prop = (String) properties.get(key);
		if (prop == null) prop = dflt;
		
		return prop;
	}

} // GenevaResources
