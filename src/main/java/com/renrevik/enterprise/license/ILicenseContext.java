/*
 * Contract for looking up an application by ID, given a database connection.
 */
package com.renrevik.enterprise.license;

import com.renrevik.db.DBconnection;
import com.renrevik.exception.LoggableException;

public interface ILicenseContext
{

	public IApplication loadApplication(DBconnection pConn, long applicationID) throws LoggableException;

}
