/*
 * Adapts saved searches to the generic portlet contract. Single lookups go through the factory
 * singleton, which checks its cache before the database. New entities and keys are a fresh
 * SavedSearch and "0". The list, modify, remove, link and save methods do no database work here.
 */
package com.renrevik.registry.savedsearch;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.GenericPortlet;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Portlet for saved searches
 */
public class SavedSearchPortlet extends GenericPortlet {

    //======================================================================
    // Constants
    //======================================================================
    public static final String ATTRIBUTE_PORTLET_HIDDEN_ASSETS = "hiddenassets";
    public static final String ATTRIBUTE_PORTLET_HIDDEN_USAGES = "hiddenUsages";
   
    //======================================================================
    // Methods
    //======================================================================
	@Override
	public String getEntityName() {
		return "com.renrevik.cmee.entity.project.Project";
	}

    @Override
    public IEntity modify(DBconnection pConn, ILinkedEntity pLinkedEntity, IParameterProvider pModifications) throws EntityException {
    	return null;
    }

    @Override
    public List getEntities(DBconnection pConn) throws EntityException {
    	return new ArrayList();
    }

    public List getEntities(IParameterProvider pCriteria) throws EntityException {
        return new ArrayList();
    }

    @Override
    public IEntity getEmptyEntity() throws EntityException {
        // A fresh SavedSearch has ID 0 and null fields, so the factory's save will insert it as a
        // new row.
        return new SavedSearch();
    }

    @Override
    public IEntity getEntity(DBconnection pConn, long pId) throws EntityException {
        // If get throws, the error is passed on to the caller. If get
        // returns null, null is returned.
        SavedSearch lSearch = new SavedSearch();
        
        try {
            // The factory checks its cache under the connection's transaction and loads from
            // SAVEDSEARCHES on a miss. Loading throws unless exactly one metadata entry exists.
            lSearch = SavedSearchFactory.getInstance().get(pConn, pId);
        } catch (Exception ex) {
            // Any failure, including the metadata count check, reaches callers only as an
            // EntityException.
            throw new EntityException(ex);
        }
        
        return lSearch;
    }
	
	public void remove(long pId) throws EntityException {
	}

	public void remove(IEntity pEntity) throws EntityException {
	}


	public void processLinks(IEntity pEntity, IParameterProvider pParameters) {
	}

    @Override
    public IEntity save(DBconnection pConn, ILinkedEntity pLinkedEntity) throws EntityException {
        IEntity lRet = null;
        // The argument is returned unchanged and nothing is written. Persisting a SavedSearch goes
        // through SavedSearchFactory.save.
        return pLinkedEntity;
    }

    /**
     * Retrieves an empty key.
     * @see GenericPortlet#getEmptyKey()
     */
    @Override
    public String getEmptyKey() {
    	// "0" matches getKey of an unsaved SavedSearch, whose ID 0 is what the factory treats as
    	// new.
    	return "0";
    }
}
