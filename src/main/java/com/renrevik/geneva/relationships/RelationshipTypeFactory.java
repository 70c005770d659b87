package com.renrevik.geneva.relationships;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.util.interfaces.Factory;
import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton factory for relationship types. Single-ID lookups are cached per transaction under the
 * boxed ID; the list lookups always read the table and build new objects.
 */
public class RelationshipTypeFactory implements Factory
{
    public static final long REL_DEFAULT          = 0L;
    /**
     * Shares ID 0 with REL_DEFAULT, and 0 is also the ID given to the placeholder for a missing
     * type, so ID 0 alone does not tell these apart.
     */
    public static final long REL_RELATEDTO        = 0L;
    public static final long REL_PROJECTCHILD   = 104L;
    public static final long REL_PROJECTPARENT  = 101L;
    public static final long REL_PROJECTMEMBER  = 108L;
    public static final long REL_PROJECTLEADER  = 100L;
    public static final long REL_PRODUCEDASSET    = 103L;
    public static final long REL_PRODUCINGPROJECT = 105L;
    public static final long REL_DEPLOYED         = 110L; 
    public static final long REL_REJECTED         = 111L; 
    public static final long REL_INPROCESS        = 112L; 
    public static final long REL_PROJECTLEADBY    = 107L;
    public static final long REL_PROJECTHAS       = 109L;
    public static final long REL_HAS_FILE         = 113L;
    public static final long REL_FILE_BELONGS_TO  = 114L;
    public static final long REL_APPLYTOPROJECT   = 115L;
    public static final long REL_APPLIEDTEMPLATE  = 116L;
    public static final long REL_BUSINESSSERVICE  = 120L;
    public static final long REL_USERSSEARCHES =117L; 
    public static final long REL_SEARCHFESUSERS =118L;
    
	// Logging
    protected Category log = Category.getInstance(RelationshipTypeFactory.class.getName());

	// Singleton instance
	protected static RelationshipTypeFactory  instance = new RelationshipTypeFactory();

    // Route table ID field name
    protected final static String IDFIELDNAME = "EntityRelationships";

	// Cache
    protected ICache cache = null; 

	/** Return the single instance of this class. */
	public static RelationshipTypeFactory getInstance()
    {
		return instance;
	}
	
	/** Constructor is protected so subclasses can extend this class. */
	protected RelationshipTypeFactory()
    {
        // Created once with the singleton, so every caller shares this one cache.
        cache = CacheFactory.getInstance().getNewCache("EntityLinkTypes");
	}

	/** Get a RelationshipTypeImpl.  
     * The result, or a placeholder if it is not in the persistent store, is added to the cache. */
	public IRelationshipType get(DBconnection pConn, long pID)
    {
        return get(pConn, pID, null);
	}

