package com.renrevik.registry.savedsearch;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.relationships.EntityLinksLinkBroker;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.relationships.LinkBroker;
import com.renrevik.geneva.relationships.LinkData;
import com.renrevik.geneva.relationships.RelationshipTypeFactory;
import com.renrevik.geneva.util.interfaces.Validation;
import com.renrevik.log4j.Category;
import com.renrevik.util.Results;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the SavedSearch factory object.
 * 
 */
public class SavedSearchFactory implements Validation {
    //=========================================================================
    // Static Elements.
    //=========================================================================

    // holds the reference to the single instance of the factory
    protected static SavedSearchFactory instance = new SavedSearchFactory();
    
    // get a reference to the log4j Logger 
    protected static Category log = Category.getInstance(SavedSearchFactory.class);

	// The cache object for search criteria
    protected ICache mCache = CacheFactory.getInstance().getNewCache("SavedSearch");

	/**
	 * Limits enforced by validate: a name of 33 characters or a description of 1001 characters
	 * fails.
	 */
	public static final int MAXLEN_NAME = 32;
	public static final int MAXLEN_DESC = 1000;
	/**
	 * Entry type under which the search term group is stored as a metadata blob. Save, load and
	 * delete all use it.
	 */
	public static IMetadataEntryType mIMetadataEntryType = MetadataFactory.getInstance().getMetadataStaticEntryType("search.criteria");

    //=========================================================================
    // Constructors.
    //=========================================================================

    protected SavedSearchFactory() {}
 
    //=========================================================================
    // Cache Management.
    //=========================================================================

    public static SavedSearchFactory getInstance() {
        return instance;
    }

    /**
     * The connection's transaction, or null when there is no connection, is passed to the cache on
     * every call.
     */
    public synchronized void removeFromCache(DBconnection pConn, Object key) {
        mCache.remove(pConn==null ? null : pConn.getTransaction(), key);
    }

    /**
     * Adds an object to the factory cache.
     * 
     * @param key
     *            cache key
     * @param value
     *            The SearchCriteria to cache
     */
    protected synchronized void addToCache(DBconnection pConn, Object key, Object value) {
        // A null key is ignored.
        if (key == null) {
            return;
        }

        // A null value removes the key, but the put below still runs with the null value.
        if (value == null) {
            removeFromCache(pConn, key);
        }

        mCache.put(pConn==null ? null : pConn.getTransaction(), key, value);
    }

    public synchronized void clearCache() {
        mCache.clear();
    }

    //=========================================================================
    // create
    //=========================================================================
    
    /**
     * Creates a new SavedSearch object.
     * 
     * @return a new SavedSearch Object
     */
    public SavedSearch create() {
        return new SavedSearch();
    }
    
    //=========================================================================
    // get
    //=========================================================================
    
    /**
     * Retrieves an SavedSearch from the cache if it exists.  If it 
     * does not in the cache, it will load it from the database. 
     * 
     * @param pConn The database connection object
     * @param id The primary key of the SavedSearch to retrieve
     * @return The SavedSearch for the specified ID
     */
    public SavedSearch get(DBconnection pConn, long id) throws Exception{
    	
		// Keys are boxed Long IDs, the same form used by addToCache and removeFromCache.
		SavedSearch lCriteria = (SavedSearch) mCache.get(pConn==null ? null : pConn.getTransaction(), new Long(id));		
        if (lCriteria == null){
            // On a cache miss, load reads the search and caches it only when it loads completely.
            lCriteria = load(pConn, id);
        }
        return lCriteria;
    }
    

    //=========================================================================
    // Save
    //=========================================================================

