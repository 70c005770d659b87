package com.renrevik.enterprise.metadata;

import com.bea.aler.framework.uuid.EntityUUIDFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.metadata.indexing.IndexerFactory;
import com.renrevik.enterprise.metadata.indexing.MetadataIndexEntryImpl;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IEntityTypeDef;
import com.renrevik.geneva.metadata.IMetadataEntity;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.geneva.metadata.IMetadataIndexEntry;
import com.renrevik.geneva.metadata.IMetadataIndexTable;
import com.renrevik.geneva.metadata.IMetadataIndexer;
import com.renrevik.geneva.metadata.IMetadataSearchableField;
import com.renrevik.geneva.metadata.IMetadataSearchableFieldsTable;
import com.renrevik.log4j.Category;
import com.renrevik.util.flashtrax.FlashTrax;
import com.renrevik.util.formatter.Formatter;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static factory class that provides access to metadata entry persistence, retrieval, and caching.
 */
public class MetadataFactory implements IMetadataFactory
{
  /**
   * Metadata storage type.
   */
  public static final int BINARY = 1;

  /**
   * Metadata storage type.
   */
  public static final int TEXT   = 2;

  /**
   * Singleton instance of MetadataFactory.
   */
  protected static IMetadataFactory instance = new MetadataFactory();

  /**
   * Database table name.
   */
  public static final String TABLE_NAME_METADATASEARCHABLEFIELDS = "METADATASEARCHABLEFIELDS";

  /**
   * Database table name.
   */
  public static final String TABLE_NAME_METADATAENTRY = "METADATAENTRY";

  /**
   * Database table name.
   */
  public static final String TABLE_NAME_METADATAINDEX = "METADATAINDEX";

  /**
   * Database table name.
   */
  public static final String TABLE_NAME_METADATAXPATHS = "METADATAXPATHS";

  /**
   * Database table name.
   */
  public static final String TABLE_NAME_METADATAENTRYSTORAGE = "METADATAENTRYSTORAGE";

  /**
   * Database column name.
   */
  public static final String COLUMN_NAME_BLOB = "BINARYDATA";

  /**
   * Database column name.
   */
  public static final String COLUMN_NAME_ID = "ENTRYID";

  /**
   * Maximum string length.
   */
  public static final int MAX_STRVAL_LENGTH = 450;

  /**
   * Default metadata cache element size limit (50K), used when no
   * elementSizeLimit property is configured for the entry cache.
   */
  protected static final int DEFAULT_ELEMENT_SIZE_LIMIT = 50*1024;

  /**
   * Cache of entry types keyed by name.
   */
  protected ICache mEntryTypesByName;

  /**
   * Cache of entry types keyed by ID.
   */
  protected ICache mEntryTypesByID;

  /**
   * In-memory cache of MetadataEntries. Object key type is Long.
   */
  protected ICache mEntryCache;

  /**
   * In-memory cache of IMetadataSearchableFields. Object key type is String.
   */
  protected ICache mSearchableFieldsCache;
  
  /**
   * XPath to XPath ID lookup, loaded on first use.
   */
  protected Map mIndexIDCache = null;

  private static Category sLog = Category.getInstance(MetadataFactory.class);


  /**
   * Constructs the instance.
   */
  protected MetadataFactory()
  {
    DBconnection	lConn = null;
    try
    {
      // The caches are created before the two loads below, because both loads put their rows into
      // these caches.
      lConn = new DBconnection("MetadataFactory.loadMetadataSearchableFields");
      mEntryCache = CacheFactory.getInstance().getNewCache("com.renrevik.enterprise.metadata.MetadataEntry");
      String lSizeLimit =
        CacheFactory.getInstance().getProperty(mEntryCache.getCacheName(),"elementSizeLimit",null);
      // A configured elementSizeLimit is left in place; the 50K default applies only when none is
      // configured.
      if(lSizeLimit == null) mEntryCache.setElementSizeLimit(DEFAULT_ELEMENT_SIZE_LIMIT);
      mEntryTypesByName = CacheFactory.getInstance().getSynchronizedCache("com.renrevik.enterprise.metadata.MetadataEntryTypesByName");
      mEntryTypesByID = CacheFactory.getInstance().getSynchronizedCache("com.renrevik.enterprise.metadata.MetadataEntryTypesByID");
      mSearchableFieldsCache = CacheFactory.getInstance().getSynchronizedCache("com.renrevik.enterprise.metadata.MetadataSearchableFields");
      loadMetadataSearchableFields(lConn);
      // Entry types are loaded through a connection of their own, not through lConn.
      loadMetadataEntryTypes();
    }
    catch(Exception e)
    {
      // The constructor runs from the static instance field. A failure here therefore surfaces
      // when the class is first initialized.
      throw new LoggableException(e);
    }
    finally
    {
      if(lConn != null) lConn.cleanup();
    }
  }

  /**
   * Returns a singleton instance of MetadataFactory.
   * @return an instance of MetadataFactory
   */
  public static IMetadataFactory getInstance()
  {
    return instance;
  }

  /**
   * Explicitly removes the entry with the specified key from the cache.
   * @param pKey key of the entry to be removed
   */
  public synchronized void cacheRemoveEntry(DBconnection pConn, Object pKey)
  {
    // The key is converted through its string form to a Long, so a key given as an Integer or a
    // String removes the same Long-keyed entry. A non-numeric key throws NumberFormatException.
    Long	lKey = new Long(pKey.toString());
    mEntryCache.remove(pConn == null ? null : pConn.getTransaction(), lKey);
  }

  /**
   * Adds an entry to the cache.
   * @param pKey   unique key for the entry
   * @param pValue object to store in the cache
   */
  protected synchronized void cacheAddEntry(DBconnection pConn, Object pKey, Object pValue)
  {
    // Null keys and values are ignored instead of being cached.
    if(pKey == null || pValue == null ) return;
    mEntryCache.put(pConn == null ? null : pConn.getTransaction(), pKey, pValue);
  }

  /**
   * Explicitly forces clear for metadata entries in cache.
   */
  public synchronized void cacheClearEntry()
  {
    mEntryCache.clear();
  }

  /**
   * Returns an entry from the cache or returns null.
   * @param pID key of the entry to be returned
   */
  public IMetadataEntry cacheGetEntry(DBconnection pConn, long pID)
  {
    return (IMetadataEntry)mEntryCache.get(pConn == null ? null : pConn.getTransaction(), new Long(pID));
  }

  /**
   * Returns an entry from the cache or returns null.
   * @param pID key of the entry to be returned
   */
  public IMetadataEntry cacheGetEntry(DBconnection pConn, Long pID)
  {
    return (IMetadataEntry)mEntryCache.get(pConn == null ? null : pConn.getTransaction(), pID);
  }

