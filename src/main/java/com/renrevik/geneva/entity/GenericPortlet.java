/*
 * Gives portlets their default behaviour. The class holds a PortletDef, the request and the
 * response, and reads the title, page names, load flags and mode lookups from the definition's
 * parameters. Subclasses supply the empty entity, the lookup of one entity by numeric id and the
 * full list. This class builds on those to give lookups by id list, EntityResult wrappers and the
 * conversion of Object ids. setPortletDef must run before any method that reads def, and init must
 * store the request before the no-argument loadAll and loadNone are called. The write, search,
 * verify and clone defaults throw unless a subclass overrides them.
 */
package com.renrevik.geneva.entity;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.geneva.config.PortletDef;
import com.renrevik.geneva.config.PortletModeDef;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.relationships.ILinkBroker;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.relationships.LinkBroker;
import com.renrevik.geneva.relationships.RelatedEntity;
import com.renrevik.geneva.util.GenevaResources;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.ParameterParser;
import com.renrevik.util.ParameterProviderImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class GenericPortlet implements IPortlet
{
    /**
     * Portlet configuration that almost every accessor below dereferences directly; only getTitle
     * tolerates it being null.
     */
    protected PortletDef def;
    /**
     * Stored only by init and read only by the no-argument loadAll and loadNone.
     */
    protected HttpServletRequest request;
    protected HttpServletResponse mResponse;
    public void setPortletDef(PortletDef def)
    {
        this.def = def;
    }
    
    public PortletDef getPortletDef()
    {
        return this.def;
    }
    
    public void setResponse(HttpServletResponse pResponse)
    {
    	mResponse = pResponse;
    }

    public HttpServletResponse getResponse()
    {
        return mResponse;
    }
    
    /**
     * The connection is ignored here; only the request is kept, for later parameter reads.
     */
    public void init(DBconnection pConn,HttpServletRequest request)
    {
        this.request = request;
    }
    
    /**
     * Uses the definition's title parameter when one is present. Otherwise it uses the class name
     * with the package length cut off the front, so com.a.Foo in package com.a yields ".Foo",
     * keeping the dot.
     */
    public String getTitle()
    {
        String name = getClass().getName();
        
        if(def != null)
        {
            name = def.getParameter("title");
        }
        
        if(name == null)
        {
            name = getClass().getName();
            try
            {
                String packagename = getClass().getPackage().getName();
                if(packagename.length() > 0)
                    name = name.substring(packagename.length(),name.length());
            }
            catch(Exception e)
            {}
        }
        
        return name;
    }
    
    public List applyLinks(HttpServletRequest request,List dataset)
    {
        return null;
    }
    
    /**
     * Reads the request attribute "links", a map from entity type name to an id string. For each
     * pair it asks the LinkBroker for this portlet's entity type linked to that entity and appends
     * the related IDs as Longs. IDs from several types are concatenated, and duplicates are kept.
     */
    public List applyLinks(DBconnection pConn, HttpServletRequest request)
    {
        List lIds = new ArrayList();
        
        try
        {
            // A missing attribute gives null here, and the NullPointerException on the next line
            // lands in the catch, so the caller gets an empty list; a non-numeric id likewise
            // stops the loop and returns only the IDs gathered so far.
            Map links = (Map)request.getAttribute("links");
    
            java.util.Iterator iter = links.keySet().iterator();
            while(iter.hasNext())
            {
                String type =(String)iter.next();
                String value = (String)links.get(type);
        
                //now filter by these 
                ILinkBroker broker = LinkBroker.getBroker();
                List entities = broker.getLinkedEntities(pConn,
                    LinkBroker.getEntity(pConn,type,Long.parseLong(value)),
                    this.def.getEntityType()
                );
        
                Iterator it = entities.iterator();
                while(it.hasNext())
                {
                    RelatedEntity entity = (RelatedEntity)it.next();
                    lIds.add(new Long(entity.getID()));
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return lIds;
    }

    public String getEasyLink(String id)
    {
        return null;
    }
    
    public String getNavigator(String id)
    {
        return null;
    }

    /**
     * Requires the "view" parameter. A name without a dot gets the configured default extension,
     * so "list" becomes "list.jsp" when portlets.defaultViewExtension is unset.
     */
    public String getViewPage()
    {
        String viewname = def.getParameter("view");
        
        //look for extension
        if(viewname.indexOf('.') == -1)
            viewname += "." + GenevaResources.get("portlets.defaultViewExtension","jsp");
        
        return viewname;
    }
    
    /**
     * A true value in the definition wins. Otherwise the stored request's "loadAll" parameter
     * decides, and both comparisons ignore case, so "TRUE" counts.
     */
    public boolean loadAll()
    {
        ParameterParser pp = new ParameterParser(request);
        if(def.getParameter("loadAll","false").equalsIgnoreCase("true"))
            return true;
        else
            return pp.getString("loadAll","false").equalsIgnoreCase("true");
    }

    public boolean loadNone()
    {
        ParameterParser pp = new ParameterParser(request);
        if(def.getParameter("loadNone","false").equalsIgnoreCase("true"))
            return true;
        else
            return pp.getString("loadNone","false").equalsIgnoreCase("true");
    }

    /**
     * Same rule as the no-argument form, but it reads the request passed in rather than the one
     * stored by init.
     */
    public boolean loadAll(HttpServletRequest request)
    {
        ParameterParser pp = new ParameterParser(request);
        if(def.getParameter("loadAll","false").equalsIgnoreCase("true"))
            return true;
        else
            return pp.getString("loadAll","false").equalsIgnoreCase("true");
    }

    public boolean loadNone(HttpServletRequest request)
    {
        ParameterParser pp = new ParameterParser(request);
        if(def.getParameter("loadNone","false").equalsIgnoreCase("true"))
            return true;
        else
            return pp.getString("loadNone","false").equalsIgnoreCase("true");
    }

    /**
     * This and the other page getters return an empty string, not null, when the definition lacks
     * the parameter.
     */
    public String getEditPage()
    {
        return def.getParameter("editPage","");
    }

    public String getCreatePage()
    {
        return def.getParameter("createPage","");
    }

    public String getListPage()
    {
        return def.getParameter("listPage","");
    }
    
    public String getDetailPage()
    {
        return def.getParameter("detailPage","");
    }
    
    public String getLinkPage()
    {
        return def.getParameter("linkPage","");
    }
    
    public String getName()
    {
        return def.getName();
    }
    
    public String getEntityName()
    {
        return "";
    }
    
    public List getEntities(DBconnection pConn, IParameterProvider criteria) throws EntityException
    {
        throw new EntityException("Search is not implemented for this entity");
    }

    public void verify(IEntity ent, IParameterProvider pModifications )
    throws EntityException
    {
        throw new EntityException("Verify is not implemented for this entity");
    }
    
    /**
     * Wraps the single criterion into a parameter provider and delegates to the search overload,
     * so it throws unless that overload is overridden.
     */
    public List getEntities(DBconnection pConn, String criteriaType, String criteriaValue) throws EntityException
    {
        ParameterProviderImpl criteria = new ParameterProviderImpl();
        criteria.addParameter(criteriaType, criteriaValue);
        return getEntities(pConn, criteria);
    }
    
    /**
     * Resolves each id through getEntity(Object), keeping the input order and skipping null
     * results. Any failure, including an EntityException, is wrapped in a new EntityException. A
     * null list fails before the try block, so it is not wrapped.
     */
    public List getEntities(DBconnection pConn, List ids) throws EntityException
    {
        List lListEntities = new LinkedList();
        Iterator lIteratorIds = null;
        
        lIteratorIds = ids.iterator();
    
        try
        {
            while (lIteratorIds.hasNext())
            {
                IEntity lEntity = getEntity(pConn, lIteratorIds.next());
        
                if (lEntity != null)
                {
                    lListEntities.add(lEntity);
                }
            }
            
            return lListEntities;
        }
        catch (Exception e)
        {
            throw new EntityException(e);
        }
    }

    public EntityResult getEntityResult(DBconnection pConn, List ids) throws EntityException
    {
        return new EntityResult(getEntities(pConn,ids));
    }

    /**
     * Relies on the subclass's getEntities(DBconnection) for the full list.
     */
    public EntityResult getEntityResult(DBconnection pConn) throws EntityException
    {
        return new EntityResult(getEntities(pConn));
    }

    public EntityResult getEntityResult(DBconnection conn, IParameterProvider searchParams) throws EntityException
    {
        return new EntityResult(getEntities(conn,searchParams));
    }    

    public String normalizePath(String pPath)
    {
        return def.normalizePath(pPath);
    }
    
    public String normalizePath(ServletContext pContext, String pPath)
    {
        return def.normalizePath(pContext, pPath);
    }
    
    /**
     * Looks only in the "_" portlet set, which the three-argument form also uses as its fallback.
     */
    public PortletModeDef getMode(String pMode)
    {
        return def.getMode("_", pMode);
    }
    
    public abstract IEntity getEmptyEntity() throws EntityException;
    
    public abstract IEntity getEntity(DBconnection pConn, long entityID) throws EntityException;
    
    public abstract List getEntities(DBconnection pConn) throws EntityException;
    
    public PortletModeDef getMode(String pPortletSetName, String pMode)
    {    	
    	return this.getMode(pPortletSetName, pMode, true);    	
    }    
    
    /**
     * Tries the named set first, for example getMode("admin", "edit", true) checks "admin" and
     * then "_". When the name is already "_", there is no second lookup.
     */
    public PortletModeDef getMode(String pPortletSetName, String pMode, boolean pFallback)
    {    	
    	PortletModeDef lPortletModeDef = this.def.getMode(pPortletSetName, pMode);
    	if ((lPortletModeDef == null) && (pFallback) && (!pPortletSetName.equals("_")))
    	{
    		// Goes back through the two-argument form with fallback on, and recursion stops there
    		// because the set name is now "_".
    		lPortletModeDef = this.getMode("_", pMode);    		
    	}
    	return lPortletModeDef;
    }
    
    /**
     * All the remove variants throw UnsupportedOperationException, not the declared
     * EntityException.
     */
    public void remove(DBconnection pConn, IEntity entity) throws EntityException
    {
    	throw new UnsupportedOperationException("remove(DBconnection, IEntity) is unsupported");
    }
    
    public void remove(DBconnection pConn, String pEntityKey) throws EntityException
    {
    	throw new UnsupportedOperationException("remove(DBconnection, pEntityKey) is unsupported");
    }

    public void remove(DBconnection pConn, long entityID) throws EntityException
    {
    	throw new UnsupportedOperationException("remove(DBconnection, long) is unsupported");
    }    
    
    /**
     * Opens a connection labelled with the concrete class name, which the caller must clean up. On
     * failure only the message survives in the RuntimeException; the original cause is dropped.
     */
    protected DBconnection getNewDBconnection()
    {
        DBconnection lConn = null;
        
        try
        {
            lConn = new DBconnection(getClass().getName());
            return lConn;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Parses the id's string form, so "42" and Long 42 both give 42. Inputs such as "4.2", or a
     * null id (NullPointerException on toString), become an EntityException naming the portlet.
     */
    public IEntity getEntity(DBconnection pConn,Object pId) throws EntityException
    {
        long lId = 0;
        
        try
        {
            lId = Long.parseLong(pId.toString());
        }
        catch(Exception e)
        {   
            String msg = "Unable to convert id [" + pId + "] to a long for portlet [" + getName() + "].";
            throw new EntityException(msg);
        }
        
        return getEntity(pConn, lId);
    }

    /**
     * A null user is denied. An empty role context means no restriction and grants access.
     * Otherwise RBACHelper checks the user's id against the role context and permission.
     * Exceptions are printed and the method returns false.
     */
    public boolean hasPermission(ISecUser user, String permission, IEntity entity)
    {
        DBconnection lConn = null;
        boolean lRet = false;
        
        try
        {
            if(user == null)
                return false;
            
            // The connection opens before the role context is checked, so even the unrestricted
            // path pays for it; the finally block cleans it up on every return.
            lConn = new DBconnection("GenericPortlet.hasPermission()");
            RBACHelper rbac = RBACHelper.getInstance();
            String rc = def.getRoleContextName();
            if(rc == null || rc.length() == 0)
                return true;
            
            lRet = rbac.hasPermission(lConn, user.getID(), rc, permission);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(lConn != null)
                lConn.cleanup();
        }
    
        return lRet;
    }

    /**
     * Default implementation tosses an UnsupportedOperationException
     * @param pConn
     * @param pLinkedEntity
     * @return
     * @throws EntityException
     */
    public IEntity modify(DBconnection pConn, ILinkedEntity pLinkedEntity, IParameterProvider pModifications) throws EntityException
    {
        throw new UnsupportedOperationException(this.getClass().getName() + "::modify(ILinkedEntity, IParameterProvider) not implemented");
    }

    /**
     * Default implementation tosses an UnsupportedOperationException
     * @param pConn
     * @param pEntity
     * @param pParameters
     * @throws EntityException
     */
    public void processLinks(DBconnection pConn, IEntity pEntity, IParameterProvider pParameters) throws EntityException
    {
        throw new UnsupportedOperationException(this.getClass().getName() + "::processLinks(DBconnection, IEntity, IParameterProvider) not implemented");
    }

    /**
     * Default implementation tosses an UnsupportedOperationException
     * @param pConn
     * @param pEntity
     * @return
     * @throws EntityException
     */
    public IEntity save(DBconnection pConn, IEntity pEntity) throws EntityException
    {
        throw new UnsupportedOperationException(this.getClass().getName() + "::save(DBconnection, IEntity) not implemented");
    }

    /**
     * Default implementation tosses an UnsupportedOperationException
     * @param pConn
     * @param pParameters
     * @return
     * @throws EntityException
     */
    public IEntity save(DBconnection pConn, IParameterProvider pParameters) throws EntityException
    {
        throw new UnsupportedOperationException(this.getClass().getName() + "::save(DBconnection, IParameterProvider) not implemented");
    }

    /**
     * Default implementation tosses an UnsupportedOperationException
     * @param pEntity
     * @return
     * @throws EntityException
     */
    public IEntity save(IEntity pEntity) throws EntityException
    {
        throw new UnsupportedOperationException(this.getClass().getName() + "::save(IEntity) not implemented");
    }

    public IEntity save(IParameterProvider pParameters) throws EntityException
    {
        throw new UnsupportedOperationException(this.getClass().getName() + "::save(IParameterProvider) not implemented");
    }
    
    /**
     * Saves the entity held by the linked entity
     * @param pLinkedEntity
     * @return
     * @throws EntityException
     */
    public IEntity save(ILinkedEntity pLinkedEntity) throws EntityException
    {
        // Unwraps the held entity and delegates to save(IEntity), which throws unless a subclass
        // overrides it.
        return save(pLinkedEntity.getEntity());
    }

    /**
     * Saves the entity held by the linked entity
     * @param pConn
     * @param pLinkedEntity
     * @return
     * @throws EntityException
     */
    public IEntity save(DBconnection pConn, ILinkedEntity pLinkedEntity) throws EntityException
    {
        // Delegates to save(DBconnection, IEntity), so overriding that method is enough to support
        // linked saves.
        return save(pConn, pLinkedEntity.getEntity());
    }

    /**
     * Removes a linked entity
     * @param pConn
     * @param pLinkedEntity
     * @throws EntityException
     */
    public void remove(DBconnection pConn, ILinkedEntity pLinkedEntity) throws EntityException
    {
        // Delegates to remove(DBconnection, IEntity), which throws by default.
        remove(pConn, pLinkedEntity.getEntity());
    }
    
    public IEntity getClone(DBconnection pConn, long entityID) throws EntityException
    {
        throw new UnsupportedOperationException(this.getClass().getName() + "::getClone(long entityID) not implemented");
    }

    /**
     * Uses the same id parsing and error message as getEntity(Object), then delegates to the
     * long-id clone, which throws unless overridden.
     */
    public IEntity getClone(DBconnection pConn, Object pId) throws EntityException
    {
        long lId = 0;
        
        try
        {
            lId = Long.parseLong(pId.toString());
        }
        catch(Exception e)
        {   
            String msg = "Unable to convert id [" + pId + "] to a long for portlet [" + getName() + "].";
            throw new EntityException(msg);
        }
        
        return getClone(pConn, lId);
    }

    public String getEmptyKey()
    {
        throw new UnsupportedOperationException(this.getClass().getName() + "::getEmptyKey() is not supported");
    }

     /**
      * Default is a No-Op;
      */
     public void removeEntityFromCache(DBconnection pConn, String pId)
     {
         // No-Op...
     }
     
}
