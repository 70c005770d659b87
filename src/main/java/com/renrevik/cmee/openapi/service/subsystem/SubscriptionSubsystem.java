/*
 * Manages a user's subscriptions to assets, where a subscription is stored as event handlers that
 * link an asset (the thrower) to a user (the receiver). Create and delete both authenticate the
 * token, open a connection and begin a transaction, then process each asset ID and commit once at
 * the end. If an error is thrown partway through, commit is never reached. Read calls query those
 * handler records and filter them by view rights. Collaborators come from overridable accessors,
 * which lets a subclass substitute them.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandlerFactory;
import com.renrevik.cmee.event.EventHandlerID;
import com.renrevik.cmee.event.EventReceiverID;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.asset.RelatedAssetRegisterEvent;
import com.renrevik.cmee.event.handler.AssetRegisterEmailUserHandler;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.IAssetFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionSubsystem extends SubsystemBase 
{
  /**
   * Lazily created shared instance, handed out by getInstance.
   */
  protected static SubscriptionSubsystem mInstance = null;

  protected static Category
    sLog = Category.getInstance(
      SubscriptionSubsystem.class);

  /**
   * The method is synchronized so that two threads calling it at the same time cannot each see
   * null and build separate instances.
   */
  public static synchronized SubscriptionSubsystem getInstance()
  {
    if (mInstance == null) {
      mInstance = new SubscriptionSubsystem();
    }
    return mInstance;
  }

  /**
   * With pFailOnAnyError false, assets whose type lacks the SUBSCRIBE action, or that the user
   * cannot view, are skipped silently and the rest are still subscribed. With it true, the first
   * such asset throws and commit is never reached.
   */
  public void subscriptionCreate(AuthTokenBean pAuthToken,
                          long[] pAssetIDs, boolean pFailOnAnyError)
                          throws OpenAPIException
  {
    validateAuthToken(pAuthToken);

    long
      lUserID = pAuthToken._getUserID();

    // A null ID array is accepted after authentication and does nothing, with no connection
    // opened.
    if (pAssetIDs == null) return;
    DBconnection
      lConn = null;

    AssetChecker
      lAssetChecker = getAssetChecker();
    IAssetFactory
      lAssetFactory = getAssetFactory();

    try {
      lConn = getConnection(pAuthToken);
      beginTransaction(lConn);

      for (int i = 0; i < pAssetIDs.length; i++) {
        Asset
          lAsset = lAssetFactory.get(lConn, pAssetIDs[i]);
        // Type support is checked before view rights, so an unsupported type reports the archetype
        // error even when the user also lacks view rights.
        if (lAsset._getType(lConn).hasArcheTypeAction("SUBSCRIBE") == false) {
                                                    // asset type doesn't support subscribing
          if (pFailOnAnyError == true) {
            throw new OpenAPIException(OAPIMessages.ERR_SUBSCRIPTION_ARCHETYPE_MISSING_SUBSCRIBE,
                          "ERROR",
                          new Object[]{ lAsset.getLongName(), lAsset.getTypeName(lConn)},
                          null);
          }
        } else if (lAssetChecker.canView(lConn, lUserID, pAssetIDs[i]) == false) {
                                                    // can they view it?
          if (pFailOnAnyError == true) {
            // The user is loaded only to put their name into the error message.
            CMEESecUser lUser = CMEESecUserFactory.getInstance().load(lConn, lUserID);
            throw new OpenAPIException(OAPIMessages.ERR_SUBSCRIPTION_USER_MISSING_VIEW_PRIVILEGE,
                          "ERROR",
                          new Object[]{ lAsset.getLongName(),
                                        lAsset.getTypeName(lConn),
                                        lUser.getUserName()},
                          null);
          }
        } else {
          // subscribe to the ASSET
          subscribeUserToAsset(lConn, lUserID, lAsset);
        } 
      }
      commit(lConn);
    } catch(OpenAPIException oapie) {
      // OpenAPIException is rethrown unchanged so its specific message survives. Every other
      // exception is wrapped as a generic subscription error.
      throw oapie;
    } catch(Exception t) {
      throw new OpenAPIException(OAPIMessages.ERR_SUBSCRIPTION_UNKNOWN_ERROR, t);
    } finally {
      // Runs on success and failure alike; whether the connection is actually released depends on
      // cleanupConnection's REX-transaction check.
      cleanupConnection(lConn);
    }
  }
  
  /**
   * Asks the event factory which handler templates link an Asset thrower to a user receiver. It
   * stamps each template with this asset and user, then adds only those not already present. This
   * makes a repeated subscribe idempotent rather than creating duplicates.
   */
  private void subscribeUserToAsset(DBconnection pConn, long pUserID, Asset pAsset) throws Exception
  {
	// create notifications for the event
	EventHandlerFactory lEvtFact = getEventHandlerFactory();
	String userClassString = CMEESecUser.class.getName();
	String assetClassString = Asset.class.getName();
	EventHandlerID[] assetHandlerIDs = lEvtFact.getAvailableEventHandlerIDs(
		pConn,
		assetClassString,
		userClassString);
	for (int i = 0; i < assetHandlerIDs.length; i++) {
	  // The IDs are written into the returned template objects themselves, and those same objects
	  // are passed on to hasEventHandler and addEventHandler.
	  assetHandlerIDs[i].getThrower().setID(pAsset.getID());
	  assetHandlerIDs[i].getReceiver().setID(pUserID);
	  // Event and handler classes are stored by name, so Class.forName resolves them. A
	  // ClassNotFoundException propagates and the caller wraps it as an unknown subscription
	  // error.
	  boolean already =
		lEvtFact.hasEventHandler(
		  pConn,
		  Class.forName(assetHandlerIDs[i].getEvent()),
		  assetHandlerIDs[i].getThrower(),
		  assetHandlerIDs[i].getReceiver(),
		  Class.forName(assetHandlerIDs[i].getEventHandler()));
	  if (already == false) {
		lEvtFact.addEventHandler(
		  pConn,
		  Class.forName(assetHandlerIDs[i].getEvent()),
		  assetHandlerIDs[i].getThrower(),
		  assetHandlerIDs[i].getReceiver(),
		  Class.forName(assetHandlerIDs[i].getEventHandler()));
	  }
	}
	// remove the asset from the cache
	try {
	  // Drops the cached copy of the asset after its handlers change, so the next lookup loads it
	  // again.
	  getAssetFactory().removeFromCache(pConn, new Long(pAsset.getID()));
	} catch(Exception t) {
	  throw new OpenAPIException(OAPIMessages.ERR_SUBSCRIPTION_UNKNOWN_ERROR, t);
	}
  }
  
  // overridable accessors
  protected IAssetFactory getAssetFactory() {
	return AssetFactory.getInstance();
  }
  
  protected EventHandlerFactory getEventHandlerFactory() {
	return EventHandlerFactory.getInstance();
  }
  
  protected AssetChecker getAssetChecker() {
	return AssetChecker.getInstance();
  }
  
  /**
   * Returns null.
   */
  protected DBconnection createDBConnection(String pString) {
	return null;
  }

  /**
   * Unlike create, there is no fail-on-error switch and no archetype check. The first asset the
   * user cannot view aborts the whole batch before commit.
   */
  public void subscriptionDelete(AuthTokenBean pAuthToken,
                          long[] pAssetIDs)
                          throws OpenAPIException
  {
    validateAuthToken(pAuthToken);
    if (pAssetIDs == null) return;
    DBconnection
      lConn = null;

    AssetChecker
      lAssetChecker = getAssetChecker();
    IAssetFactory
      lAssetFactory = getAssetFactory();

    try {
      lConn = getConnection(pAuthToken);
      beginTransaction(lConn);

      for (int i = 0; i < pAssetIDs.length; i++) {
        Asset
          lAsset = lAssetFactory.get(lConn, pAssetIDs[i]);
        if (lAssetChecker.canView(lConn, pAuthToken._getUserID(), pAssetIDs[i]) == false) {
                                                    // can they view it?
            CMEESecUser lUser = CMEESecUserFactory.getInstance().load(lConn, pAuthToken._getUserID());
            throw new OpenAPIException(OAPIMessages.ERR_SUBSCRIPTION_USER_MISSING_VIEW_PRIVILEGE,
                          "ERROR",
                          new Object[]{ lAsset.getLongName(),
                                        lAsset.getTypeName(lConn),
                                        lUser.getUserName()},
                          null);
        } else {

          // remove notifications for the entity/asset for the supplied user
          
		  EventThrowerID lThrowerID = new EventThrowerID(pAssetIDs[i], Asset.class.getName());
		  EventReceiverID lReceiverID = new EventReceiverID(pAuthToken._getUserID(), CMEESecUser.class.getName());
		  // Only RelatedAssetRegisterEvent handlers between this asset and this user are removed.
		  // Handlers for other events or other receivers stay in place.
		  getEventHandlerFactory().removeEventHandlers(lConn, 
												RelatedAssetRegisterEvent.class,
												lThrowerID, 
												lReceiverID);
		  // remove the asset from the cache
		  getAssetFactory().removeFromCache(lConn, new Long(lAsset.getID()));
        } 
      }
      commit(lConn);
    } catch(OpenAPIException oapie) {
      throw oapie;
    } catch(Exception t) {
      throw new OpenAPIException(OAPIMessages.ERR_SUBSCRIPTION_UNKNOWN_ERROR, t);
    } finally {
      cleanupConnection(lConn);
    }
  }

  /**
   * Finds every AssetRegisterEmailUserHandler whose receiver is the caller, with any asset as
   * thrower, and returns the IDs of those assets the caller can still view. No transaction is
   * started because nothing is written.
   */
  public long[] subscriptionReadSubscribedAssets(AuthTokenBean pAuthToken)
                          throws OpenAPIException
  {
    validateAuthToken(pAuthToken);
    DBconnection
      lConn = null;
    List
      lAssetList = new ArrayList();
    long[]
      lAssetIDs = null;
    EventHandlerID[]
      lHandlers = null;
    
    try {
      lConn = getConnection(pAuthToken);
      EventReceiverID
        lUserID = new EventReceiverID(pAuthToken._getUserID(), CMEESecUser.class.getName());
      lHandlers = getEventHandlerFactory().
        getEventHandlerIDs(lConn,
                           AssetRegisterEmailUserHandler.class,
                           EventThrowerID.WILDCARD,
                           lUserID);
      if (lHandlers != null) {
        lAssetList = new ArrayList();
        // A failure while checking one handler is logged and only that asset is dropped, so one
        // bad record does not fail the whole read.
        for (int i = 0; i < lHandlers.length; i++) {
          try {
            // Calls AssetChecker.getInstance() directly, so a subclass override of getAssetChecker
            // has no effect on this check.
            if (AssetChecker.getInstance().canView(lConn, pAuthToken._getUserID(), lHandlers[i].getThrower().getID()) == true) {
              // if the user can legitimately view the asset in question, add the asset ID to the return array.
              lAssetList.add(new Long(lHandlers[i].getThrower().getID()));
            }
          } catch (Exception e) {
            // skip the asset that made this blow up.
            sLog.error(e);
          }
        }
      }
      // Unboxes the collected Longs into a primitive array. For example, three handlers of which
      // two pass the view check give an array of length 2; no handlers give length 0.
      lAssetIDs = new long[lAssetList.size()];
      for (int i = 0; i < lAssetIDs.length; i++) {
        lAssetIDs[i] = ((Long)lAssetList.get(i)).longValue();
      }
      return lAssetIDs;
    } catch(OpenAPIException oapie) {
      throw oapie;
    } catch(Exception t) {
      throw new OpenAPIException(OAPIMessages.ERR_SUBSCRIPTION_UNKNOWN_ERROR, t);
    } finally {
      cleanupConnection(lConn);
    }
  }
  /**
   * List of users who subscribed to an asset.
   */
  
  public RbacRegistrySecUserBean[] subscriptionReadUsersSubscribedToAsset(AuthTokenBean pAuthToken,
                          long pAssetID)
                          throws OpenAPIException
  {
    // Lists subscribers of one asset by looking up email handlers whose thrower is that asset.
    validateAuthToken(pAuthToken);
    DBconnection
      lConn = null;
    List
      lUserList = new ArrayList();
    EventHandlerID[]
      lHandlers = null;
    
    try {
      lConn = getConnection(pAuthToken);
      EventReceiverID
        lUserID = new EventReceiverID(0, CMEESecUser.class.getName());
      EventThrowerID 
        lAssetID = new EventThrowerID(pAssetID, Asset.class.getName());
      lHandlers = getEventHandlerFactory().
        getEventHandlerIDs(lConn,
                           AssetRegisterEmailUserHandler.class,
                           lAssetID,
                           lUserID);
      if (lHandlers != null) {
        lUserList = new ArrayList();
        // The requesting user and the asset are loaded once, outside the loop, because every
        // permission check below is about them.
        CMEESecUser lRequestingUser = CMEESecUserFactory.getInstance().load(lConn, pAuthToken._getUserID());
        Asset lAsset = null;
        try {
          lAsset = AssetFactory.getInstance().get(lConn, pAssetID);
        } catch(Exception e) {
          // Failure to load the asset is reported as a cannot-view error, not as an unknown error.
          throw new OpenAPIException(OAPIMessages.ERR_ASSET_CANNOT_VIEW, e);
        }
        for (int i = 0; i < lHandlers.length; i++) {
          // This load sits outside the inner try, so a subscriber that cannot be loaded aborts the
          // whole call as an unknown error rather than being skipped.
          CMEESecUser lUser = CMEESecUserFactory.getInstance().load(lConn, lHandlers[i].getReceiver().getID());
          try {
            // Because && binds tighter than ||, a subscriber is listed if the requester can both
            // view and notify on the asset, or if the subscriber is the requester. For example, a
            // requester without notify rights sees only their own entry.
            if ((AssetChecker.getInstance().canView(lConn, lRequestingUser.getID(), pAssetID) == true) &&
                (AssetChecker.getInstance().canNotify(lConn, lRequestingUser, lAsset)) ||
              (lUser.getID() == pAuthToken._getUserID())) {                 // allow any user to see themselves.
              lUserList.add(new RbacRegistrySecUserBean(lUser));
            }
          } catch (Exception e) {
            // skip the user that made this blow up.
            sLog.error(e);
          }
        }
      }
      // Returns an empty array rather than null when there are no handlers or none pass the
      // checks.
      return (RbacRegistrySecUserBean[])lUserList.toArray(new RbacRegistrySecUserBean[0]);
    } catch(OpenAPIException oapie) {
      throw oapie;
    } catch(Exception t) {
      throw new OpenAPIException(OAPIMessages.ERR_SUBSCRIPTION_UNKNOWN_ERROR, t);
    } finally {
      cleanupConnection(lConn);
    }
  }

}
