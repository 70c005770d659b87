package com.renrevik.cmee.factory;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.event.EventHandlerFactory;
import com.renrevik.cmee.event.EventReceiverID;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.MultiUseEvent;
import com.renrevik.cmee.event.MultiUseEventHandler;
import com.renrevik.cmee.event.asset.AssetAcceptEvent;
import com.renrevik.cmee.event.asset.AssetAssignEvent;
import com.renrevik.cmee.event.asset.AssetNewVersionEvent;
import com.renrevik.cmee.event.asset.AssetRegisterEvent;
import com.renrevik.cmee.event.asset.AssetStatusChangedEvent;
import com.renrevik.cmee.event.asset.AssetSubmissionEvent;
import com.renrevik.cmee.event.asset.AssetSubmissionRejectedNotificationEvent;
import com.renrevik.cmee.event.asset.AssetTabApprovedEvent;
import com.renrevik.cmee.event.asset.AssetTabUnapprovedEvent;
import com.renrevik.cmee.event.asset.AssetUnAcceptEvent;
import com.renrevik.cmee.event.asset.AssetUnAssignEvent;
import com.renrevik.cmee.event.asset.AssetUnSubmissionEvent;
import com.renrevik.cmee.event.asset.AssetUnregisterEvent;
import com.renrevik.cmee.event.asset.ComplianceTemplateAppliedEvent;
import com.renrevik.cmee.event.handler.AssetAcceptHandler;
import com.renrevik.cmee.event.handler.AssetAssignHandler;
import com.renrevik.cmee.event.handler.AssetNewVersionHandler;
import com.renrevik.cmee.event.handler.AssetRegisterHandler;
import com.renrevik.cmee.event.handler.AssetStatusChangedHandler;
import com.renrevik.cmee.event.handler.AssetSubmissionHandler;
import com.renrevik.cmee.event.handler.AssetSubmissionRejectedNotificationEmailUserHandler;
import com.renrevik.cmee.event.handler.AssetTabApprovedHandler;
import com.renrevik.cmee.event.handler.AssetTabUnapprovedHandler;
import com.renrevik.cmee.event.handler.AssetUnAcceptHandler;
import com.renrevik.cmee.event.handler.AssetUnAssignHandler;
import com.renrevik.cmee.event.handler.AssetUnSubmissionHandler;
import com.renrevik.cmee.event.handler.AssetUnregisterHandler;
import com.renrevik.cmee.event.handler.ComplianceTemplateAppliedHandler;
import com.renrevik.cmee.util.ProductVersion;
import com.renrevik.db.DBconnection;
import com.renrevik.db.ITransaction;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.rbac.base.CasHelper;
import com.renrevik.log4j.Category;

public class AssetFactory implements IAssetFactory
{
    int loadCount = 0;
    /** the one instance of this class */
    protected static AssetFactory instance = null;
    /**
     * The cache holds Asset objects only, because addToCache casts every value to Asset. All
     * callers share it through the single instance, and every method that touches it is
     * synchronized on that instance.
     */
    protected ICache cache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.Assets");
    protected static SettingsBroker settingsBroker = SettingsBroker.getInstance();
    private static Category sLog = Category.getInstance(AssetFactory.class);
     //static block to assign instance
     static
     {
        // This assignment must stay below the declaration of instance. Static initializers run in
        // textual order, so the explicit "= null" there would otherwise overwrite the object
        // created here. It also runs after settingsBroker and sLog are set, so both are ready
        // while the constructor runs.
        instance = new AssetFactory();
     }

    /**
    *
    * @return the one instance of this factory.
    */
    public static AssetFactory getInstance() { return instance; }

