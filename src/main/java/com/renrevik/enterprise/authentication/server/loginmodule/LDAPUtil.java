/*
 * Reads chosen attributes of one directory entry into a map from attribute name to a Vector of
 * string values, and can open an LDAP connection from settings found on the classpath. One shared
 * instance is created on first use by getInstance. retrieveAttributes works on a connection the
 * caller has already opened, while getNewLDAPConnection loads the properties file named by the
 * static LDAP_PROPERTIES_FILENAME into the instance's Properties and connects with its version,
 * host, port and bind values.
 */
package com.renrevik.enterprise.authentication.server.loginmodule;

import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.authentication.server.ILoginModule;
import com.renrevik.exception.LoggableException;
import com.renrevik.log4j.Category;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;

/**
 * Utility class that handles LDAP work such as reading entry attributes
 *
 */
public class LDAPUtil 
{
	/**
	 * Static and not final, so setPropertiesFilename changes the file name used by every later
	 * getNewLDAPConnection call.
	 */
	public static String LDAP_PROPERTIES_FILENAME = "ldap.properties";
	
	/**
	 * Properties.load adds to the entries already present, so keys from an earlier load stay here
	 * unless a later file sets them again.
	 */
	private Properties props = new Properties();
	
	// Singleton instance
	private static LDAPUtil mInstance = null;
	
	protected LDAPUtil() 
	{
		// Exists to defeat instantiation.
	}
	
	/**
	 * synchronized stops two threads from both finding the field null and creating separate
	 * instances.
	 */
	synchronized public static LDAPUtil getInstance() 
	{
		if(mInstance == null) 
			mInstance = new LDAPUtil();
		return mInstance;
	}

	/**
	 * Logs this user out
	 * @param authToken
	 * @throws AuthenticationException
	 */
	public void logout(AuthToken authToken)
		throws AuthenticationException, LoggableException {
	}

	public String getPropertiesFilename() {
		return LDAP_PROPERTIES_FILENAME;
	} // method: getPropertiesFilename

	public void setPropertiesFilename(String propertiesFilename) {
		LDAP_PROPERTIES_FILENAME = propertiesFilename;
	} // method: setPropertiesFilename

	/**
	 * Needs lc to be connected and pVectorAttr to hold only Strings, otherwise the cast throws.
	 * Example: for ["mail","cn"] on an entry with two mail values and no cn, the result is
	 * {mail=[v1,v2]}, with no cn key. A name listed twice adds its values twice to the same
	 * Vector.
	 */
	public Map retrieveAttributes(LDAPConnection lc, String distinguishedName, Vector pVectorAttr) {
		// Create return
		Map lMap = new HashMap();
		// Get attributes array from vector
		Iterator lIteratorAttr = pVectorAttr.iterator();
		String[] lAttributes = new String[pVectorAttr.size()];
		int i = 0;
		while(lIteratorAttr.hasNext()) {
			lAttributes[i] = (String) lIteratorAttr.next();
			i++;
		} // while

		// Get the LDAPEntry
		LDAPEntry entry;
		try {
			entry = lc.read(distinguishedName, lAttributes);
			// Iterate through the attributes and store them in the map
			LDAPAttribute attr;
			for (int j=0; j<lAttributes.length; j++) {
				attr = entry.getAttribute(lAttributes[j]);
				if (attr != null) {
					if (!lMap.containsKey(lAttributes[j])) {
						lMap.put(lAttributes[j], new Vector());
					} // if
					Vector lVector = (Vector) lMap.get(lAttributes[j]);

					for(Enumeration enumVals = attr.getStringValues();
						enumVals != null && enumVals.hasMoreElements();) {
						String val = (String) enumVals.nextElement();
						lVector.add(val);
					}  // for - val
				} // if - attribute
			} // for - attributes

		} catch (LDAPException e) {
			// The LDAPException becomes an unchecked exception carrying only the DN and attribute
			// list, without the original exception as its cause.
			throw new RuntimeException("LDAPUtil::retrieveAttributes(distinguishedName[" + distinguishedName + "], attributes" + pVectorAttr.toString() + ")");
		} // try - connection

		// Return map
		return lMap;
	} // method: retrieveAttributes

	private LDAPConnection getNewLDAPConnection() throws LoggableException {
		int version = 0;
		String host = null;
		int port = 0;
		String bindDN = null;
		String bindPassword = null;
		String distinguishedName = null;

		// get properties
		URL url = this.getClass().getResource(
			LDAP_PROPERTIES_FILENAME.startsWith("/") ?
			LDAP_PROPERTIES_FILENAME :
			"/" + LDAP_PROPERTIES_FILENAME);
		// A resource missing from the classpath is logged and thrown as a checked
		// LoggableException before anything is read.
		if (url == null) {
			LoggableException le = new LoggableException("Could not find LDAP properites file '" + LDAP_PROPERTIES_FILENAME + "' along the CLASSPATH");
			le.log();
			throw le;
		} // if
		InputStream in = null;
		try {
			in = url.openStream();
			props.load(in);
		} catch (Exception e) {
			LoggableException le = new LoggableException("Exception '" + e.toString() + "' when loading LDAP Properties file '" + url.getFile() + "'");
			le.log();
			throw le;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		} // try

		// The fallbacks 3 and 389 match the values in the LDAPSection descriptors; a non-numeric
		// entry throws NumberFormatException here.
		version = Integer.parseInt(props.getProperty("ldap.version", "3"));
		cat.debug("version=" + version);
		host = props.getProperty("ldap.host", "");
		cat.debug("host=" + host);
		port = Integer.parseInt(props.getProperty("ldap.port", "389"));
		cat.debug("port=" + port);
		bindDN = props.getProperty("ldap.bindDN", "");
		cat.debug("bindDN=" + bindDN);
		bindPassword = props.getProperty("ldap.bindPassword", "");
		// never write the password itself to the log
		cat.debug("bindPassword=" + (bindPassword.length() > 0 ? "********" : ""));

		boolean initialBind = true;
		LDAPConnection lc = new LDAPConnection();
		try {
			cat.debug("attempting to connect using version, host, port, bindDN, and bindPassword");
			lc.connect(version, host, port, bindDN, bindPassword);

			return lc;
		} catch (Exception e) {
			// Any connect failure becomes an unchecked exception naming host, port and bindDN but
			// never the password.
			throw new RuntimeException(getClass().getName() + "::getNewLDAPConnection() - Unable to create new connection for host[" + host + "] port[" + port + "] bindDN[" + bindDN + "]");
		} // try
	} // method: getNewLDAPConnection

    static Category cat = Category.getInstance(ILoginModule.class.getName());
}