  /**
   * See if metadata exists.
   * @param pConn      allows you to use a transaction
   * @param pEntity    entity associated with the metadata
   * @param pEntryType the optional type of metadata you're after
   * @return true if at least one record was found, otherwise false
   */
  public boolean hasMetadata(DBconnection pConn, IEntity pEntity, IMetadataEntryType pEntryType)
  {
    DBcursorEx cursor = null;
    IEntityTypeDef def = EntityTypeDefFactory.getInstance().getEntityTypeDef(pEntity.getEntityType());
    boolean	lRet = false;

    try
    {
      String	sql = "select count(*) ";
      sql += " from METADATAENTRY ";
      sql += " where entitytypedefid = ? ";
      sql += " and entityid = ? ";
      if(pEntryType != null) sql += " and entrytypeid = ?";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      // An entity type unknown to EntityTypeDefFactory leaves def null. The resulting failure is
      // wrapped in a LoggableException.
      cursor.setLong(1, def.getID());
      cursor.setLong(2, pEntity.getID());
      if(pEntryType != null) cursor.setLong(3, pEntryType.getID());
      boolean rc = cursor.doSelect();
      // count(*) returns a single row, so the loop runs once.
      while(rc && cursor.fetch())
      {
        lRet = cursor.getInt(1) > 0;
      }
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
    return lRet;
  }

  /**
   * Retrieve metadata associated with the entity.
   * @param pConn   allows you to use a transaction
   * @param pEntity entity associated with the metadata
   * @return array of metadata
   */
  public IMetadataEntry[] getMetadata(DBconnection pConn, IEntity pEntity)
  {
    List metadataEntries = loadMetadataEntries(pConn, pEntity);
    return (IMetadataEntry[])metadataEntries.toArray(new IMetadataEntry[0]);
 }

  /**
   * Retrieves all metadata of the given type.
   * @param pConn      allows you to use a transaction
   * @param pEntryType MetadataEntryType
   * @return matching entries
   */
  public IMetadataEntry[] getMetadata(DBconnection pConn, IMetadataEntryType pEntryType)
  {
    List metadataEntries = loadMetadataEntries(pConn, pEntryType);
    return (IMetadataEntry[])metadataEntries.toArray(new IMetadataEntry[0]);
  }

  /**
   * Retrieve all matching metadata associated with the entity and given type.
   * @param pConn      allows you to use a transaction
   * @param pEntity    entity associated with the metadata
   * @param pEntryType metadata type of interest
   * @return array of metadata
   */
  public IMetadataEntry[] getMetadata(DBconnection pConn, IEntity pEntity, IMetadataEntryType pEntryType)
  {
    IMetadataEntry[] allEntries = getMetadata(pConn, pEntity);
    List matchingEntries = new ArrayList();
    for(int i=0;i<allEntries.length;i++)
    {
        // Filtering happens in memory after every entry of the entity has been loaded.
        if(allEntries[i]._getEntryType().equals(pEntryType))
        {
            matchingEntries.add(allEntries[i]);
        }
    }
    return (IMetadataEntry[])matchingEntries.toArray(new IMetadataEntry[0]);
  }

  /**
   * Retrieve all matching metadata associated with the entity
   * matching a single specified tag.
   * @param pConn   allows you to use a transaction
   * @param pEntity entity associated with the metadata
   * @param pTag    metadata tag name of interest
   * @return array of metadata
   */
  public IMetadataEntry[] getMetadata(DBconnection pConn, IEntity pEntity, String pTag)
  {
    String[] tags = new String[1];
    tags[0] = pTag;
    return getMetadata(pConn, pEntity, tags);
  }

  /**
   * Retrieve all matching metadata associated with the entity
   * matching any of the specified tags.
   * @param pConn   allows you to use a transaction
   * @param pEntity entity associated with the metadata
   * @param pTags   array of metadata tag names of interest
   * @return array of metadata
   */
  public IMetadataEntry[] getMetadata(DBconnection pConn, IEntity pEntity, String[] pTags)
  {
    IMetadataEntry[] allEntries = getMetadata(pConn, pEntity);
    List matchingEntries = new ArrayList();
    for(int i=0;i<allEntries.length;i++)
    {
        // An entry is kept when it carries at least one of the given tags.
        if(allEntries[i]._hasAnyTag(pTags))
        {
            matchingEntries.add(allEntries[i]);
        }
    }
    return (IMetadataEntry[])matchingEntries.toArray(new IMetadataEntry[0]);
 }

  /**
   * Returns entries matching any of the provided tag names.
   * Does not take the entity type into consideration.
   * @param pConn allows you to use a transaction
   * @param pTag  name of the tags of interest
   * @return array of metadata entries
   */
  public IMetadataEntry[] findMetadata(DBconnection pConn, String pTag)
  {
    String[] tags = new String[1];
    tags[0] = pTag;
    return findMetadata(pConn, tags);
  }

  /**
   * Returns entries matching any of the provided tag names.
   * Does not take the entity type into consideration.
   * @param pConn allows you to use a transaction
   * @param pTags names of the tags of interest
   * @return array of metadata entries
   */
  public IMetadataEntry[] findMetadata(DBconnection pConn, String[] pTags)
  {
    DBcursorEx cursor = null;
    List entries = new ArrayList();
    try
    {
      cursor = pConn.getNewCursor("findMetadata");
      String sql = "select entryid ";
      sql += "from metadataentrysmetadatatags, metadatatags ";
      sql += "where tagid=id and name in (";
      for(int i=0;i<pTags.length;i++)
      {
        sql += cursor.format(pTags[i]);
        if(i<pTags.length-1) sql += ", ";
      }
      sql += ")";
      boolean rc = cursor.doSelect(sql);
      while(rc && cursor.fetch())
      {
        IMetadataEntry entry;
        // An entry that carries several of the requested tags appears once per matching tag.
        long id = cursor.getLong("entryid");
        entry = getMetadataEntry(pConn, id);
        entries.add(entry);
      }
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
    return (IMetadataEntry[])entries.toArray(new IMetadataEntry[0]);
  }

  /**
   * Returns the metadata for the given entity.
   * @param pConn   allows you to use a transaction
   * @param pEntity entity associated with the metadata
   * @return list of metadata
   */
  protected List loadMetadataEntries(DBconnection pConn, IEntity pEntity)
  {
    DBcursorEx cursor = null;
    IEntityTypeDef def = EntityTypeDefFactory.getInstance().getEntityTypeDef(pEntity.getEntityType());
    List metadataEntries = new ArrayList();

    try
    {
      // An undefined entity type fails here, before any query runs.
      if(def == null) throw new Exception("Entity type '" + pEntity.getEntityType() + "' not defined by EntityTypeDefFactory.");
      String sql = "select id ";
      sql += " from METADATAENTRY ";
      sql += " where entitytypedefid = ? ";
      sql += " and entityid = ? ";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, def.getID());
      cursor.setLong(2, pEntity.getID());
      boolean rc = cursor.doSelect();
      while(rc && cursor.fetch())
      {
        long entryID = cursor.getLong("id");
        // Entries are fetched through getMetadataEntry, so entries already cached are reused
        // instead of being read again.
        IMetadataEntry entry = getMetadataEntry(pConn, entryID, TEXT);
        metadataEntries.add(entry);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
    return metadataEntries;
  }

  /**
   * Returns the metadata of the specified type.
   * @param pConn      allows you to use a transaction
   * @param pEntryType entity type of interest
   * @return list of metadata
   */
  protected List loadMetadataEntries(DBconnection pConn, IMetadataEntryType pEntryType)
  {
    DBcursorEx cursor = null;
    List metadataEntries = new ArrayList();

    try
    {
      String sql = "select id ";
      sql += " from METADATAENTRY ";
      sql += " where entrytypeid = ? ";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pEntryType.getID());
      boolean rc = cursor.doSelect();
      while(rc && cursor.fetch())
      {
        long entryID = cursor.getLong("id");
        IMetadataEntry entry = getMetadataEntry(pConn, entryID, TEXT);
        metadataEntries.add(entry);
      }
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
    return metadataEntries;
  }

  /**
   * Loads and returns the metadata entry corresponding to the
   * given ID.
   * @param pConn  allows you to use a transaction
   * @param pEntryID metadata entry ID
   * @return IMetadataEntry corresponding to the given entry ID
   */
  protected IMetadataEntry loadMetadataEntry(DBconnection pConn, long pEntryID, int pType)
  {
    DBcursorEx cursor = null;
    MetadataEntryImpl entry = null;

    try
    {
      String sql = "select id, name, entitytypedefid, entityid, entrytypeid, sfid, binarydata ";
      sql += " from METADATAENTRY, METADATAENTRYSTORAGE ";
      sql += " where entryid = ? ";
      sql += " and entryid = id";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pEntryID);
      boolean rc = cursor.doSelect();
      // An entry without a METADATAENTRYSTORAGE row is not matched by this join. In that case null
      // is returned and nothing is cached.
      while(rc && cursor.fetch())
      {
        entry = new MetadataEntryImpl();
        entry.setID(cursor.getLong("id"));
        entry.setName(cursor.getString("name"));
        entry._setEntityTypeDef(EntityTypeDefFactory.getInstance().getEntityTypeDef(cursor.getLong("entitytypedefid")));
        entry.setEntityID(cursor.getLong("entityid"));
        entry._setEntryType(getMetadataEntryType(pConn, cursor.getLong("entrytypeid")));
        entry.setSFID(cursor.getString("sfid"));
        entry.setBlob(cursor.getLongBinary("binarydata"));
        loadTags(pConn, entry);
        entry.setUUIDs(EntityUUIDFactory.getInstance().get(pConn, MetadataEntryImpl.ENTITY_TYPE_ID, entry.getID()));
        // Each loaded entry is cached under its ID with the caller's transaction.
        cacheAddEntry(pConn, new Long(entry.getID()), entry);
      }
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
    return entry;
  }

  /**
   * Loads the metadata based on the given UUID.
   * @param  pConn  allows you to use a transaction
   * @return corresponding IMetadataEntry
   */
  public IMetadataEntry loadMetadataEntry(DBconnection pConn, EntityUUID pEntityUUID)
  {
    IMetadataEntry	ret = null;

    try
    {
      pEntityUUID = EntityUUIDFactory.getInstance().load(
        pConn,
        pEntityUUID.getIdSpace(),
        pEntityUUID.getUUID());
    }
    catch(Exception e)
    {
      // A UUID that cannot be resolved gives null with a warning. Only a failure while loading the
      // entry itself throws.
      sLog.warn(e);
      return null; // No uuid found.
    }
    try
    {
      ret = loadMetadataEntry(pConn, pEntityUUID.getEntityID(), TEXT);
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    return ret;
  }

  /**
   * Persists the provided MetadataEntries to the database. Before
   * persisting, each IMetadataEntry is first checked for a
   * database ID. If it has an ID already, then an UPDATE is
   * called without the setting of the ID. If no ID is found, an
   * INSERT operation will be called.
   * @param pConn   allows you to use a transaction
   * @param pEntity entity associated with the metadata
   */
  public void saveMetadataEntries(DBconnection pConn, IMetadataEntity pEntity)
    throws LoggableException
  {
    DBcursorEx	cursor = null;

    IMetadataEntry[] entries = pEntity.getEntries();
    // Every entry is stamped with the owner's ID and type def first, so the saves below write them
    // under this entity whatever they carried before.
    for(int i=0;i<entries.length;i++)
    {
      entries[i].setEntityID(pEntity.getID());
      entries[i]._setEntityTypeDef(EntityTypeDefFactory.getInstance().getEntityTypeDef(pEntity.getEntityType()));
    }
    try
    {
      cursor = pConn.getNewCursor("saveMetadataEntries");
      String sql = "select id from metadataentry ";
      sql += "where entitytypedefid=" + cursor.format(EntityTypeDefFactory.getInstance().getEntityTypeDefID(pEntity.getEntityType())) + " ";
      sql += "and entityid="+cursor.format(pEntity.getID()) + " ";
      if(entries.length > 0)
      {
        // Entries still on the entity are excluded by ID; every other stored entry of this entity
        // is deleted. Example: entries with IDs 7, 0 and 12 give "id not in (7, 0, 12)". With no
        // entries the clause is left out and every stored entry of the entity is deleted.
        sql += "and id not in (";
        for(int i=0;i<entries.length;i++)
        {
          sql += entries[i].getID();
          if(i<entries.length-1) sql += ", ";
        }
        sql += ")";
      }
      // The deletes run before the saves below. New entries still have ID 0 at this point, so they
      // cannot be caught by the select. A failure here is thrown, and nothing is saved.
      boolean rc = cursor.doSelect(sql);
      while(rc && cursor.fetch())
      {
        deleteMetadataEntry(pConn,cursor.getLong("id"));
      }

    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }


    for(int i=0;i<entries.length;i++)
    {
      saveMetadataEntry(pConn, entries[i]);
    }
  }

  /**
   * Deletes all metadata entries with the specified
   * EntityTypeDef/EntityID combination.
   * @param pConn     allows you to use a transaction
   * @param pDef      EntityTypeDef of the owning entity
   * @param pEntityID ID of the owning entity
   */
  public void deleteMetadataEntries(DBconnection pConn, IEntityTypeDef pDef, long pEntityID)
  {
    DBcursorEx	cursor = null;
    Long lID;
    List lEntryList = new ArrayList();

    try
    {

      int results = 0;
      String sql = "select id from metadataentry where entitytypedefid=? and entityid=?";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pDef.getID());
      cursor.setLong(2, pEntityID);
      boolean rc = cursor.doSelect();
      while(rc && cursor.fetch())
      {
         // Cache eviction happens while the IDs are read, before any row is deleted.
         lID = new Long(cursor.getLong("id"));
         cacheRemoveEntry(pConn, lID);
         lEntryList.add(lID);
         results++;
      }
      cursor.cleanup();
      // When the entity owns no entries, nothing is deleted and the caches are untouched. Any
      // failure below is thrown, so the caller can tell a partial delete from a full one.
      if(results == 0) return;

      sql = "delete from metadataentrysmetadatatags where entryid in (select id from metadataentry where entitytypedefid=? and entityid=?)";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pDef.getID());
      cursor.setLong(2, pEntityID);
      cursor.doSQL();
      cursor.cleanup();

      // The child tables are cleared before METADATAENTRY because each subquery selects IDs from
      // METADATAENTRY. If METADATAENTRY were deleted first, these subqueries would match nothing
      // and leave orphan rows.
      sql = "delete from metadataentrystorage where entryid in (select id from metadataentry where entitytypedefid=? and entityid=?)";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pDef.getID());
      cursor.setLong(2, pEntityID);
      cursor.doSQL();
      cursor.cleanup();

      sql = "delete from metadataindex where entryid in (select id from metadataentry where entitytypedefid=? and entityid=?)";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pDef.getID());
      cursor.setLong(2, pEntityID);
      cursor.doSQL();
      cursor.cleanup();

      // UUIDs are removed per ID from the list collected above. The subquery trick used for the
      // tables does not apply to the UUID factory call.
      for(int i=0; i<lEntryList.size();i++)
      {
        lID = (Long)lEntryList.get(i);
        EntityUUIDFactory.getInstance().deleteEntityUUIDs(pConn, MetadataEntryImpl.ENTITY_TYPE_ID, lID.longValue());
      }

      sql = "delete from metadataentry where entitytypedefid=? and entityid=?";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pDef.getID());
      cursor.setLong(2, pEntityID);
      cursor.doSQL();
      cursor.cleanup();
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
  }


