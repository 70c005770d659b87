package com.renrevik.cmee.entity.relationship;

import com.renrevik.cmee.entity.asset.Asset;

/**
 * The <code>NotificationAsset</code> class is a data structure used in conjunction
 * with <code>RelationshipType</code> to build an instance of a relationship type.
 * Two instance fields define the <code>Asset</code> and the value of the notification.
 * Basic "getters" and "setters" provide access to the object.
 *
 * @see com.renrevik.cmee.entity.asset.Asset
 * @see RelationshipType
 */
class NotificationAsset {

  /**
   * equals is not overridden, so two instances match only when they are the same object.
   * RelationshipDisplay.remove therefore matches by identity.
   */
  private boolean notify;
  private Asset asset;


  /**
   * Constructs the object with a given value of the field <code>asset</code> and
   * <code>notify</code>.
   *
   * @param asset   the initialization value of the <code>asset</code> field
   * @param notify  the initialization value of the <code>notify</code> field
   */
  public NotificationAsset( Asset asset, boolean notify ) {
    // asset is stored without a null check, but RelationshipDisplay.appendElement dereferences it.
    this.asset = asset;
    this.notify = notify;
  }


  /**
   * Sets the flag that indicates whether the <i>to</i> or <i>from</i> users
   * should be notified when one of the links in this relationship fires.
   *
   * @param b <code>true</code> for enabling the notification
   *          <code>false</code> for disabling the notification
   */
  public void setNotify( boolean b ) {
    notify = b;
  }


  /**
   * Determines whether the <i>to</i> or <i>from</i> is notified when a
   * relationship link fires.
   *
   * @return <code>true</code> if the notification is enabled, otherwise <code>false</code>
   */
  public boolean isNotify() {
    return notify;
  }


  /**
   * Sets the asset.
   *
   * @param a  the asset to be set.
   */
  public void setAsset( Asset a ) {
    asset = a;
  }


  /**
   * Returns the <code>Asset</code>.
   *
   * @return  the <code>Asset</code> set into this instance
   */
  public Asset getAsset() {
    return asset;
  }
}
