package com.renrevik.geneva.entity;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.geneva.config.PortletDef;
import com.renrevik.geneva.config.PortletModeDef;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IPortlet 
{
    /**
     * The mode name used when none is requested.
     */
    public static String MODE_DEFAULT = "view";
    
    public void setPortletDef(PortletDef pPortletDef);
    
    public PortletDef getPortletDef();
    
    /**
     * Receives the request for later calls. Implementations may also use the connection during
     * setup.
     */
    public void init(DBconnection pConn,HttpServletRequest request);
    
    /**
     * Allow the portlet and set an HttpServletResponse on it.  Initially
     * needed for file downloads.
     * 
     * @param pResponse
     */
    public void setResponse(HttpServletResponse pResponse);
    
    /**
     * Return the HttpServletResponse that is set (if any).  
     * This is needed for file download, and maybe other puspoes.
     * 
     * @return HttpServletResponse
     */
    public HttpServletResponse getResponse();
    
    public String getEntityName();
    
    public IEntity getEmptyEntity() throws EntityException;
    
    public IEntity getEntity(DBconnection pConn, long entityID) throws EntityException;
    
    /**
     * Accepts any id whose text form parses as a long.
     */
    public IEntity getEntity(DBconnection pConn, Object pId) throws EntityException;
    
    public List getEntities(DBconnection pConn, IParameterProvider criteria) throws EntityException;
    public List getEntities(DBconnection pConn, String criteriaType, String criteriaValue) throws EntityException;
    
    /**
     * Fetches each id in turn. Implementations in this package skip ids that resolve to null.
     */
    public List getEntities(DBconnection pConn, List ids) throws EntityException;
    
    public List getEntities(DBconnection pConn) throws EntityException;
    
    public EntityResult getEntityResult(DBconnection pConn, List ids) throws EntityException;
    
    public EntityResult getEntityResult(DBconnection pConn) throws EntityException;
    
    public EntityResult getEntityResult(DBconnection pConn, IParameterProvider searchParams) throws EntityException;

    public IEntity save(DBconnection pConn, IEntity pEntity) throws EntityException;
    
    /**
     * Modifies the entity with the support of the existance of some linked object
     * @param pConn
     * @param pLinkedEntity
     * @return
     * @throws EntityException
     */    
    public IEntity modify(DBconnection pConn, ILinkedEntity pLinkedEntity, IParameterProvider pModifications) throws EntityException;    
    
    /**
     * Saves the modifications to an entity and its link together
     * @param pLinkedEntity
     * @return
     * @throws EntityException
     */
    public IEntity save(DBconnection pConn,ILinkedEntity pLinkedEntity) throws EntityException;

    /**
     * Saves the entity based on parameters passed in.
     * @param pConn
     * @param pParameters
     * @return
     * @throws EntityException
     */
    public IEntity save(DBconnection pConn,IParameterProvider pParameters) throws EntityException;    
    
    /**
     * Do verification on an entity that is submitted.  Typically this will
     * just look at the parameters and compare to validation regex patterns
     * and throw a VerificationException detailing failures.
     * @param ent
     * @param pModifications
     * @throws EntityException ValidationException details the specific failures
     *  of verification.
     */
    public void verify(IEntity ent, IParameterProvider pModifications )
        throws EntityException;
     
    /**
     * The four remove overloads identify the same entity by numeric id, by entity object, through
     * a link, or by string key.
     */
    public void remove(DBconnection pConn, long id) throws EntityException;
    
    public void remove(DBconnection pConn, IEntity entity) throws EntityException;
    
    public void remove(DBconnection pConn, ILinkedEntity linkedEntity) throws EntityException;    
    
    public void remove(DBconnection pConn,String key) throws EntityException;
    
    public String getTitle();
    public String getName();
    public String getEasyLink(String name);
    public String getNavigator(String type);
    public String getViewPage();
    public String getEditPage();
    public String getCreatePage();    
    public String getListPage();    
    public String getDetailPage();
    public String getLinkPage();
    
    /**
     * Looks up the mode in the default "_" portlet set only.
     */
    public PortletModeDef getMode(String pMode);
    
    public PortletModeDef getMode(String pPortletSetName, String pMode);
    
    /**
     * When pFallback is true and the named set lacks the mode, the default "_" set is tried next.
     */
    public PortletModeDef getMode(String pPortletSetName, String pMode, boolean pFallback);
    
    public String normalizePath(String pPath);
    
    public String normalizePath(ServletContext context, String pPath);
    
    /**
     * The entity is passed so that implementations can check per entity. The base class checks
     * only the role context.
     */
    public boolean hasPermission(ISecUser user, String permissionName, IEntity entity);
    
    /**
     * Allows the portlet to take action on a linked entity object.  This is especially
     * helpful if validation is occurring and the status of an entity needs to change
     * based upon one of these linked entities.
     * 
     * @param pConn
     * @param pEntity
     * @param pParameters
     */
    public void processLinks(DBconnection pConn, IEntity pEntity, IParameterProvider pParameters) throws EntityException;

    /**
     * Clones are fetched by id in the same way as getEntity.
     */
    public IEntity getClone(DBconnection pConn, long entityID) throws EntityException;
    public IEntity getClone(DBconnection pConn, Object pId) throws EntityException;
    /**
     * Returns the key form of an entity that has not been saved yet.
     */
    public String getEmptyKey();
    public void removeEntityFromCache(DBconnection pConn, String pId);
}
