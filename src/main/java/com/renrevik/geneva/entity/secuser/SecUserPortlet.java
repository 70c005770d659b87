/*
 * Lists and loads secure users through an entity factory chosen at init time. init instantiates
 * the factory class named by the portlet definition, and getEntities, getEmptyEntity and getEntity
 * then delegate to it, so init must run before any of them. getEntities decides from the request
 * whether to return every user, a single blank entity, or only the users whose ids come from the
 * linked data.
 */
package com.renrevik.geneva.entity.secuser;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.GenericPortlet;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IEntityFactory;
import com.renrevik.geneva.errors.EntityException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SecUserPortlet extends GenericPortlet
{
	/**
	 * Stays null if init has not run or the configured class could not be instantiated.
	 */
	protected IEntityFactory mAdapter = null;
	
	@Override
	public String getEntityName() {
		// Names the entity class as a fully qualified string rather than a Class object.
		return "com.renrevik.geneva.entity.secuser.SecUserEntity";
	}
	
    public void init(DBconnection pConn,HttpServletRequest request)
    {
        super.init(pConn,request);
        // Falls back to the CMEE adapter's class name when the parameter is absent. The named
        // class needs a public no-argument constructor and must implement IEntityFactory.
        String lAdapterClass = getPortletDef().getParameter("factoryadapter",CMEESecUserFactoryAdapter.class.getName());
        try {
        	mAdapter = (IEntityFactory)Class.forName(lAdapterClass).newInstance();
        }
        catch( Exception e ) {
        	// Instantiation failures are only printed, which leaves mAdapter null.
        	e.printStackTrace();
        }
    }
	
	@Override
	public List getEntities(DBconnection pConn) throws EntityException
	{
        Map links = (Map)request.getAttribute("links");

        List data= new LinkedList();
        try {
            // Loading everything takes priority. A blank entity is returned when nothing should
            // load or no links are present. Only otherwise are ids resolved.
            if (loadAll(request))
            {
                return mAdapter.getAllEntities(pConn);
            }
            else if (loadNone(request) || links == null || links.size() == 0)
            {
                data.add(mAdapter.getEmptyEntity());
                return data;
            }
            else
            {
                // The ids come back as strings and are parsed one at a time.
                List ids = applyLinks(request,data);
                for (int i = 0; i < ids.size(); i++)
                {
                	// Each id gets its own try, so one bad id does not stop the rest. This also
                	// catches EntityException from the adapter, which is logged and skipped rather
                	// than rethrown. For ids "5", "x" and "7", parsing "x" fails and the list
                	// holds the users for 5 and 7.
                	try {
	                    data.add(mAdapter.get(pConn,Long.parseLong((String)ids.get(i))));
                	}
                	catch( Exception e ) {
                		System.err.println( e.getMessage() );
                	}
                }
                return data;
            }
        }catch (EntityException ex)
        {
            // Only an EntityException raised outside the per-id loop propagates. Any other
            // exception is printed, and whatever data was gathered so far is returned.
            throw ex;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return data;
	}

	@Override
	public IEntity getEmptyEntity() throws EntityException {
	    return mAdapter.getEmptyEntity();
	}

	@Override
	public IEntity getEntity(DBconnection pConn,long pID) throws EntityException {
		return mAdapter.get(pConn,pID);
	}

	@Override
	public void remove(DBconnection pConn,IEntity pEntity) throws EntityException
	{
	}

	@Override
	public void remove(DBconnection pConn,long pEntityID) throws EntityException
	{
	}

	@Override
	public IEntity save(DBconnection pConn,IEntity pEntity) throws EntityException
	{
		return null;
	}

	public IEntity save(DBconnection pConn,Map pParameters, List pErrors) throws EntityException
	{
		return null;
	}

	
}
