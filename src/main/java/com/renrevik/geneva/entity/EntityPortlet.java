package com.renrevik.geneva.entity;

import com.renrevik.geneva.config.PortletDef;
import com.renrevik.geneva.errors.EntityException;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Declares what a portlet must offer for its entities: taking its PortletDef, reading an entity
 * with no arguments or by id or a list for a request, saving an entity or a parameter map
 * alongside an error list, removing by id or entity, and giving request-specific title, view and
 * edit strings plus load-all and load-none answers.
 */
public interface EntityPortlet
{
	public void setPortletDef(PortletDef pPortletDef);
	
	public IEntity get() throws EntityException;
	public IEntity get(long pID) throws EntityException;
	public ArrayList get(HttpServletRequest request);
	
	public IEntity save(IEntity pEntity) throws EntityException;
	public IEntity save(Map pParams, ArrayList pErrors) throws EntityException;
	public void remove(long pID) throws EntityException;
	public void remove(IEntity pEntity) throws EntityException;
	
	public String getTitle(HttpServletRequest request);
	public String getView(HttpServletRequest request);
	public String getEdit(HttpServletRequest request);
	
	public boolean loadAll(HttpServletRequest request);
	public boolean loadNone(HttpServletRequest request);
}