    /**
     * Saves a SearchCriteria to the database.  Inserts it to the database
     * if it is new and updates it if it already exists.
     * This function will throw a FactoryValidationException if validation 
     * fails.
     * 
     * @param pConn
     *            The database connection object
     * @param pCriteria
     *            The SearchCriteria being saved
     */
	public void save(DBconnection pConn, SavedSearch pCriteria) throws Exception {
		
		// Always remove object from cache first
        removeFromCache(pConn, new Long(pCriteria.getID()));
            
        // Make sure we got the valid data first
        Results lResults = validate(pConn, pCriteria, false);
        // Validation errors are thrown before any SQL runs. The cache entry has already been
        // removed, so the next get reloads from the database.
        if (lResults.isSuccess() == false) {
            throw new FactoryValidationException(lResults);
        }
        
        DBcursorEx cursor = null;
        StringBuffer sql = new StringBuffer();
  
        try {
			cursor = pConn.getNewCursor("SavedSearch.save");
        
			// Determine action - update or create by looking at ID of search object
			if (pCriteria.getID() == 0) {							// CASE 1 - New Search
		
				// An ID of 0 marks a new search. The new ID is written back before the insert so
				// the metadata entry below can point at it. If the insert fails, the object keeps
				// this ID.
				long pSearchCriteriaID = pConn.getNextID("SAVEDSEARCHES");
		
				// set the ID returned back to the object
				pCriteria.setID(pSearchCriteriaID);
		
				sql.append("insert into SAVEDSEARCHES (id, name, description, saveddate) values (");
			
				sql.append(cursor.format(pSearchCriteriaID)).append(", ");
			
				sql.append(cursor.format(pCriteria.getName())).append(", ");
			
				sql.append(cursor.format(pCriteria.getDescription())).append(", ");
			
				// saveddate is set by the database clock on insert only; updates leave it
				// unchanged.
				sql.append("{fn now()}").append(") ");
			
				// Exactly one affected row is required; anything else aborts the save.
				if (cursor.doSQL(sql.toString()) != 1) {
					throw new Exception("Insert failed.");
				}
			}
			else {												// CASE 2 - Updated Search
			
				long pCriteriaID = pCriteria.getID();
			
				// Update Query
				sql.append("update SAVEDSEARCHES set ");
					
				sql.append("name=").append(cursor.format(pCriteria.getName())).append(", ");
		
				sql.append("description=").append(cursor.format(pCriteria.getDescription())).append(" ");
		
				sql.append("WHERE id=").append(cursor.format(pCriteriaID));
		
				// An ID with no matching row updates 0 rows and fails here.
				if (cursor.doSQL(sql.toString()) != 1) {
					throw new Exception("Update failed.");
				}
		
				// The old metadata entry is deleted. The same entry object is then saved again
				// below with ID 0.
				if (pCriteria.getMetadata() != null && pCriteria.getMetadata().getID() > 0) {
					MetadataFactory.getInstance().deleteMetadataEntry(pConn, pCriteria.getMetadata().getID());
				}			
			}
		
			// Save Metadata searchTerms
			IMetadataEntry entry = pCriteria.getMetadata();
			
			// Create if Empty metadata object
			if (entry == null) {
				// A fresh entry is built only when the search has none. The entity ID must come
				// after the ID assignment above.
				entry = new MetadataEntryImpl();
				entry.setName("SearchTerm");
				entry._setEntryType(mIMetadataEntryType);
				entry.setEntityID(pCriteria.getID());
				entry._setEntityTypeDef(EntityTypeDefFactory.getInstance().getEntityTypeDef(pCriteria.getEntityType()));
			}
	
			// Set Metadata information 
			entry.setID(0);
			// The blob holds the group XML without the searchTerm wrapper; load adds that wrapper
			// back. validate rejects a null group before this point.
			entry.setBlob(pCriteria.getSearchTermGroup().toXML());
			
			// Clear UUIDs
			entry.setUUIDs(null);
			
			MetadataFactory.getInstance().saveMetadataEntry(pConn, entry);
		}
		catch (Exception e) {
			log.warn(e);
			e.printStackTrace();
			// The exception is rethrown after logging; the cursor is still cleaned up in finally.
			throw e;
		}
		finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
	}

	public void createLink(DBconnection pConn, SavedSearch pCriteria, IEntity linkedEntity) throws Exception {
	
	   // create/update the link between the saved search and the linked entity.
	   ILinkedEntity linkedSearch = EntityLinksLinkBroker.getLinkedEntity(pCriteria);
	   List lListLinkData = new ArrayList();
	   List lLinkedEntitiesList = new ArrayList();
	   
			
	   // The target is passed as the linked entity's ID in string form, using the relationship
	   // type fetched by ID 118.
	   lListLinkData.add(new LinkData(String.valueOf(linkedEntity.getID()), RelationshipTypeFactory.getInstance().get(pConn, RelationshipTypeFactory.REL_SEARCHFESUSERS)));
   
	   lLinkedEntitiesList = LinkBroker.buildLinks(pConn, linkedEntity, linkedEntity.getEntityType(), lListLinkData);
	   linkedSearch.setLinkedEntities(linkedEntity.getEntityType(), lLinkedEntitiesList);
	   LinkBroker.saveLinks(pConn, linkedSearch);
	}