    /**
     * Generates the ONLY instance of this class.
     */
    protected AssetFactory()
    {
        // Any exception from opening the connection, registering the linkers or registering the
        // handlers is printed and swallowed. instance is still assigned and getInstance() still
        // returns it, but the factory may then have none or only some of its event handlers
        // registered.
        DBconnection lConn=null;
        try
        {
            // This one connection is passed to every registration in initializeEvents and is
            // released in the finally block below.
            lConn = new DBconnection("AssetFactory.constructor");
            // The linkers are registered under each entity's fully qualified class name. They are
            // registered before initializeEvents, so they stay in place even if event registration
            // later fails.
            CasHelper.getInstance().registerCasLinker(Asset.class.getName(), "ASSET_CAS", new AssetCasLinker());
            CasHelper.getInstance().registerCasLinker(FileInfo.class.getName(), "FILE_CAS", new FileCasLinker());
            initializeEvents(lConn);
        }
        catch (Exception lEx)
        {
            lEx.printStackTrace();
        }
        finally
        {
            // lConn stays null if the DBconnection constructor itself throws, so cleanup is only
            // called on a connection that was created. The connection is released whether or not
            // registration succeeded.
            if (lConn != null)
                lConn.cleanup();
		}
    }

    /**
    * removes the given object, and its metadata cache entries, from the cache for this factory.
    * @param pKey  the key of the entry to remove from the cache
    */
    public synchronized void removeFromCache(DBconnection pConn, Object pKey)
    {
		// The lookup and the removal are both scoped to the connection's transaction. A null
		// connection means a null transaction.
		ITransaction pTran=(pConn==null ? null : pConn.getTransaction());
	  	IEntity lEntity=(IEntity)cache.get(pTran,pKey);
	  	// If the key is not in the cache, nothing is removed, including its metadata entries. This
	  	// method cannot purge metadata for an asset that was never cached or has already been
	  	// evicted.
	  	if (lEntity!=null)
		{
			//remove metadata cache entries
  			if (pConn!=null)
  			{
				// Metadata cache entries are cleared only when a connection is supplied, because
				// the metadata lookup needs it. With a null connection only the asset's own entry
				// is removed. These metadata calls run while this factory's lock is held.
				IMetadataEntry[] lEntries=MetadataFactory.getInstance().getMetadata(pConn,lEntity);
				for (int i=0;i<lEntries.length;i++)
				     MetadataFactory.getInstance().cacheRemoveEntry(pConn,lEntries[i].getKey());
			}
			// This uses the same transaction as the lookup above, so the entry removed is the one
			// that was found.
			cache.remove((pConn==null ? null : pConn.getTransaction()),pKey);
	  	}
    }

    /**
     *
     * @param pConn  a database connection from which the user's session can be pulled
     * @param pKey   the key of the object that we are locating in the cache
     * @param pObj   the value associated with the provided key
     */
    protected synchronized void addToCache(DBconnection pConn,Object pKey, Object pObj)
    {
        // Caching happens only when both settings are true. Each defaults to true when unset, so
        // turning off either one disables asset caching. A null key or value is ignored without
        // error. pObj is cast to Asset before the put, so a value of any other type throws
        // ClassCastException here.
        if (pKey!=null && pObj!=null && settingsBroker.getBooleanSetting("cmee.server.cache.assets",true) && settingsBroker.getBooleanSetting("cmee.server.cache.systemwide",true))
        {
            //deleted assets are not cached
    	    if (((Asset)pObj).isDeleted()) return;
    	    // With no connection the entry is stored under a null transaction.
    	    cache.put((pConn==null ? null : pConn.getTransaction()),pKey, pObj);
        }
    }

    /**
     * simply specifies that all objects in the cache for this factory should
     * be considered out of date.
     */
    public synchronized void clearCache() { cache.clear(); }

