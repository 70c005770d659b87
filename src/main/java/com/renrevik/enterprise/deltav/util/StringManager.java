package com.renrevik.enterprise.deltav.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the strings of one package, read from the bundle <code>LocalStrings</code> in that
 * package. One manager is kept per package.
 */
public class StringManager {

	private static Map sManagers = new HashMap();

	private ResourceBundle mBundle;

	private StringManager(String pPackageName) {
		mBundle = ResourceBundle.getBundle(pPackageName + ".LocalStrings");
	}

	/**
	 * Returns the manager of the package; the package must hold a LocalStrings bundle.
	 */
	public static synchronized StringManager getManager(String pPackageName) {
		StringManager lRet = (StringManager) sManagers.get(pPackageName);
		if (lRet == null) {
			lRet = new StringManager(pPackageName);
			sManagers.put(pPackageName, lRet);
		}
		return lRet;
	}

	/**
	 * Returns the string for the key, or the key itself when the bundle lacks it.
	 */
	public String getString(String pKey) {
		try {
			return mBundle.getString(pKey);
		} catch (MissingResourceException e) {
			return pKey;
		}
	}

	/**
	 * Returns the string for the key with {0} replaced by the argument.
	 */
	public String getString(String pKey, Object pArg) {
		return MessageFormat.format(getString(pKey), new Object[] { pArg });
	}
}
