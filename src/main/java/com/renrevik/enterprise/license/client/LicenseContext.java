/*
 * Client-side context that does no loading itself and hands each request to the context built for
 * SERVER_LICENSE_CONTEXT.
 */
package com.renrevik.enterprise.license.client;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.license.IApplication;
import com.renrevik.enterprise.license.ILicenseContext;
import com.renrevik.enterprise.license.LicenseContextFactory;
import com.renrevik.exception.LoggableException;

public class LicenseContext implements ILicenseContext
{

	public IApplication loadApplication(DBconnection pConn, long applicationID) throws LoggableException
	{
		IApplication application = null;
		ILicenseContext licenseContext = null;

		// A new server context is created on each call; with the default configuration it is the
		// database-backed LicenseContext.
		licenseContext = LicenseContextFactory.getLicenseContext(LicenseContextFactory.SERVER_LICENSE_CONTEXT);
		application = licenseContext.loadApplication(pConn, applicationID);
		return application;
	}

}
