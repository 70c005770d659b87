package com.renrevik.geneva.cache.base;

public class CacheEventImpl implements ICacheEvent {

  protected ICache mCache = null;
  protected String mDesc = null;
  protected Object mKey = null;
  protected Object mElement = null;
  protected int mType = 1;


  /**
   * Stores the given references unchanged. Key and element may be null when an event has none.
   */
  public CacheEventImpl(ICache pCache, int pType, String pDesc, Object pKey, Object pElm) {
    mCache = pCache;
    mDesc = pDesc;
    mKey = pKey;
    mElement = pElm;
    // The field default of 1 is always replaced by pType.
    mType = pType;
  }

  /**
   * Returns the cache this event belongs to.
   *
   * @return
   */
  public ICache getCache() {
    return mCache;
  }

  /**
   * Returns key for this event.
   *
   * @return
   */
  public Object getKey() {
    return mKey;
  }

  /**
   * Returns element (if any) associated with this event.
   *
   * @return
   */
  public Object getElement() {
    return mElement;
  }

  /**
   * Returns description of this event.
   *
   * @return
   */
  public String getDescription() {
    return mDesc;
  }

  /**
   * Returns the type of event this is.
   *
   * @return
   */
  public int getType() {
    return mType;
  }

}