    /** Get a RelationshipTypeImpl.  
     * The result, or a placeholder if it is not in the persistent store, is added to the cache. */
	public IRelationshipType get(DBconnection pConn, long pID, IRelationshipType pComplement)
    {
        // Check the cache
		Long lID = new Long(pID) ;
        // The cache is read and written under the connection's transaction, so entries are looked
        // up in that transaction's scope.
        IRelationshipType lRelationshipType = (IRelationshipType)cache.get(pConn.getTransaction(), lID);

        // If not found in the cache, check the persistent store
        if (lRelationshipType == null) 
        {
            DBcursorEx cursor = null ;
            String sql = null ;

            try
            {
                cursor = pConn.getNewCursor();

                sql  = "select id, name, primaryentitytype, secondaryentitytype, activestatus, complementid " ;
                sql += " from entityrelationships where id = " + cursor.format(pID);

                boolean rc = cursor.doSelect(sql);

                // If more than one row matches, the last row wins.
                while (rc && cursor.fetch())
                {
                    // Reset lRelationshipType for every row
                    lRelationshipType = new RelationshipTypeImpl();

                    // Get the RelationshipType values from the result set
                    long lRelationshipTypeID = cursor.getLong("id");
                    // complementid decides the complement. An equal ID makes the type its own
                    // complement. A positive ID with a different complement is looked up
                    // recursively, passing this type along so the complement links back without
                    // recursing again. ID 0 with a different complement leaves none, so the type
                    // is unidirectional.
                    long lComplementID = cursor.getLong("complementid");
                    lRelationshipType.setID(lRelationshipTypeID);
                    lRelationshipType.setName(cursor.getString("Name"));
                    lRelationshipType.setPrimaryEntityType(cursor.getString("primaryentitytype"));
                    lRelationshipType.setSecondaryEntityType(cursor.getString("secondaryentitytype"));
                    lRelationshipType.setActiveStatus(cursor.getInt("activestatus"));

                    // If no complement was given, look it up
                    if (pComplement == null)
                    {
                        // SetThe RelationshipType's complementary relationship ID
                        if (lComplementID == lRelationshipTypeID)    // Relationship type is a default which has same ID for complement
                        {
                            // A self-reference ends the recursion for default types.
                            lRelationshipType.setComplementaryType(lRelationshipType);
                        }
                        else
                        if (lRelationshipTypeID > 0)                // Identified a Relationship Type, get the complement
                        {
                            // Retrieve the complementary RelationshipType
                            lRelationshipType.setComplementaryType(get(pConn, cursor.getLong("complementid"), lRelationshipType));
                        }
                    }
                    else
                    {
                        // Set the complemetary relationship type
                        lRelationshipType.setComplementaryType(pComplement) ;
                    }
                }

                // No row matched. The placeholder below is cached too, so later lookups of the
                // same ID skip the database. Its null complement makes it unidirectional.
                if (lRelationshipType == null)
                {
                    log.warn("RelationshipTypeID " + pID + " not found");

                    // Create a RelationshipType that we can use to return invalid data
                    lRelationshipType = new RelationshipTypeImpl();
                    lRelationshipType.setID(0L);
                    lRelationshipType.setName("") ;
                    lRelationshipType.setPrimaryEntityType(null);
                    lRelationshipType.setSecondaryEntityType(null);
                    lRelationshipType.setActiveStatus(0);
                    lRelationshipType.setComplementaryType(null);
                }
            }
            catch (Exception e)
            {
                // Failures are printed and null is returned without caching anything, so a later
                // lookup of the same ID reads the database again.
                e.printStackTrace();
                return null;
            }
            finally
            {
                if (null != cursor)
                {
                    // Runs on success and failure alike, so the cursor is always released.
                    cursor.cleanup() ;
                }
            }

            // Add to cache
            cache.put(pConn.getTransaction(), lID, lRelationshipType);
        }

        // Return
        return lRelationshipType;
    }

