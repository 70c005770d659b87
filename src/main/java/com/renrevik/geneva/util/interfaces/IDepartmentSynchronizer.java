package com.renrevik.geneva.util.interfaces;

import com.renrevik.db.DBconnection;

import java.util.List;

/**
 * Interface to handle the synchronization of a users department to
 * external datasources specific to Geneva departments.
 * 
 */
public interface IDepartmentSynchronizer
{
	/**
	 * @param pConn the DBconnection object
	 * @param pUserId the user ID of the user being synch'd
	 * @param pListDepartmentNames the names of the departments the user is to be associated with
	 */
	public abstract void synch(
		DBconnection pConn,
		long pUserId,
		List pListDepartmentNames,
		boolean pAutoCreateDepartmentsIfMissing);

}
