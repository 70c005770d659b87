package com.renrevik.geneva.cache.base;

public class CacheElement {

  protected Object mElement = null;

  protected boolean mValid = true;

  /**
   * Set once at construction; getAge measures from here, and setValid does not reset it.
   */
  protected long createdTime = System.currentTimeMillis();

  /**
   * Default constructor.
   *
   * @param pObj
   */
  public CacheElement(Object pObj) {
    mElement = pObj;
  }

  /**
   * Mutator for validity .
   *
   * @param pValid
   */
  public void setValid(boolean pValid) {
    mValid = pValid;
  }

  /**
   * Answers whether or not this element is valid.  The default is true unless it is set otherwise.
   *
   * @return
   */
  public boolean isValid() {
    return mValid;
  }

  /**
   * Accessor for object contained in element.
   *
   * @return
   */
  public Object getElement() {
    return mElement;
  }

  /**
   * Returns the time that this element was created in milliseconds.
   */
  public long getCreatedTime() {
    return createdTime;
  }

  /**
   * Returns the age of this element.
   * @return The time (in milliseconds) since this element was created.
   */
  public long getAge() {
    // Wall-clock milliseconds since construction.
    return System.currentTimeMillis() - createdTime;
  }

}