    /**
     * The registrations run one after another with no per-call handling. An exception from any
     * addEventHandler call skips every registration after it and passes up to the constructor,
     * which only prints it. The order of the calls below therefore decides which handlers exist
     * after a partial failure.
     */
    private void initializeEvents(DBconnection pConn) throws Exception
    {
        // When ProductVersion reports the database as not valid, no handlers are registered at all
        // and no error is raised. The cache methods do not depend on these registrations and work
        // either way.
        if (ProductVersion.isDatabaseValid())
        {
            // Each thrower ID is built from a throwaway new Asset() (or new Extraction()) only to
            // read its class name. Because the exact type is constructed, the name equals
            // Asset.class.getName(), the same key used for the CAS linker above. The no-arg
            // constructor runs once per registration. Every registration uses 0 for both IDs and a
            // null receiver class name.
            EventHandlerFactory.getInstance().addEventHandler(pConn,
					MultiUseEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					MultiUseEventHandler.class);
            // MultiUseEvent gets the same handler for Extraction throwers, so multi-use events
            // from either entity type reach MultiUseEventHandler.
            EventHandlerFactory.getInstance().addEventHandler(pConn,
					MultiUseEvent.class,
					new EventThrowerID(0L,((new Extraction())).getClass().getName()),
					new EventReceiverID(0L, null),
					MultiUseEventHandler.class);
            // The rejection notification has its own handler here and a second, string-named
            // registration to the external sink further down.
            EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetSubmissionRejectedNotificationEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetSubmissionRejectedNotificationEmailUserHandler.class);

			// These class-literal registrations tie each asset event to its handler at compile
			// time, so renaming either class is caught by the compiler.
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetSubmissionEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetSubmissionHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetAcceptEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetAcceptHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetUnAcceptEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetUnAcceptHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetUnSubmissionEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetUnSubmissionHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetAssignEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetAssignHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetUnAssignEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetUnAssignHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetStatusChangedEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetStatusChangedHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetTabApprovedEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetTabApprovedHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetTabUnapprovedEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetTabUnapprovedHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetRegisterEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetRegisterHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetUnregisterEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetUnregisterHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					AssetNewVersionEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					AssetNewVersionHandler.class);
			EventHandlerFactory.getInstance().addEventHandler(pConn,
					ComplianceTemplateAppliedEvent.class,
					new EventThrowerID(0L,((new Asset())).getClass().getName()),
					new EventReceiverID(0L, null),
					ComplianceTemplateAppliedHandler.class);

            //RSS
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.AssetStatusChangedEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.rss.handlers.RSSAssetStatusChangedHandler");
            // From here on the event and handler classes are named by strings, which the compiler
            // does not check. A renamed or moved class only surfaces when addEventHandler is given
            // the name at startup. Any exception it raises there ends registration as described
            // above.
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.AssetNewVersionEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.rss.handlers.RSSAssetNewVersionHandler");
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.AssetSubmissionEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.rss.handlers.RSSAssetSubmissionHandler");
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.AssetRegisterEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.rss.handlers.RSSAssetRegisterHandler");
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.AssetUnSubmissionEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.rss.handlers.RSSAssetUnSubmissionHandler");
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.AssetUnregisterEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.rss.handlers.RSSAssetUnregisterHandler");
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.AssetAcceptEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.rss.handlers.RSSAssetAcceptHandler");
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.AssetUnAcceptEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.rss.handlers.RSSAssetUnAcceptHandler");