  /**
   * Removes all metadata entries with the specified
   * EntityTypeDef/EntityID combination and MetadataEntryType.
   * @param pConn     allows you to use a transaction
   * @param pDef      EntityTypeDef of the owning entity
   * @param pEntityID ID of the owning entity
   * @param pEntryType IMetadataEntryType of Metadata to delete
   */
  public void deleteMetadataEntries(DBconnection pConn, IEntityTypeDef pDef, long pEntityID, IMetadataEntryType pEntryType)
  {
    DBcursorEx	cursor = null;
    Long lID;
    List lEntryList = new ArrayList();

    try
    {
      int results = 0;
      
      String sql = "select id from metadataentry where entitytypedefid=? and entityid=? and entrytypeid=?";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pDef.getID());
      cursor.setLong(2, pEntityID);
      cursor.setLong(3, pEntryType.getID());
      boolean rc = cursor.doSelect();
      while(rc && cursor.fetch())
      {
         lID = new Long(cursor.getLong("id"));
         cacheRemoveEntry(pConn, lID);
         lEntryList.add(lID);
         results++;
      }
      cursor.cleanup();
      if(results == 0) return;

      // Child tables are deleted before METADATAENTRY because their subqueries select from it.
      // Only entries of the given entry type are touched.
      sql = "delete from metadataentrysmetadatatags where entryid in (select id from metadataentry where entitytypedefid=? and entityid=? and entrytypeid=?)";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pDef.getID());
      cursor.setLong(2, pEntityID);
      cursor.setLong(3, pEntryType.getID());
      cursor.doSQL();
      cursor.cleanup();

