package com.renrevik.cmee.entity.project;

import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.GenericPortlet;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;

import java.util.List;

/**
 * Loads projects through ProjectFactory, e.g. as the linked entities of type "project".
 */
public class ProjectPortlet extends GenericPortlet
{
	public IEntity getEmptyEntity() throws EntityException
	{
		return new Project();
	}

	/**
	 * Null when no project has this ID.
	 */
	public IEntity getEntity(DBconnection pConn, long pID) throws EntityException
	{
		return ProjectFactory.getInstance().getProject(pConn, pID);
	}

	/**
	 * The projects linked to the entities named by the request's "links".
	 */
	public List getEntities(DBconnection pConn) throws EntityException
	{
		return getEntities(pConn, applyLinks(pConn, request));
	}
}
