/*
 * Turns a context type constant into an ILicenseContext by reading the matching class name from
 * LicenseContextConfiguration and instantiating that class reflectively through its no-argument
 * constructor; each call creates a new instance.
 */
package com.renrevik.enterprise.license;

import com.renrevik.enterprise.license.client.LicenseContextConfiguration;
import com.renrevik.exception.LoggableException;

public class LicenseContextFactory
{
	public static final int	CLIENT_LICENSE_CONTEXT = 1;
	public static final int	SERVER_LICENSE_CONTEXT = 2;

	public static ILicenseContext getLicenseContext(int licenseContextType) throws LoggableException
	{
		ILicenseContext licenseContext = null;   

		try 
		{
			String licenseContextClassname = null;
			switch (licenseContextType)
				{
			case CLIENT_LICENSE_CONTEXT:
				licenseContextClassname = LicenseContextConfiguration.getInstance().getClientLicenseContextClassname();
				break;
			case SERVER_LICENSE_CONTEXT:
				licenseContextClassname = LicenseContextConfiguration.getInstance().getServerLicenseContextClassname();
				break;
				}	
			// An unrecognized type leaves the name null, so this lookup throws; that and any
			// reflection failure are logged and rethrown as LoggableException.
			licenseContext = (ILicenseContext)Class.forName(licenseContextClassname).newInstance();
		}
		catch (Exception e)
		{
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		}
		return licenseContext;
	}
}