      sql = "delete from metadataentrystorage where entryid in (select id from metadataentry where entitytypedefid=? and entityid=? and entrytypeid=?)";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pDef.getID());
      cursor.setLong(2, pEntityID);
      cursor.setLong(3, pEntryType.getID());
      cursor.doSQL();
      cursor.cleanup();

      sql = "delete from metadataindex where entryid in (select id from metadataentry where entitytypedefid=? and entityid=? and entrytypeid=?)";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pDef.getID());
      cursor.setLong(2, pEntityID);
      cursor.setLong(3, pEntryType.getID());
      cursor.doSQL();
      cursor.cleanup();

      for(int i=0; i<lEntryList.size();i++)
      {
        lID = (Long)lEntryList.get(i);
        EntityUUIDFactory.getInstance().deleteEntityUUIDs(pConn, MetadataEntryImpl.ENTITY_TYPE_ID, lID.longValue());
      }

      sql = "delete from metadataentry where entitytypedefid=? and entityid=? and entrytypeid=?";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pDef.getID());
      cursor.setLong(2, pEntityID);
      cursor.setLong(3, pEntryType.getID());
      cursor.doSQL();
      cursor.cleanup();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
  }


  /**
   * Specified Metadata MDO is removed from the database.
   * @param pConn allows you to use a transaction
   * @param pID   MDO identifier
   */
  public void deleteMetadataEntry(DBconnection pConn, long pID)
  {
    DBcursorEx cursor = null;

    try
    {
      // The cache is evicted first, then child rows are deleted before the METADATAENTRY row.
      // Failures are printed, not thrown.
      cacheRemoveEntry(pConn, new Long(pID));
      String sql = "delete from metadataentrysmetadatatags where entryid=?";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pID);
      cursor.doSQL();
      cursor.cleanup();

      sql = "delete from metadataentrystorage where entryid=?";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pID);
      cursor.doSQL();
      cursor.cleanup();

      sql = "delete from metadataindex where entryid=?";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pID);
      cursor.doSQL();
      cursor.cleanup();

      EntityUUIDFactory.getInstance().deleteEntityUUIDs(pConn, MetadataEntryImpl.ENTITY_TYPE_ID, pID);

      sql = "delete from metadataentry where id=?";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pID);
      cursor.doSQL();
      cursor.cleanup();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
  }

  /**
   * Persists the provided MetadataEntry to the database. Before
   * persisting, each IMetadataEntry is first checked for a
   * database ID. If it has an ID already, then an UPDATE is
   * called without an update of the ID. If no ID is found, an
   * INSERT operation will be called. In addition, if an entry
   * is inserted, then the MetadataEntry will have a unique ID
   * set.
   * @param pConn  allows you to use a transaction
   * @param pEntry MetadataEntry to persist
   * @return the provided IMetadataEntry with updated ID
   */
  public IMetadataEntry saveMetadataEntry(DBconnection pConn, IMetadataEntry pEntry)
    throws LoggableException
  {
    try
    {
      // An ID of 0 marks an entry that has never been stored; any other ID is updated in place.
      if(pEntry.getID() == 0)
      {
        saveNewEntry(pConn, pEntry);
      }
      else
      {
        saveExistingEntry(pConn, pEntry);
      }
      // Indexing runs after both insert and update, so the index always reflects the data just
      // written.
      indexMetadata(pConn, pEntry);
    }
    catch(LoggableException le)
    {
      throw le;
    }
    catch(Exception e)
    {
      sLog.error("ERROR saving MetadataEntry",e);
      throw new LoggableException(e);
    }

    return pEntry;
  }

  /**
   * Called when updating an existing MetadataEntry.
   */
  protected void saveExistingEntry(DBconnection pConn, IMetadataEntry pEntry)
  {
    DBcursorEx lCursor = null;
    try
    {
      if(pEntry._getEntryType() == null)
      {
        throw new LoggableException("Invalid MetadataEntryType [null] specified in MetadataEntry");
      }
      // Every UUID attached to an existing entry must already carry this entry's ID.
      if( pEntry.getUUIDs() != null)
      {
        EntityUUID[] lUUIDs = pEntry.getUUIDs();
        for(int i=0; i<lUUIDs.length;i++)
        {
          if( lUUIDs[i].getEntityID() != pEntry.getID())
          {
            throw new LoggableException("EntryID assigned to UUID should match the actual entry ID.  Was: "
              + lUUIDs[i].getEntityID());
          }
        }
      }
      lCursor = pConn.getNewCursor("update metadataentry");
      String lSql = "update METADATAENTRY set ";
      lSql += "NAME=" + lCursor.format(pEntry.getName()) + ", ";

      // Without a type def the owner columns are left unchanged, so updating an entry never clears
      // its entity link.
      if(pEntry._getEntityTypeDef() != null)
      {
        lSql += "ENTITYTYPEDEFID=" + lCursor.format(pEntry._getEntityTypeDef().getID()) + ", ";
        lSql += "ENTITYID=" + lCursor.format(pEntry.getEntityID()) + ", ";
      }
      lSql += "ENTRYTYPEID=" + lCursor.format(pEntry._getEntryType().getID()) + ", ";
      // SFID holds the MD5 of the blob stream, recomputed on every update.
      lSql += "SFID=" + lCursor.format(FlashTrax.generateMD5(pEntry.getBlobStream())) + " ";
      lSql += "where ID=" + lCursor.format(pEntry.getID());
      int rowsAffected = lCursor.doSQL(lSql);
      // Zero rows means no METADATAENTRY row has this ID.
      if(rowsAffected < 1) throw new LoggableException("Update of MetadataEntry failed [" + lSql + "].");

      //Save blob data
      if(pEntry.getBlob() != null)
      {
        pConn.getNativeConnection().saveBlob(
          MetadataFactory.TABLE_NAME_METADATAENTRYSTORAGE,
          MetadataFactory.COLUMN_NAME_ID,
          pEntry.getID(),
          MetadataFactory.COLUMN_NAME_BLOB,
          pEntry.getBlob(),
          null);
      }

      EntityUUIDFactory.getInstance().saveOrGenerateNew(pConn, pEntry);

      // The entry is evicted after the writes, so the next read reloads it from the database
      // instead of serving the previous version.
      cacheRemoveEntry(pConn,new Long(pEntry.getID()));
      // Unlike saveNewEntry, tags are always saved here. An empty list therefore removes every
      // existing tag link, while a null list leaves them as they are.
      saveTags(pConn, pEntry);

      DBcursorEx cursor = null;
      // Old index rows are removed here. saveMetadataEntry calls indexMetadata right after this
      // method, and that call writes the fresh rows.
      try
      {
        String sql = "delete from METADATAINDEX where ENTRYID=?";
        cursor = pConn.getNativeConnection().prepareCursor(sql);
        cursor.setLong(1, pEntry.getID());
        cursor.doSQL();
      }
      catch(Exception e)
      {
        throw new LoggableException(e);
      }
      finally
      {
        if(cursor != null) cursor.cleanup();
      }
    }
    catch(LoggableException le)
    {
      throw le;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      sLog.error("ERROR saving MetadataEntry",e);
      throw new LoggableException(e);
    }
    finally
    {
      if(lCursor != null) lCursor.cleanup();
    }
  }

  /**
   * Called when inserting a new MetadataEntry.
   */
  protected void saveNewEntry(DBconnection pConn, IMetadataEntry pEntry)
  {
    DBcursorEx lCursor = null;
    if(pEntry._getEntryType() == null)
    {
      throw new LoggableException("Invalid MetadataEntryType [null] specified in MetadataEntry");
    }
    // UUIDs on a new entry must still have entity ID 0, because the entry ID is only assigned
    // below.
    if( pEntry.getUUIDs() != null)
    {
      EntityUUID[] lUUIDs = pEntry.getUUIDs();
      for(int i=0; i<lUUIDs.length;i++)
      {
        if( lUUIDs[i].getEntityID() != 0L)
        {
          throw new LoggableException("EntryID assigned to UUID should be 0.  Was: "
            + lUUIDs[i].getEntityID());
        }
      }
    }
    try
    {
      // The ID is set on the entry before the insert, because the blob and UUID saves below read
      // it from the entry.
      long lNewID = pConn.getNextID(TABLE_NAME_METADATAENTRY);
      pEntry.setID(lNewID);
      String lSql = "insert into " + TABLE_NAME_METADATAENTRY +
        " (ID, NAME, ENTITYTYPEDEFID, ENTITYID, ENTRYTYPEID, SFID) values (?,?,?,?,?,?)";

      lCursor = pConn.getNativeConnection().prepareCursor(lSql);
      lCursor.setLong(1, lNewID);
      lCursor.setString(2, pEntry.getName());
      if(pEntry._getEntityTypeDef() == null)
      {
        lCursor.setNull(3, Types.INTEGER);
        lCursor.setNull(4, Types.INTEGER);
      }
      else
      {
        lCursor.setLong(3, pEntry._getEntityTypeDef().getID());
        lCursor.setLong(4, pEntry.getEntityID());
      }
      lCursor.setLong(5, pEntry._getEntryType().getID());
      lCursor.setString(6, "null"); //we don't know the SFID at this point
      lCursor.doSQL();

      // STORAGE
      if(pEntry.getBlob() == null)
      {
        throw new LoggableException("Entry must contain data - blob is null, cannot save!");
      }
      pConn.getNativeConnection().saveBlob(
          MetadataFactory.TABLE_NAME_METADATAENTRYSTORAGE,
          MetadataFactory.COLUMN_NAME_ID,
          lNewID,
          MetadataFactory.COLUMN_NAME_BLOB,
          pEntry.getBlob(),
          null);

      EntityUUIDFactory.getInstance().saveOrGenerateNew(pConn, pEntry);
      cacheRemoveEntry(pConn, new Long(pEntry.getID()));

      // Tags are written only when the list is non-empty. A new entry has no existing tag links,
      // so there is nothing to clear.
      if(pEntry._getTags() != null && pEntry._getTags().size() > 0)
      {
        saveTags(pConn, pEntry);
      }
    }
    catch(LoggableException le)
    {
      // On failure the ID is reset to 0, so a retry of saveMetadataEntry takes the insert path
      // again.
      pEntry.setID(0L);
      throw le;
    }
    catch(Exception e)
    {
      pEntry.setID(0L);
      sLog.error("ERROR saving MetadataEntry",e);
      e.printStackTrace();
      throw new LoggableException(e);
    }
    finally
    {
      if(lCursor != null) lCursor.cleanup();
    }
  }

  /**
   * Loads all tags associated with an entry, setting them to the entry
   * @param pConn
   * @param pEntry
   */
  protected void loadTags(DBconnection pConn, IMetadataEntry pEntry)
  {
    DBcursorEx cursor = null;
    List tags = new ArrayList();
    String tagsql = "select name ";
    tagsql += "from metadatatags, metadataentrysmetadatatags ";
    tagsql += "where tagid=id ";
    tagsql += "and entryid=? ";

    try
    {
      cursor = pConn.getNativeConnection().prepareCursor(tagsql);
      cursor.setLong(1, pEntry.getID());
      boolean rc = cursor.doSelect();
      while(rc && cursor.fetch())
      {
        tags.add(cursor.getString("name"));
      }
      // An entry without tags gets an empty list, never null.
      pEntry._setTags(tags);
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
  }

  /**
   * Save all tags associated with the entry.
   * @param pConn
   * @param pEntry
   */
  protected void saveTags(DBconnection pConn, IMetadataEntry pEntry)
  {
    DBcursorEx cursor = null;
    DBcursorEx insertCursor = null;
    List lTags = pEntry._getTags();
    // A null tag list leaves the stored links untouched.
    if(lTags == null) return;//nothing to do

    try
    {
      Map tagIDs = new HashMap();

      String sql = "select id from metadatatags where name=?";
      cursor = pConn.getNativeConnection().prepareCursor(sql);

      //make sure each tag exists...
      //if not, insert it into the metadata tags table
      for(int i=0;i<lTags.size();i++)
      {
        long tagID = 0;
        String tagName = (String)lTags.get(i);
        cursor.setString(1,tagName);
        boolean rc = cursor.doSelect();
        while(rc && cursor.fetch())
        {
          tagID = cursor.getLong("id");
        }
        // A tag ID of 0 means no METADATATAGS row has this name, so a new tag row is inserted.
        if(tagID == 0)
        {
          tagID = pConn.getNextID("METADATATAGS");
          String insertSQL =
            "insert into metadatatags (id, name) values ("
            + cursor.format(tagID)
            + ", " + cursor.format(tagName) + ")";
          insertCursor = pConn.getNewCursor("insert tag");
          insertCursor.doSQL(insertSQL);
          insertCursor.cleanup();
        }
        // The map is keyed by tag name, so duplicate names give a single link. Example: ["a", "b",
        // "a"] gives two link rows.
        tagIDs.put(tagName, new Long(tagID));
      }
      cursor.cleanup();

      // Existing links are removed only after every tag row exists, then replaced with exactly the
      // current list.
      sql = "delete from metadataentrysmetadatatags where entryid = " + cursor.format(pEntry.getID());
      cursor = pConn.getNewCursor("delete metadataentrysmetadatatags");
      cursor.doSQL(sql);
      cursor.cleanup();

      //then save the tags and link to the entry
      sql = "insert into metadataentrysmetadatatags (entryid, tagid) values (?, ?)";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      Iterator it = tagIDs.values().iterator();
      while(it.hasNext())
      {
        Long tagid = (Long)it.next();
        cursor.setLong(1,pEntry.getID());
        cursor.setLong(2,tagid.longValue());
        cursor.doSQL();
      }
      cursor.cleanup();
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
      if(insertCursor != null) insertCursor.cleanup();
    }
  }

  /**
   * Returns the binary metadata record associated with the given ID.
   * First the cache is checked for the record.  If not found, then
   * the record is loaded from the database.
   * @param pConn  allows you to use a transaction
   * @param pID    metadata ID
   * @return IMetadataEntry
   */
  public IMetadataEntry getMetadataEntry(DBconnection pConn, long pID)
  {
    // The single-argument form asks for the BINARY storage type, while entity and type listings
    // load with TEXT.
    return getMetadataEntry(pConn, pID, BINARY);
  }  

  /**
   * Returns a metadata record associated with the given ID.
   * First the cache is checked for the record.  If not found, then
   * the record is loaded from the database.
   * @param pConn  allows you to use a transaction
   * @param pID    metadata ID
   * @param pType desired data storage type (BINARY or TEXT)
   * @return IMetadataEntry
   */
  public IMetadataEntry getMetadataEntry(DBconnection pConn, long pID, int pType)
  {
    IMetadataEntry lEntry = null;
    // The entry cache is checked per transaction; a null connection checks with a null
    // transaction. A miss loads the entry, and that load also caches it.
    if(!mEntryCache.containsKey(pConn == null ? null : pConn.getTransaction(), new Long(pID)))
    {
      lEntry = loadMetadataEntry(pConn, pID, pType);
    }
    else
    {
      lEntry = cacheGetEntry(pConn,pID);
      if(lEntry == null)
        lEntry = loadMetadataEntry(pConn, pID, pType);
    }
    return lEntry;
  }

  /**
   * Returns the metadata entry associated with the given
   * UUID.
   */
  public IMetadataEntry getMetadataEntry(DBconnection pConn, EntityUUID pEntityUUID)
  {
    return loadMetadataEntry(pConn, pEntityUUID);
  }

  /**
   * Returns the specified IMetadataEntryType for
   * a non-user updatable type.  Using this method allows to get
   * these pointers without having the DB connection argument.
   * @returns IMetadataEntryType corresponding to the given type name.
   */
  public IMetadataEntryType getMetadataStaticEntryType(String pName)
  {
    DBconnection lConn = null;
    try
    {
      // A connection of its own is opened and closed here, so callers need none.
      lConn = new DBconnection();
      return getMetadataEntryType(lConn, pName);
    }
    catch(Exception e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      if( lConn != null) lConn.cleanup();
    }
  }

  /**
   * Returns the specified IMetadataEntryType.
   * @return IMetadataEntryType corresponding to the given ID.
   */
  public IMetadataEntryType getMetadataEntryType(DBconnection pConn, long pID)
  {
    IMetadataEntryType lType = (IMetadataEntryType)mEntryTypesByID.get(pConn == null ? null : pConn.getTransaction(), new Long(pID));
    if (lType == null)
    {
      try
      {
        // An ID of 0 or less applies no filter, so every type is loaded and cached and the first
        // row is returned.
        List lTypeList = loadMetadataEntryTypes(pConn, pID, "");
        if (lTypeList != null && lTypeList.size() > 0)
        {
          lType = (IMetadataEntryType)lTypeList.get(0);
        }
      }
      catch(Exception e)
      {
        throw new LoggableException(e);
      }
    }
    return lType;
  }

  /**
   * Returns IMetadataEntryType corresponding to the given
   * name.
   * @return IMetadataEntryType corresponding to the given name.
   */
  public IMetadataEntryType getMetadataEntryType(DBconnection pConn, String pName)
  {
    IMetadataEntryType lType = (IMetadataEntryType)mEntryTypesByName.get(pConn == null ? null : pConn.getTransaction(), pName);
    if (lType == null)
    {
      try
      {
        // A null or empty name applies no filter, so every type is loaded and cached and the first
        // row is returned.
        List lTypeList = loadMetadataEntryTypes(pConn, 0, pName);
        if (lTypeList != null && lTypeList.size() > 0)
        {
          lType = (IMetadataEntryType)lTypeList.get(0);
        }
      }
      catch(Exception e)
      {
        throw new LoggableException(e);
      }
    }
    return lType;
  }

  /**
   * Return all entry types supported by the system.
   * @param pConn db connection or null to use existing cached values
   * @return array of entry types
   */
  public IMetadataEntryType[] getAllMetadataEntryTypes(DBconnection pConn)
  {
    List lTypeList = new ArrayList();
    // The cached types are used whenever the cache exists, even when it holds no types. The
    // database is read only if the cache or its value set is null.
    if( mEntryTypesByID != null && mEntryTypesByID.values() != null)
    {
      lTypeList.addAll(mEntryTypesByID.values());
    }
    else
    {
      try
      {
        lTypeList = loadMetadataEntryTypes(pConn, 0, "");
      }
      catch(Exception e)
      {
        throw new LoggableException(e);
      }
    }
    return (IMetadataEntryType[])lTypeList.toArray(new IMetadataEntryType[lTypeList.size()]);
  }

  /**
   * Returns an array of IMetadataIndexTable entries for the given MetadataEntry.
   * @param pConn  allows you to use a transaction
   * @param pEntry entry to use for extracting metadata
   * @return array of IMetadataIndexEntries
   */
  public IMetadataIndexEntry[] getMetadataIndexEntries(DBconnection pConn, IMetadataEntry pEntry)
  {
    return loadMetadataIndexEntries(pConn, pEntry);
  }


  /**
   * Returns an array of IMetadataIndexTable entries for the given MetadataEntry,
   * read from the database.
   * @param pConn  allows you to use a transaction
   * @param pEntry entry to use for extracting metadata
   * @return array of IMetadataIndexEntries
   */
  protected IMetadataIndexEntry[] loadMetadataIndexEntries(DBconnection pConn, IMetadataEntry pEntry)
  {
    DBcursorEx	cursor = null;
    List	lRet = new ArrayList();

    try
    {
      String	sql = "select id, entryid, entitytypedefid, entitytypeid, entityid, xpathid, parentid, dateval, numval, strval ";
      sql += " from " + TABLE_NAME_METADATAINDEX + " ";
      sql += " where entryid = ? ";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pEntry.getID());
      boolean rc = cursor.doSelect();
      while(rc && cursor.fetch())
      {
        IMetadataIndexEntry lEntry = new MetadataIndexEntryImpl();
        lEntry.setID(cursor.getLong("id"));
        lEntry.setEntityTypeID(cursor.getLong("entitytypeid"));
        lEntry.setMetadataEntry(pEntry);
        lEntry.setDateValue(cursor.getDate("dateval"));
        lEntry.setNumericValue(cursor.getBigDecimal("numval"));
        lEntry.setStringValue(cursor.getResultSet().getString("strval"));
        lEntry.setParentID(cursor.getLong("parentid"));
        lEntry.setPathID(cursor.getLong("xpathid"));
        // The xpath text is looked up with a separate query for every row.
        lEntry.setPath(getPath(pConn,cursor.getLong("xpathid")));
        lRet.add(lEntry);
      }
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
    return (IMetadataIndexEntry[])lRet.toArray(new IMetadataIndexEntry[0]);
  }

  /**
   * Returns an array of IMetadataSearchableFieldsTable.
   * @param pConn     allows you to use a transaction
   * @param pEntryTypeName entry type name used to limit results to a single entry type
   * @return array of IMetadataSearchableFields
   * @exception Exception  if an error occurs retrieving or instantiating any xpath objects
   */
  public IMetadataSearchableField[] getMetadataSearchableFields(DBconnection pConn, String pEntryTypeName) throws Exception
  {
    IMetadataSearchableField	lFields[] = null;
    IMetadataSearchableField	lField = null;
    Iterator lIt = null;
    Map.Entry	lEntry = null;
    List			lList = new ArrayList();

     // The cache is reloaded only when completely empty. A partially filled cache is used as is.
     if(mSearchableFieldsCache.isEmpty())
     {
       loadMetadataSearchableFields(pConn);
     }
     lIt = mSearchableFieldsCache.getValidElements().entrySet().iterator();
     while(lIt.hasNext())
     {
       lEntry = (Map.Entry)lIt.next();
       lField = (IMetadataSearchableField)lEntry.getValue();
       if(pEntryTypeName != null && pEntryTypeName.length() != 0)
       {
         // Both the field's type name and the argument are lowercased, so "foo" and "Foo" both
         // match a type named "Foo".
         if(!lField.getEntryTypeName().toLowerCase().equals(pEntryTypeName.toLowerCase()))
         {
           continue;
         }
       }
       lList.add(lField);
     }
     lFields = (IMetadataSearchableField[])lList.toArray(new IMetadataSearchableField[lList.size()]);
     return lFields;
   }

   /**
    * Returns an IMetadataSearchableField matching the specified name;
    * first returns a cached field if found, otherwise attempts to
    * retrieve field the database.
    * If a field is not found null is returned.
    * @param pConn     allows you to use a transaction
    * @param pName IMetadataEntryType.getName() + xpath
    * @return IMetadataSearchableFields matching name
    */
   public IMetadataSearchableField getMetadataSearchableField(DBconnection pConn, String pName)
   {
     IMetadataSearchableField lField = null;
     if( mSearchableFieldsCache.isEmpty())
     {
       loadMetadataSearchableFields(pConn);
     }
     // pConn must be non-null here, unlike the entry cache helpers, which accept null.
     lField = (IMetadataSearchableField)mSearchableFieldsCache.get(pConn.getTransaction(), pName);
     if( lField == null)
     {
       //check database
       DBcursorEx lCursor = null;
       // pName must contain '/'. The part before the first '/' is the entry type name, and the
       // rest, including the '/', is the xpath. Example: "MyType/a/b" gives "MyType" and "/a/b". A
       // name without '/' makes substring throw.
       String lMetaDataEntryTypeName = pName.substring(0,pName.indexOf('/'));
       String lXpath = pName.substring(pName.indexOf('/'));
       try
       {
         lCursor = pConn.getNewCursor("getMetadataSearchableField");
         String sql = "SELECT mt.name, mx.xpath, ms.entitytypedefid, ms.entitytypeid, ms.xpathid, ms.entrytypeid, ms.indexedcolumnname, ms.generalsearch, ms.advancedsearch, ms.description ";
         sql += "FROM metadatasearchablefields ms, metadataentrytype mt, metadataxpaths mx ";
         sql += "WHERE ms.entrytypeid = mt.id AND ms.xpathid = mx.id ";
         sql += "AND mx.xpath="    + lCursor.format(lXpath) + " AND mt.name = " + lCursor.format(lMetaDataEntryTypeName) + " ";
         if( lCursor.selectOne(sql))
         {
           lField = new MetadataSearchableField();
           lField.setAdvancedSearchable(lCursor.getBoolean("advancedsearch"));
           lField.setDescription(lCursor.getString("description"));
           lField.setEntityTypeDefID(lCursor.getLong("entitytypedefid"));
           lField.setEntityTypeID(lCursor.getLong("entitytypeid"));
           lField.setEntryTypeID(lCursor.getLong("entrytypeid"));
           lField.setEntryTypeName(lCursor.getString("name"));
           lField.setGeneralSearchable(lCursor.getBoolean("generalsearch"));
           lField.setIndexedColumnName(lCursor.getString("indexedcolumnname"));
           lField.setXPathID(lCursor.getLong("xpathid"));
           lField.setXpathName(lCursor.getString("xpath"));
           // The cache key is entry type name plus xpath, which is the same string as pName. A
           // later call with the same name then hits the cache.
           mSearchableFieldsCache.put(pConn.getTransaction(),lField.getEntryTypeName()+lField.getXpathName(), lField);
         }
       }
       catch(Exception e)
       {
         throw new LoggableException(e);
       }
       finally
       {
         if(lCursor != null) lCursor.cleanup();
       }
     }
     return lField;
   }

   /**
    * Reads all MetadataSearchableFIelds out of the database.
    * @param pConn  allows you to use a transaction
    */
   private void loadMetadataSearchableFields(DBconnection pConn)
   {
     DBcursorEx	cursor = null;
     IMetadataSearchableField	lField = null;

     try
     {
       // The cache is cleared before the query runs, so a failed load leaves it empty. The next
       // lookup then reloads it because isEmpty() is true.
       mSearchableFieldsCache.clear();
       cursor = pConn.getNewCursor("loadMetadataSearchableFields");
       String	sql = "SELECT mt.name, mx.xpath, ms.entitytypedefid, ms.entitytypeid, ms.xpathid, ms.entrytypeid, ms.indexedcolumnname, ms.generalsearch, ms.advancedsearch, ms.description ";
       sql += "FROM metadatasearchablefields ms, metadataentrytype mt, metadataxpaths mx ";
       sql += "WHERE ms.entrytypeid = mt.id AND ms.xpathid = mx.id ";
       boolean rc = cursor.doSelect(sql);
       while(rc && cursor.fetch())
       {
         lField = new MetadataSearchableField();

         lField.setAdvancedSearchable(cursor.getBoolean("advancedsearch"));
         lField.setDescription(cursor.getString("description"));
         lField.setEntityTypeDefID(cursor.getLong("entitytypedefid"));
         lField.setEntityTypeID(cursor.getLong("entitytypeid"));
         lField.setEntryTypeID(cursor.getLong("entrytypeid"));
         lField.setEntryTypeName(cursor.getString("name"));
         lField.setGeneralSearchable(cursor.getBoolean("generalsearch"));
         lField.setIndexedColumnName(cursor.getString("indexedcolumnname"));
         lField.setXPathID(cursor.getLong("xpathid"));
         lField.setXpathName(cursor.getString("xpath"));
         mSearchableFieldsCache.put(pConn.getTransaction(),lField.getEntryTypeName()+lField.getXpathName(), lField, false);
       }
     }
     catch(Exception e)
     {
       throw new LoggableException(e);
     }
     finally
     {
       if(cursor != null) cursor.cleanup();
     }
   }


  /**
   * Loads MetadataEntryType objects from the database, optionally
   * restricted by ID or name, and updates caches accordingly.
   */
  private List loadMetadataEntryTypes(DBconnection pConn, long pID, String pName)
  {
    DBcursorEx	 cursor = null;
    IMetadataEntryType	lDef = null;
    List lEntryTypeList = new ArrayList();
    try
    {
      cursor = pConn.getNewCursor("loadMetadataEntryTypes");
      String	sql = "select id, name, contenttype, escaping, isvalidated, indexed, indexingclass, indexingclassargs ";
      sql += " from metadataentrytype ";
      // An ID filter takes precedence over a name filter. With neither, every type is read. Each
      // row refreshes both caches under pConn's transaction, so pConn must be non-null.
      if(pID>0)
      {
        sql += " where id=" + cursor.format(pID);
      }
      else if(pName != null && pName.length()>0)
      {
        sql += " where name=" + cursor.format(pName);
      }
      boolean rc = cursor.doSelect(sql);
      while(rc && cursor.fetch())
      {
        lDef = new MetadataEntryType();
        lDef.setID(cursor.getLong("id"));
        lDef.setName(cursor.getString("name"));
        lDef.setContentType(cursor.getString("contenttype"));
        lDef.setEscaping(cursor.getString("escaping"));
        lDef.setValidated(cursor.getBoolean("isvalidated"));
        lDef.setIndexed(cursor.getBoolean("indexed"));
        lDef.setIndexingClassname(cursor.getString("indexingclass"));
        lDef.setIndexingClassArgs(cursor.getString("indexingclassargs"));

        lEntryTypeList.add(lDef);
        mEntryTypesByName.put(pConn.getTransaction(), lDef.getName(), lDef);
        mEntryTypesByID.put(pConn.getTransaction(), new Long(lDef.getID()), lDef);
      }
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
    return lEntryTypeList;
  }


  /**
   * Loads all MetadataEntryType objects from the database.
   * As a side effect, load all types and updates caches
   * accordingly.
   */
  protected void loadMetadataEntryTypes()
  {
    DBconnection      lConn = null;
    
    try
    {
      lConn = new DBconnection("MetadataFactory.loadMetadataEntryTypes");
      loadMetadataEntryTypes(lConn,0,"");
    }
    catch(Exception e)
    {
     throw new LoggableException(e);
    }
    finally
    {
      if(lConn != null) lConn.cleanup();
    }
  }


  /**
   * Deletes a MetadataEntryType.
   * @param pConn allows you to use a transaction
   * @param pID   MetadataEntryType identifier
   */
  public void deleteMetadataEntryType(DBconnection pConn, long pID)
  {
    DBcursorEx cursor = null;
    int rowsAffected = 0;

    try
    {
      if(pConn == null) throw new Exception("DBconnection is null.");
      // The old type is read before the delete so that its name is still known for evicting the
      // name cache.
      IMetadataEntryType oldMetadataEntryType = (IMetadataEntryType)mEntryTypesByID.get(pConn.getTransaction(), new Long(pID));

      //clean up references...
      String sql = "delete from metadatasearchablefields where entrytypeid=? and not exists (select id from metadataentry where entrytypeid=?)";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pID);
      cursor.setLong(2, pID);
      cursor.doSQL();
      cursor.cleanup();

      //then delete the entry type
      cursor = pConn.getNewCursor("saveEntryType");
      sql = "delete from metadataentrytype where id=" + cursor.format(pID)
        + " and not exists (select id from metadataentry where entrytypeid=" + cursor.format(pID) + ")";
      rowsAffected = cursor.doSQL(sql);
      // Zero rows means the type does not exist or is still used by an entry. In that case the
      // caches are left untouched.
      if(rowsAffected < 1) throw new Exception("No unused Metadata Entry Types found where id=" + pID + ".");
      cursor.cleanup();

      if(oldMetadataEntryType != null) mEntryTypesByName.remove(pConn.getTransaction(), oldMetadataEntryType.getName());
      mEntryTypesByID.remove(pConn.getTransaction(),new Long(pID));
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
  }

  /**
   * Saves an MDO representing a metadata entry type record in the
   * database.  If the type has a model ID of 0, it is inserted.
   * @param pConn               allows you to use a transaction
   * @param pMetadataEntryType  IMetadataEntryType MDO
   * @return Saved IMetadataEntryType.
   */
  public IMetadataEntryType saveMetadataEntryType(DBconnection pConn, IMetadataEntryType pMetadataEntryType)
  {
    DBcursorEx cursor = null;
    try
    {
      if(pConn == null) throw new Exception("DBconnection is null.");
      cursor = pConn.getNewCursor("saveMetadataEntryType");

      if(pMetadataEntryType.getID() == 0)
      {
        // A type with ID 0 is inserted under a freshly generated ID and put into both caches.
        pMetadataEntryType.setID(pConn.getNextID("METADATAENTRYTYPE"));
        String sql = "insert into metadataentrytype ";
        sql += "(id, name, contenttype, escaping, isvalidated, indexed, indexingclass, indexingclassargs) values (";
        sql += cursor.format(pMetadataEntryType.getID()) + ",";
        sql += cursor.format(pMetadataEntryType.getName()) + ",";
        sql += cursor.format(pMetadataEntryType.getContentType()) + ",";
        sql += cursor.format(pMetadataEntryType.getEscaping()) + ",";
        sql += cursor.format(pMetadataEntryType.isValidated()) + ",";
        sql += cursor.format(pMetadataEntryType.isIndexed()) + ",";
        sql += cursor.format(pMetadataEntryType.getIndexingClassname()) + ",";
        sql += cursor.format(pMetadataEntryType.getIndexingClassArgs());
        sql += ")";
        cursor.doSQL(sql);
        mEntryTypesByName.put(pConn.getTransaction(), pMetadataEntryType.getName(), pMetadataEntryType);
        mEntryTypesByID.put(pConn.getTransaction(), new Long(pMetadataEntryType.getID()),pMetadataEntryType);
      }
      else
      {
        IMetadataEntryType oldMetadataEntryType = (IMetadataEntryType)mEntryTypesByID.get(pConn.getTransaction(), new Long(pMetadataEntryType.getID()));
        String sql = "update metadataentrytype set ";
        sql += "name=" + cursor.format(pMetadataEntryType.getName()) + ", ";
        sql += "contenttype=" + cursor.format(pMetadataEntryType.getContentType()) + ", ";
        sql += "escaping=" + cursor.format(pMetadataEntryType.getEscaping()) + ", ";
        sql += "isvalidated=" + cursor.format(pMetadataEntryType.isValidated()) + ", ";
        sql += "indexed=" + cursor.format(pMetadataEntryType.isIndexed()) + ", ";
        sql += "indexingclass=" + cursor.format(pMetadataEntryType.getIndexingClassname()) + ", ";
        sql += "indexingclassargs=" + cursor.format(pMetadataEntryType.getIndexingClassArgs()) + " ";
        sql += "where id=" + cursor.format(pMetadataEntryType.getID());
        int rowsAffected = cursor.doSQL(sql);
        if(rowsAffected < 1) throw new Exception("No user updatable Metadata Entry Types found where id=" + pMetadataEntryType.getID() + ".");
        // The old name key is removed first, so a renamed type is no longer reachable under its
        // previous name.
        if(oldMetadataEntryType != null) mEntryTypesByName.remove(pConn.getTransaction(), oldMetadataEntryType.getName());
        mEntryTypesByName.put(pConn.getTransaction(), pMetadataEntryType.getName(), pMetadataEntryType);
        mEntryTypesByID.put(pConn.getTransaction(),new Long(pMetadataEntryType.getID()), pMetadataEntryType);
      }
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
    return pMetadataEntryType;
  }

  /**
   * Finds IMetadataEntryType that match the provided search criteria.
   * @param pConn allows you to use a transaction
   * @param pName name of the entry that is like certain string
   */
  public IMetadataEntryType[] findMetadataEntryType(DBconnection pConn, String pName)
  {
    DBcursorEx cursor = null;
    List entries = new ArrayList();
    try
    {
      if(pConn == null) throw new Exception("DBconnection is null.");
      cursor = pConn.getNewCursor("findMetadataEntryType");
      String sql = "select id ";
      sql += "from metadataentrytype ";
      sql += "where name like ";
      // The name is matched as a substring.
      sql += cursor.format("%"+pName+"%");
      boolean rc = cursor.doSelect(sql);
      while(rc && cursor.fetch())
      {
        IMetadataEntryType entry;
        long id = cursor.getLong("id");
        entry = getMetadataEntryType(pConn, id);
        entries.add(entry);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
    return (IMetadataEntryType[])entries.toArray(new IMetadataEntryType[0]);
  }

  /**
   * Returns the IDs of all metadata entries that aren't associated with an entity.
   */
  public long[] getAllDisassociatedMetadataEntryIDs(DBconnection pConn)
  {
    DBconnection conn = null;
    DBcursorEx cursor = null;
    List lRet = new ArrayList();
    try
    {
      // The query runs on a connection of its own that is opened and closed here. It matches
      // entries whose entity ID is NULL or 0.
      conn = new DBconnection("MetadataFactory.getAllMetadataEntryIDs");
      cursor = conn.getNewCursor("getAllMetadataEntryIDs");
      String	sql = "select id from metadataentry where entityid is null or entityid=0";
      boolean rc = cursor.doSelect(sql);
      while(rc && cursor.fetch())
      {
        lRet.add(new Long(cursor.getLong(1)));
      }
      long[] lRetArr = new long[0];
      if(lRet.size() > 0)
      {
        lRetArr = new long[lRet.size()];
        for(int i=0; i<lRetArr.length;i++)
        {
          lRetArr[i] = ((Long)lRet.get(i)).longValue();
        }
      }
      return lRetArr;
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
      if(conn != null) conn.cleanup();
    }
  }

  /**
   * Returns an array of longs of all metadata entry ID's.  Note that this is a potentially
   * heavy call, as it collects ALL metadata entry ID's from the database.
   */
  public long[] getAllMetadataEntryIDs(DBconnection pConn)
  {
    DBconnection conn = null;
    DBcursorEx cursor = null;
    List lRet = new ArrayList();
    try
    {
      conn = new DBconnection("MetadataFactory.getAllMetadataEntryIDs");
      cursor = conn.getNewCursor("getAllMetadataEntryIDs"); 
      String	sql = "select id from metadataentry ";
      boolean rc = cursor.doSelect(sql);
      while(rc && cursor.fetch())
      {
        lRet.add(new Long(cursor.getLong(1)));
      }
      long[] lRetArr = new long[0];
      if(lRet.size() > 0)
      {
        lRetArr = new long[lRet.size()];
        for(int i=0; i<lRetArr.length;i++)
        {
          lRetArr[i] = ((Long)lRet.get(i)).longValue();
        }
      }
      return lRetArr;
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
      if(conn != null) conn.cleanup();
    }
  }

  /**
   * Creates new entries in the metadata index for the given MetadataEntry,
   * using the indexer supplied by the IndexerFactory for that entry.
   * @param  pConn  allows you to use a transaction
   * @param  pEntry entry to index
   */
  public void indexMetadata(DBconnection pConn, IMetadataEntry pEntry)
  {
    // The indexer is chosen per entry by IndexerFactory.
    IMetadataIndexer lIndexer = IndexerFactory.getInstance().getIndexer(pEntry);
    lIndexer.index(pConn, pEntry);
  }

  /**
   * Call this method to re-index all metadata for the given entity.
   * @param pConn    allows you to use a transaction
   * @param pEntity entity of interest
   */
  public void indexMetadata(DBconnection pConn, IMetadataEntity pEntity)
  {
    DBcursorEx cursor = null;

    try
    {
      cursor = pConn.getNewCursor("indexMetadata");
      // All index rows of the entity are deleted first. Entries no longer listed on the entity
      // therefore lose their index rows, and the listed ones are indexed again below.
      String sql = "delete from METADATAINDEX where ENTITYID=? and ENTITYTYPEDEFID=?";
      cursor.setSqlstmt(sql);
      cursor.setLong(1,pEntity.getID());
      cursor.setLong(2,EntityTypeDefFactory.getInstance().getEntityTypeDefID(pEntity.getEntityType()));
      cursor.doSQL();
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }

    IMetadataEntry[] lEntries = pEntity.getEntries();
    for(int i=0; i<lEntries.length;i++)
    {
      indexMetadata(pConn, lEntries[i]);
    }
  }

  /**
   * Saves the given index entry; entries without an ID are inserted.
   */
  public void saveIndexEntry(
    IMetadataIndexTable pMetadataIndex,
    IMetadataSearchableFieldsTable pMetadataSearchableField,
    IMetadataIndexEntry pIndexEntry,
    boolean pSaveSearchable,
    boolean forceSearchableField)
  {
    try
    {
      // An ID of 0 marks a new index row.
      if(pIndexEntry.getID() == 0)
      {
        saveNewIndexEntry(pMetadataIndex,pMetadataSearchableField,pIndexEntry,pSaveSearchable,forceSearchableField);
      }
      else
      {
        saveExistingIndexEntry(pMetadataIndex,pIndexEntry);
      }
    }
    catch(LoggableException le)
    {
      throw le;
    }
    catch(Exception e)
    {
      sLog.error("ERROR saving MetadataIndexEntry",e);
      throw new LoggableException(e);
    }
  }

  private void saveExistingIndexEntry( IMetadataIndexTable pMetadataIndex,IMetadataIndexEntry pIndexEntry)
  {
    throw new RuntimeException("saveExistingIndexEntry not implemented!");
  }

  private void saveNewIndexEntry(
    IMetadataIndexTable pMetadataIndex,
    IMetadataSearchableFieldsTable pMetadataSearchableFieldTable,
    IMetadataIndexEntry pIndexEntry,
    boolean pSaveSearchable,
    boolean forceSearchableField)
  {
    // An index entry must reference its metadata entry, because the row stores that entry's ID.
    if(pIndexEntry.getEntry() == null)
    {
      throw new LoggableException("No MetadataEntry specified in MetadataIndexEntry");
    }
    try
    {
      long lNewID = pMetadataIndex.getNextID();
      // Each of these three lookups may insert a new METADATAXPATHS row through getPathID's
      // separate connection, not through the index table's connection.
      long lXPathID = getPathID(pMetadataIndex.getConnection(),pIndexEntry.getPath());
      long lXPathAbsoluteID = getPathID(pMetadataIndex.getConnection(),pIndexEntry.getXPathAbsolute());
      long lXPathParentAbsoluteID = getPathID(pMetadataIndex.getConnection(),pIndexEntry.getXPathParentAbsolute());

      pIndexEntry.setID(lNewID);
      pIndexEntry.setPathID(lXPathID);
      pIndexEntry.setXPathAbsoluteID(lXPathAbsoluteID);
      pIndexEntry.setXPathParentAbsoluteID(lXPathParentAbsoluteID);
      // A parent ID of 0 means the entry belongs to no group. The entry is then made its own group
      // root by using its own new ID as parent.
      if(pIndexEntry.getParentID() == 0)//i.e., if the child hasn't been assigned to a group
      {
        pIndexEntry.setParentID(lNewID);
      }

      //Set index value:
      //1. String:  If pIndexEntry has a strval defined, use that, but truncate to MAX characters.
      //2. Date: if date not null, then format as a string, otherwise null.
      //3. Number: if number not null, then format as string, otherwise null
      String lIndexStringValue = null;
      Date lIndexEntryDateValue = pIndexEntry.getDateValue();
      if(lIndexEntryDateValue != null)
      {
        java.sql.Date lDate = new java.sql.Date(lIndexEntryDateValue.getTime());
        lIndexStringValue = Formatter.formatXMLSchemaDate(lDate);
      }
      Number lIndexNumberValue = pIndexEntry.getNumericValue();
      if(lIndexNumberValue != null)
      {
        lIndexStringValue = lIndexNumberValue + "";
      }
      //Value from Xml or from import will override dates and numbers.
      String lDeclaredIndexStringValue = pIndexEntry.getStringValue();
      // Value precedence is date, then number, then declared string, each later one replacing the
      // earlier. For example, an entry with a date, the number 12.5 and no string stores "12.5".
      // Only the declared string is truncated.
      if(lDeclaredIndexStringValue != null)
      {
        lIndexStringValue = lDeclaredIndexStringValue;
        if(lIndexStringValue.length()>MetadataFactory.MAX_STRVAL_LENGTH)
        {
          // Worked number: a 500-character declared string is cut with substring(0, 450), so
          // MAX_STRVAL_LENGTH characters are stored.
          lIndexStringValue = lIndexStringValue.substring(0, MetadataFactory.MAX_STRVAL_LENGTH);
        }
      }
      long lEntityTypeDefID = pIndexEntry.getEntityTypeDef() == null ?
        0 : pIndexEntry.getEntityTypeDef().getID();
      // The raw date and number go into their own columns next to the derived string value, so the
      // string column is the only one that changes with the precedence above.
      pMetadataIndex.setRow(
        lNewID,
        pIndexEntry.getEntry().getID(),
        lEntityTypeDefID,
        pIndexEntry.getEntityTypeID(),
        pIndexEntry.getEntityID(),
        lXPathID,
        lXPathAbsoluteID,
        lXPathParentAbsoluteID,
        pIndexEntry.getParentID(),
        pIndexEntry.getDateValue(),
        pIndexEntry.getNumericValue(),
        lIndexStringValue);
      saveMetadataSearchableField(pMetadataSearchableFieldTable, pIndexEntry, pSaveSearchable, forceSearchableField);
      pIndexEntry.setID(lNewID);
    }
    catch(LoggableException le)
    {
      // On failure the ID goes back to 0, so a retry through saveIndexEntry takes the insert path
      // again.
      pIndexEntry.setID(0L);
      throw le;
    }
    catch(Exception e)
    {
      pIndexEntry.setID(0L);
      sLog.error("ERROR saving MetadataEntry",e);
      e.printStackTrace();
      throw new LoggableException(e);
    }
  }

  private void setIndexIDCache( DBconnection pConn)
  {
    // The map is replaced by a fresh one filled from the whole table each time this runs.
    mIndexIDCache = new HashMap();
    DBcursorEx cursor = null;
    try
    {
      String sql = "select id,xpath ";
      sql += " from " + TABLE_NAME_METADATAXPATHS;
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      boolean rc = cursor.doSelect();

      while(rc && cursor.fetch())
      {
        long lID = cursor.getLong(1);
        String lXpath = cursor.getString(2);
        mIndexIDCache.put(lXpath,new Long(lID));
      }
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
    }
  }

  protected void saveMetadataSearchableField(
    IMetadataSearchableFieldsTable pMetadataSearchableFieldsTable,
    IMetadataIndexEntry pIndexEntry,
    boolean pSaveSearchable,
    boolean pForce)throws Exception
  {
    long lEntityTypeDefID = pIndexEntry.getEntityTypeDef() == null ?
      0 : pIndexEntry.getEntityTypeDef().getID();
    //save to metadatasearchablefields if it has been toggled as either general and/or advanced
    if((pForce) || (pSaveSearchable && (pIndexEntry.isGeneralSearchable() || pIndexEntry.isAdvancedSearchable())))
    {
      try
      {
        if(pForce)
        {
          // A forced entry with both flags off is the only case that removes a searchable field,
          // from the table and from the cache.
          if( !pIndexEntry.isGeneralSearchable() && !pIndexEntry.isAdvancedSearchable())
          {
            //this is the only time a delete is completed, when we need to cascade the delete
            pMetadataSearchableFieldsTable.deleteRow(
              lEntityTypeDefID,
              pIndexEntry.getEntityTypeID(),
              pIndexEntry.getPathID(),
              pIndexEntry.getEntry()._getEntryType().getID());
            mSearchableFieldsCache.remove(pMetadataSearchableFieldsTable.getConnection() == null ? null : pMetadataSearchableFieldsTable.getConnection().getTransaction(),pIndexEntry.getEntry()._getEntryType().getName()+pIndexEntry.getPath());
          }
          else
          {
            pMetadataSearchableFieldsTable.updateRow(
              pIndexEntry.isGeneralSearchable(),
              pIndexEntry.isAdvancedSearchable(),
              pIndexEntry.getIndexedColumnName(),
              lEntityTypeDefID,
              pIndexEntry.getEntityTypeID(),
              pIndexEntry.getPathID(),
              pIndexEntry.getEntry()._getEntryType().getID());                
            
            IMetadataSearchableField lField = new MetadataSearchableField();
            lField.setAdvancedSearchable(pIndexEntry.isAdvancedSearchable());
            lField.setGeneralSearchable(pIndexEntry.isGeneralSearchable());
            lField.setDescription("");
            lField.setEntityTypeDefID(lEntityTypeDefID);
            lField.setEntityTypeID(pIndexEntry.getEntityTypeID());
            lField.setEntryTypeID(pIndexEntry.getEntry()._getEntryType().getID());
            lField.setEntryTypeName(pIndexEntry.getEntry()._getEntryType().getName());
            lField.setIndexedColumnName(pIndexEntry.getIndexedColumnName());
            lField.setXPathID(pIndexEntry.getPathID());
            lField.setXpathName(pIndexEntry.getPath());
            // The cache key is entry type name plus path, matching the key used by
            // loadMetadataSearchableFields. The old value is removed before the new one is put.
            mSearchableFieldsCache.remove(pMetadataSearchableFieldsTable.getConnection() == null ? null : pMetadataSearchableFieldsTable.getConnection().getTransaction(),pIndexEntry.getEntry()._getEntryType().getName()+pIndexEntry.getPath());
            mSearchableFieldsCache.put(pMetadataSearchableFieldsTable.getConnection() == null ? null : pMetadataSearchableFieldsTable.getConnection().getTransaction(),pIndexEntry.getEntry()._getEntryType().getName()+pIndexEntry.getPath(),lField);            
          }
        }
        else
        {
          pMetadataSearchableFieldsTable.insertRow(
            lEntityTypeDefID,
            pIndexEntry.getEntityTypeID(),
            pIndexEntry.getPathID(),
            pIndexEntry.getEntry()._getEntryType().getID(),
            pIndexEntry.getIndexedColumnName(),
            pIndexEntry.isGeneralSearchable(),
            pIndexEntry.isAdvancedSearchable(),
            "");

          IMetadataSearchableField lField = new MetadataSearchableField();
          lField.setAdvancedSearchable(pIndexEntry.isAdvancedSearchable());
          lField.setGeneralSearchable(pIndexEntry.isGeneralSearchable());
          lField.setDescription("");
          lField.setEntityTypeDefID(lEntityTypeDefID);
          lField.setEntityTypeID(pIndexEntry.getEntityTypeID());
          lField.setEntryTypeID(pIndexEntry.getEntry()._getEntryType().getID());
          lField.setEntryTypeName(pIndexEntry.getEntry()._getEntryType().getName());
          lField.setIndexedColumnName(pIndexEntry.getIndexedColumnName());
          lField.setXPathID(pIndexEntry.getPathID());
          lField.setXpathName(pIndexEntry.getPath());
          mSearchableFieldsCache.put(pMetadataSearchableFieldsTable.getConnection() == null ? null : pMetadataSearchableFieldsTable.getConnection().getTransaction(),pIndexEntry.getEntry()._getEntryType().getName()+pIndexEntry.getPath(),lField);
        }
      }
      catch(SQLException sqle)
      {
        throw sqle;
      }
    }
  }

  /**
   * Returns the index ID corresponding to the given XPATH string alias.
   * If matching entry not found, new one is created.
   * @param  pConn  connection used to load the XPath ID cache
   * @param  pPath  alternative representation of XPATH definition
   * @return matching ID
   */
  public long getPathID(DBconnection pConn, String pPath)
  {
    DBconnection	lConn = null;
    DBcursorEx	cursor = null;
    DBcursorEx  cursorwrite = null;
    long    lRet = 0L;
    
    synchronized(this)
    {
      if( mIndexIDCache == null)
      {
        setIndexIDCache( pConn);
      }
    }
    
    // Lookups go to the in-memory map first. It is filled once from the whole METADATAXPATHS table
    // on first use, with pConn.
    Long lID;
    synchronized(this)
    {
      lID = (Long)mIndexIDCache.get(pPath);
    }
    
    if( lID != null)
    {
      return lID.longValue();
    }
    try
    {

      // The database lookup and insert use a connection of their own, not pConn, and that
      // connection is closed in finally.
      lConn = new DBconnection(getClass().getName() + "::getPathID()");
      String	sql = "select id ";
      sql += " from " + TABLE_NAME_METADATAXPATHS + " ";
      // The path is compared with "=", not bound as a LIKE pattern.
      sql += " where xpath = ? ";
      cursor = lConn.getNativeConnection().prepareCursor(sql);
      cursor.setString(1, pPath);
      boolean rc = cursor.doSelect();
      while(rc && cursor.fetch())
      {
        lRet = cursor.getLong(1);
      }
      if(lRet != 0)
      {
        return lRet;
      }

      //New definition, add to index.
      lRet = lConn.getNextID(TABLE_NAME_METADATAXPATHS);
      try
      {
        sql = "insert into " + TABLE_NAME_METADATAXPATHS +
          " (ID, XPATH) values (?, ?)";
          cursorwrite = lConn.getNativeConnection().prepareCursor(sql);
        cursorwrite.setLong(1, lRet);
        cursorwrite.setString(2, pPath);
        cursorwrite.doSQL();
      }
      catch(SQLException ex)
      {
        sql = "select id ";
        sql += " from " + TABLE_NAME_METADATAXPATHS + " ";
        sql += " where xpath = ? ";
        cursor.cleanup();
        cursor = lConn.getNativeConnection().prepareCursor(sql);
        cursor.setString(1, pPath);
        lRet = 0L;
        rc = cursor.doSelect();
        while(rc && cursor.fetch())
        {
          lRet = cursor.getLong(1);
        }
        if(lRet != 0)
        {
          return lRet;
        }
        throw new LoggableException(ex);
      }
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null) cursor.cleanup();
      if(cursorwrite != null) cursorwrite.cleanup();
      if(lConn != null) lConn.cleanup();
    }
    // Reached only after a successful insert, so 0 here only comes from getNextID.
    if(lRet == 0)
    {
      throw new LoggableException("Unable to create ID for XPATH alias ["
      + pPath + "]");
    }
    // Only the insert path adds to the map. IDs returned early from the database lookups are
    // fetched from the database again on the next call.
    synchronized(this)
    {
      mIndexIDCache.put(pPath,new Long(lRet));
    }
    return lRet;
  }

  /**
   * Returns the specified xpath for the given ID.
   * @param  pConn    allows you to use a transaction
   * @param  pID      xpath id to look up in METADATAXPATHS
   * @return xpath for the given ID
   */
  public String getPath(DBconnection pConn, long pID)
  {
    DBcursorEx	cursor = null;
    String lRet = null;
    try
    {
      String	sql = "select xpath ";
      sql += " from " + TABLE_NAME_METADATAXPATHS + " ";
      sql += " where id=?";
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, pID);
      boolean rc = cursor.doSelect();
      while(rc && cursor.fetch())
      {
        lRet = cursor.getString(1);
      }
    }
    catch(Exception e)
    {
      throw new LoggableException(e);
    }
    finally
    {
      if(cursor != null)
      {
        cursor.cleanup();
      }
    }
    // Null when no xpath has the given ID.
    return lRet;
  }

}
