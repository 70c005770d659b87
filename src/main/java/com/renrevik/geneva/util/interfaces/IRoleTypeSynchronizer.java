package com.renrevik.geneva.util.interfaces;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface to handle the synchronization of a roles to a user to
 * external datasources.
 *
 */
public interface IRoleTypeSynchronizer
{
	/**
	 * @param pUserId the user ID of the user being synch'd
	 * @param pListRoleTypeNames A List of RoleType names
	 */
	public abstract void synch(
		long pUserId,
		List pListRoleTypeNames,
		boolean pAddDefaultRoleTypes,
		boolean pIgnoreCase,
		boolean pAllowHiearchicalRoleTypes,
		boolean pAutoCreateRoleTypeIfMissing);

	/**
	 * Used by the J2EE role group processing
	 */
	public void synch(long pUserId, HttpServletRequest pRequest);

	/**
	 * Adds the default roles to the user.
	 */
	public void addDefaultRolesToUser(long pUserId, boolean pOverwrite);
}
