/*
 * Gives IAssetTypeFactory a concrete, field-free class: it holds no state, opens no connection and
 * keeps no cache. No call can yield an AssetType, id, list or Results. The class is not declared
 * abstract, so it can be created directly. A subclass gets working behaviour only for the methods
 * it overrides, and the unchecked NotImplementedException for the rest.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.db.DBconnection;
import com.renrevik.util.Results;
import com.mockobjects.util.NotImplementedException;

import java.util.List;

/**
 * Stub implementation of IAssetTypeFactory; every method throws NotImplementedException.
 * <p>
 * IMPORTANT! if you add a new method to IAssetTypeFactory, you must also add it here
 */
public class AbstractAssetTypeFactory implements IAssetTypeFactory
{

  /**
   * xmltype is never examined, and no spec string is returned.
   */
  public String getAssetTypeSpec(DBconnection pConn, long assettypeid,
                                 String xmltype)
  {
    throw new NotImplementedException();
  }

  public AssetType get(long id)
  {
    throw new NotImplementedException();
  }

  public AssetType get(DBconnection conn, long id)
  {
    throw new NotImplementedException();
  }

  /**
   * Every save overload throws before producing the long id, whether it takes an AssetType or
   * separate fields with archetypeid.
   */
  public long save(AssetType assetType) throws Exception
  {
    throw new NotImplementedException();
  }

  public long save(DBconnection pConn, AssetType pAssetType) throws Exception
  {
    throw new NotImplementedException();
  }

  public long save(long id, String name, String icon, int activeStatus,
                   String editorxml, String viewerxml, String schema,
                   DBconnection connection, long[] archetypeid) throws Exception
  {
    throw new NotImplementedException();
  }

  public long save(long id, String name, String icon, int activeStatus,
                   String editorxml, String viewerxml, String schema,
                   long[] archetypeid) throws Exception
  {
    throw new NotImplementedException();
  }

  /**
   * Declares Exception, but what it throws is the unchecked NotImplementedException.
   */
  public boolean delete(DBconnection connection, long id) throws Exception
  {
    throw new NotImplementedException();
  }

  public AssetType loadAssetType(DBconnection conn, long id)
  {
    throw new NotImplementedException();
  }

  public List getAllIDs(DBconnection pConn)
  {
    throw new NotImplementedException();
  }

  public List getAll(DBconnection conn)
  {
    throw new NotImplementedException();
  }

  public List find(DBconnection conn, String name)
  {
    throw new NotImplementedException();
  }

  public AssetType findExactMatch(DBconnection conn, String name)
  {
    throw new NotImplementedException();
  }

  public List find(String name)
  {
    throw new NotImplementedException();
  }

  public AssetType findExactMatch(String name)
  {
    throw new NotImplementedException();
  }

  public List getActive(DBconnection pConn)
  {
    throw new NotImplementedException();
  }

  public List getActiveOrCurrent(DBconnection pConn, long currentId)
  {
    throw new NotImplementedException();
  }

  /**
   * Cache removal and clearing throw as well, so this factory cannot be reset without an override.
   */
  public void removeFromCache(DBconnection pConn, Object key)
  {
    throw new NotImplementedException();
  }

  public void clearCache()
  {
    throw new NotImplementedException();
  }

  /**
   * The existence checks with excludeID and DBconnection throw too, rather than answering false.
   */
  public boolean assetTypeExists(String name)
  {
    throw new NotImplementedException();
  }

  public boolean assetTypeExists(String name, long excludeID)
  {
    throw new NotImplementedException();
  }

  public boolean assetTypeExists(DBconnection pConn, String name)
  {
    throw new NotImplementedException();
  }

  public boolean assetTypeExists(DBconnection pConn, String name, long excludeID)
  {
    throw new NotImplementedException();
  }

  /**
   * pStrict has no effect.
   */
  public Results validate(Object pObjectToValidate, boolean pStrict)
  {
    throw new NotImplementedException();
  }

  public Results validate(DBconnection pConn, Object pObjectToValidate,
                          boolean pStrict)
  {
    throw new NotImplementedException();
  }

  /**
   * templateID in the other create form makes no difference.
   */
  public AssetType create(DBconnection pConn, String name) throws Exception
  {
    throw new NotImplementedException();
  }

  public AssetType create(DBconnection pConn, String name,
                          long templateID) throws Exception
  {
    throw new NotImplementedException();
  }
}
