/*
 * Server-side context that loads the application straight from the database through the
 * ApplicationFactory singleton, returning null when no row has that ID.
 */
package com.renrevik.enterprise.license;

import com.renrevik.db.DBconnection;
import com.renrevik.exception.LoggableException;

public class LicenseContext implements ILicenseContext
{

	public IApplication loadApplication(DBconnection pConn, long applicationID) throws LoggableException
	{
		return ApplicationFactory.getInstance().load(pConn, applicationID);
	}

}