					    //AssetSubmissionRejectedNotification
                EventHandlerFactory.getInstance().addEventHandler(pConn,
                        "com.renrevik.cmee.event.asset.AssetSubmissionRejectedNotificationEvent",
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
						    //AssetSubmissionEvent
                EventHandlerFactory.getInstance().addEventHandler(pConn,
    	                "com.renrevik.cmee.event.asset.AssetSubmissionEvent",
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");

						    //AssetAccept Event
                EventHandlerFactory.getInstance().addEventHandler(pConn,
    	                "com.renrevik.cmee.event.asset.AssetAcceptEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");

						    //AssetUnAccept
                EventHandlerFactory.getInstance().addEventHandler(pConn,
    	                "com.renrevik.cmee.event.asset.AssetUnAcceptEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
								
								//AssetUnSubmission Event
                EventHandlerFactory.getInstance().addEventHandler(pConn,
    	                "com.renrevik.cmee.event.asset.AssetUnSubmissionEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
        
						  	//AssetAssign Event
                EventHandlerFactory.getInstance().addEventHandler(pConn,
    	                "com.renrevik.cmee.event.asset.AssetAssignEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
        
						    //AssetUnAssign Event
                EventHandlerFactory.getInstance().addEventHandler(pConn,
    	                "com.renrevik.cmee.event.asset.AssetUnAssignEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
                        
						  	//AssetStatusChanged Event
                EventHandlerFactory.getInstance().addEventHandler(pConn,
    	                "com.renrevik.cmee.event.asset.AssetStatusChangedEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
        
		          	//AssetTabApproved Event
                EventHandlerFactory.getInstance().addEventHandler(pConn,
						"com.renrevik.cmee.event.asset.AssetTabApprovedEvent",
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
        
						  	//AssetTabUnapproved Event
                EventHandlerFactory.getInstance().addEventHandler(pConn,
    	                "com.renrevik.cmee.event.asset.AssetTabUnapprovedEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
						
						    //AssetRegister Event
                EventHandlerFactory.getInstance().addEventHandler(pConn,
	                	"com.renrevik.cmee.event.asset.AssetRegisterEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
				
					      //AssetUnregister Event
                EventHandlerFactory.getInstance().addEventHandler(pConn,
	                	"com.renrevik.cmee.event.asset.AssetUnregisterEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
             
              //AssetNewVersion Event
                EventHandlerFactory.getInstance().addEventHandler(pConn,
	                	"com.renrevik.cmee.event.asset.AssetNewVersionEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
             
              //ComplianceTemplateAppliedEvent
                EventHandlerFactory.getInstance().addEventHandler(pConn,
	                	"com.renrevik.cmee.event.asset.ComplianceTemplateAppliedEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");

            //ExternalSinkEvents
            EventHandlerFactory.getInstance().addEventHandler(pConn,
	                	"com.renrevik.cmee.event.asset.AssetStatusChangedEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
						
            // These string-named registrations repeat the event class names used with class
            // literals earlier. If an event class is renamed, the literal and every string copy
            // must change together, or the two sets of handlers will refer to different names.
            EventHandlerFactory.getInstance().addEventHandler(pConn,
	                	"com.renrevik.cmee.event.asset.AssetNewVersionEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
						
            EventHandlerFactory.getInstance().addEventHandler(pConn,
	                	"com.renrevik.cmee.event.asset.AssetSubmissionEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
						
					EventHandlerFactory.getInstance().addEventHandler(pConn,
	                	"com.renrevik.cmee.event.asset.AssetRegisterEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
						
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                	"com.renrevik.cmee.event.asset.AssetUnSubmissionEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
						
            EventHandlerFactory.getInstance().addEventHandler(pConn,
	                	"com.renrevik.cmee.event.asset.AssetUnregisterEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
						
            EventHandlerFactory.getInstance().addEventHandler(pConn,
	                	"com.renrevik.cmee.event.asset.AssetAcceptEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
						
            EventHandlerFactory.getInstance().addEventHandler(pConn,
	                	"com.renrevik.cmee.event.asset.AssetUnAcceptEvent", 
                        new EventThrowerID(0L,((new Asset())).getClass().getName()),
                        new EventReceiverID(0L, null),
                        "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");

            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.ExtractionInitialNotificationEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.ExtractionReassignEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.ExtractionStatusChangeEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.ExtractionSubsequentNotificationEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.asset.RelatedAssetRegisterEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
            // MultiUseEvent is sent to the external sink for Asset throwers here and for
            // Extraction throwers below. This matches the pair of MultiUseEventHandler
            // registrations at the top of this method.
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.MultiUseEvent",
                    new EventThrowerID(0L,((new Asset())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");
            // This is the last registration. If any earlier call throws, it is skipped along with
            // everything before it that had not yet run.
            EventHandlerFactory.getInstance().addEventHandler(pConn,
                    "com.renrevik.cmee.event.MultiUseEvent",
                    new EventThrowerID(0L,((new Extraction())).getClass().getName()),
                    new EventReceiverID(0L, null),
                    "com.renrevik.cmee.externalevent.handler.ExternalSinkEventHandler");

        }
    }

}