    //=========================================================================
    // Load
    //=========================================================================

    /**
     * Loads an SavedSearch given a primary key.  
     * This function will load the sub-elements of the SearchCriterion
     * as well.
     * <P>
     * Caution: This does not check the cache first.  Call get to
     * get non-cached and cached versions.
     * 
     * @param pConn
     *            The database connection object
     * @param id
     *            The primary key of the SearchCriteria to load
     * @return A SearchCriteria for the specified ID
     */
    public SavedSearch load(DBconnection pConn, long id) throws Exception {
    		
		// Exceptions are logged and rethrown to the caller.
		SavedSearch lCriteria = null;
		DBcursorEx cursor = null;
		StringBuffer sql = new StringBuffer();			
		
		try {

			// Get row from SAVEDSEARCHES table
			cursor = pConn.getNewCursor();        
			sql.append("select name, description, saveddate from SAVEDSEARCHES where id=")
			   .append(cursor.format(id));
				
			boolean rc = cursor.doSelect(sql.toString());
			// If several rows were fetched, the last one wins.
			while (rc && cursor.fetch()) {
	
				lCriteria = create();
				lCriteria.setID(id);
				lCriteria.setName(cursor.getString("name"));
				lCriteria.setDescription(cursor.getString("description"));
				lCriteria.setSavedDate(cursor.getDate("saveddate"));						
			}
			// No row: the search does not exist and null is returned.
			if (lCriteria == null) {
				return null;
			}
				
			// Retrieve metadata for this Saved Search
			IMetadataEntry searchTerms[] = MetadataFactory.getInstance().getMetadata(pConn, lCriteria, mIMetadataEntryType);
			// Exactly one metadata entry is required. Zero or several entries throw, and the
			// exception is logged below and rethrown.
			if (searchTerms.length == 1) {
				IMetadataEntry metadataEntry = searchTerms[0];		
				// The blob is decoded as UTF-8 and wrapped in searchTerm, the root that
				// setSearchTermGroup(String) requires.
				String searchTermGroupXML = "<searchTerm>" + new String(metadataEntry.getBlob(), "UTF8") + "</searchTerm>";
				lCriteria.setSearchTermGroup(searchTermGroupXML);
				lCriteria.setMetadata(metadataEntry);
			}
			else {
				throw  new Exception("Invalid number of searchTerms for searchCriteria");
			}
								
			// Only a fully loaded search reaches the cache.
			addToCache(pConn, new Long(lCriteria.getID()), lCriteria);
		}
		catch(Exception e) {      
			e.printStackTrace();
			log.debug(e.getMessage(), e);
			throw e;
		}
		finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}				
		return lCriteria;
	}
	
    //=========================================================================
    // Delete
    //=========================================================================
	
	/**
	 * Delete SavedSearch, its metadata and its links for the given id
	 * 
	 * @param pID
	 *            ID of the SavedSearch
	 */
	public void delete(DBconnection pConn, long pID) {
		
		// Removes the row, its metadata and its links in either direction. Errors are logged at
		// debug and not reported to the caller. The cache entry is dropped only when every step
		// succeeds.
		DBcursorEx cursor = null;  
		StringBuffer sql = new StringBuffer();
		
		try {
			// delete saved search row
			cursor = pConn.getNewCursor();
			sql.append("delete from SAVEDSEARCHES where id=").append(cursor.format(pID));
			cursor.doSQL(sql.toString());	
						
			// delete metadata
			MetadataFactory.getInstance().deleteMetadataEntries(pConn, EntityTypeDefFactory.getInstance().getEntityTypeDef(SavedSearch.ENTITYTYPE), pID, mIMetadataEntryType);
			
			// delete links
			sql = new StringBuffer();
			// pID is a long, so it is concatenated as a plain number. Links where the search is
			// either the primary or the secondary side are deleted.
			sql.append("delete FROM entitylinks WHERE (primaryentitytype = '" + SavedSearch.ENTITYTYPE + "' AND primaryentityid = " + pID + ") ");
			sql.append("OR (secondaryentitytype = '" + SavedSearch.ENTITYTYPE + "' AND secondaryentityid = " + pID + ")");
			cursor.doSQL(sql.toString());
			
			removeFromCache(pConn, new Long(pID));
		}
		catch(Exception e) {
			log.debug(e.getMessage(), e);
		}
		finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
	}
	

	/**
	* Validate and check for unique names among the saved searches linked to the given entity
	* 
	* @param pSavedSearch the saved search to validate
	* @param pSecondaryEntityType the String entitytype associated with this search (Asset or Project)
	* @param pSecondaryEntityID the id of the entity associated with this search
	* @param pConn the database connection object
	* @param pStrict strict validation flag
	*/
	public Results validate(SavedSearch pSavedSearch, String pSecondaryEntityType, long pSecondaryEntityID, DBconnection pConn, boolean pStrict) {
		// Runs the basic checks first, then checks that the name is unique among searches linked
		// to the given entity. The search's own ID is excluded. A failing uniqueness query is
		// printed and the check passes.
		Results lResults = new Results();
		DBcursorEx lCursor = null;
		
		// Validate the saved search against other possible criteria including
		// name length etc.
		lResults = validate(pConn, pSavedSearch, pStrict);
			
		// validate for unique names among searches linked to the same entity.			
		if (pSavedSearch != null) {
            if(pSavedSearch.getName().length() >0){
                try {
                    lCursor = pConn.getNewCursor();
                    
                    String lSql = "select count(id) rowtotal from savedsearches where id <> " + 
                                    pSavedSearch.getID() + " ";
                    // The name is lowercased and trimmed, but only lowercased on the database
                    // side. "My Search " matches a stored "my search"; a stored " my search" does
                    // not.
                    lSql = lSql + "AND {fn lcase(name) } = " + lCursor.format(pSavedSearch.getName().toLowerCase().trim()) + " ";
                    lSql = lSql + "AND id IN (SELECT primaryentityid FROM entitylinks WHERE primaryentitytype = 'savedsearch' ";
                    lSql = lSql + "AND secondaryentitytype = " + lCursor.format(pSecondaryEntityType) + " AND secondaryentityid = " + pSecondaryEntityID + " )";
                    lCursor.selectOne(lSql);               
                    
                    if(lCursor.getInt("rowtotal") > 0){
                        lResults.addError("Name", "A saved search already exists with this name");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (lCursor != null)
                        lCursor.cleanup();
                }
            }
		}
		return lResults;
	}

    //=========================================================================
    // Validation Methods
    //=========================================================================    
    
    /**
     * Basic validation for SearchCriteria.
     * 
     * @param pConn
     * @param pObjectToValidate
     * @param pStrict
     * @return Validation results
     */
    public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict) {
        // Exceptions raised by the checks, such as a null name, description or object, are logged
        // and added as an extra error, so this method returns results instead of throwing.
        Results lResults = new Results();

        try {
            // check to see if it's the correct object type
            if (!(pObjectToValidate instanceof SavedSearch)) {
                // Checking continues after this error; the cast below then throws and is caught.
                lResults.addError("Object", "Not instance of SavedSearch");
            }

            SavedSearch lSearchCriteria = (SavedSearch) pObjectToValidate;

            if (lSearchCriteria.getName() == null || lSearchCriteria.getName().length() == 0) {
                lResults.addError("Name", "name is a required field.");
            }

	       if (lSearchCriteria.getName().length() > MAXLEN_NAME) {
               lResults.addError("Name", "length is too large for field.");
           }

	       if (lSearchCriteria.getDescription().length() > MAXLEN_DESC) {
               lResults.addError("Description", "length is too large for field.");
           }

	       if (lSearchCriteria.getSearchTermGroup() == null) {
               lResults.addError("Search Criteria", "some search criteria is required.");
           }
		} catch (Exception ex) {
			log.debug(ex.getMessage(), ex);
			lResults.addError("SavedSearchFactory", "SavedSearchFactory.validate() threw an exception: " + ex.getMessage());
		}
    	return lResults;
    }
       	
}