    /** Get all relationship types having the given primary type */
	public List get(DBconnection pConn, String pPrimaryEntityType)
	{
		// Returns every type whose primaryentitytype matches, or an empty list if none match or
		// the query fails.
		List relationshipTypes = new ArrayList() ;

        DBcursorEx cursor = null ;
        String sql = null ;
        try
        {
	        cursor = pConn.getNewCursor();
	
            sql = "select id, name, primaryentitytype, secondaryentitytype, activestatus, complementid " ;
            sql += " from entityrelationships where primaryentitytype = " + cursor.format(pPrimaryEntityType);

            boolean rc = cursor.doSelect(sql);

            while (rc && cursor.fetch())
            {
                // Reset lRelationshipType for every row
                IRelationshipType lRelationshipType = new RelationshipTypeImpl();

                // Get the RelationshipType values from the result set
                lRelationshipType = new RelationshipTypeImpl();
				// Each complement comes from the single-ID get, so it is cached and gets its own
				// complement there. The row objects themselves are not cached.
				lRelationshipType.setID(cursor.getLong("id"));
				lRelationshipType.setName(cursor.getString("Name"));
				lRelationshipType.setPrimaryEntityType(cursor.getString("primaryentitytype"));
	            lRelationshipType.setSecondaryEntityType(cursor.getString("secondaryentitytype"));
	            lRelationshipType.setActiveStatus(cursor.getInt("activestatus"));

                // Get the complemetary RelationhipTypeImpl
                lRelationshipType.setComplementaryType(get(pConn, cursor.getLong("complementid"))) ;

				relationshipTypes.add(lRelationshipType) ;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
            {
                cursor.cleanup() ;
            }
        }

        return relationshipTypes;
	}

	/** Get all the relationship types having the given primary type and linked type */
	public List get(DBconnection pConn, String pPrimaryEntityType, String pLinkedEntityType)
	{
		// Filters on linkedentitytype as well. That column is not in the select list.
		List relationshipTypes = new ArrayList() ;

        DBcursorEx cursor = null ;
        String sql = null ;		
		try
		{
			cursor = pConn.getNewCursor() ;

			sql  = "select id, name, primaryentitytype, secondaryentitytype, activestatus, complementid from entityrelationships " ;
			sql += " where primaryentitytype = " + cursor.format(pPrimaryEntityType) ;
			sql += " and linkedentitytype = " + cursor.format(pLinkedEntityType) ;
	        boolean rc = cursor.doSelect(sql);

            while (rc && cursor.fetch())
            {
                // Reset lRelationshipType for every row
                IRelationshipType lRelationshipType = new RelationshipTypeImpl();
				
				// Get the RelationshipType values from the result set
				lRelationshipType = new RelationshipTypeImpl();
				lRelationshipType.setID(cursor.getLong("id"));
				lRelationshipType.setName(cursor.getString("Name")) ;
				lRelationshipType.setPrimaryEntityType(cursor.getString("primaryentitytype"));
	            lRelationshipType.setSecondaryEntityType(cursor.getString("secondaryentitytype"));
	            lRelationshipType.setActiveStatus(cursor.getInt("activestatus"));

                // Get the complemetary RelationhipTypeImpl
                lRelationshipType.setComplementaryType(get(pConn, cursor.getLong("complementid"))) ;

				relationshipTypes.add(lRelationshipType) ;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
            {
                cursor.cleanup() ;
            }
        }

        return relationshipTypes;
	}

	/** Not supported; always returns an empty list. */
	public List getAll()
	{
	    // Callers always get a new, empty, modifiable list.
	    return new ArrayList();
	}

	/** Save the given RelationshipType to the persistent store. */
	public void save(DBconnection conn, IRelationshipType pRelationshipType)
	{
		String sql = null ;
        DBcursorEx cursor = null ;
        long lOriginalID = pRelationshipType.getID();
        try
        {
            cursor = conn.getNewCursor("RelationshipTypeFactory.save");    

            // If the relationship is a new one, then assign an ID
            if (pRelationshipType.getID() == 0)
            {
				// ID 0 marks a new type. The next ID from the EntityRelationships sequence is set
				// on the object before the insert, and is reset to 0 if the save then fails.
				pRelationshipType.setID(conn.getNextID(IDFIELDNAME));
				
                // Insert
                sql  = "insert into entityrelationships (id, name, primaryentitytype, secondaryentitytype, activestatus, complementid) values ( " ;
                sql += cursor.format(pRelationshipType.getID()) + ", " ;
                sql += cursor.format(pRelationshipType.getName()) + ", ";
                sql += cursor.format(pRelationshipType.getPrimaryEntityType()) + ", ";
                sql += cursor.format(pRelationshipType.getSecondaryEntityType()) + ", ";
                sql += cursor.format(pRelationshipType.getActiveStatus()) + ", ";
                // A complementary type is required. A null one throws, the exception is caught
                // below and no row is written.
                sql += cursor.format(pRelationshipType.getComplementaryType().getID()) + ")";
                cursor.doSQL(sql) ;
            }
            else
            {
                // Update
                sql = "update entityrelationships set ";
                // Updates change only name, activestatus and complementid. The primary and
                // secondary entity types keep their stored values.
                sql += "name = " + cursor.format(pRelationshipType.getName()) + ", ";
                sql += "activestatus = " + cursor.format(pRelationshipType.getActiveStatus()) + ", ";
                sql += "complementid = " + cursor.format(pRelationshipType.getComplementaryType().getID())+ " ";
                sql += "where id=" + cursor.format(pRelationshipType.getID());
                cursor.doSQL(sql) ;
            }

            // Remove from cache
            cache.remove(conn.getTransaction(), new Long(pRelationshipType.getID())) ;
		}
        catch (Exception e)
        {
			e.printStackTrace() ;
			pRelationshipType.setID(lOriginalID);
			throw new RuntimeException(e);
		}
		finally
		{
			if (null != cursor)
			{
				cursor.cleanup() ;
			}
		}
	}

	/** Get the default relationship type. */
	public IRelationshipType getDefaultRelationship(DBconnection pConn)
	{
        // REL_DEFAULT is 0, so an unmatched lookup returns the ID-0 placeholder.
        return get(pConn, RelationshipTypeFactory.REL_DEFAULT, null);
	}
}
