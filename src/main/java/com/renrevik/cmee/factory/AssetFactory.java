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
import com.bea.aler.uuid.UUIDFactory;
import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.sfid.SFIDFactory;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.audit.Audit;
import com.renrevik.enterprise.audit.messages.AuditMessages;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.relationships.ILink;
import com.renrevik.util.PerformanceTimer;
import com.renrevik.util.Results;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import com.renrevik.cmee.entity.asset.AssignedUser;
import com.renrevik.cmee.entity.asset.Contact;
import com.renrevik.cmee.entity.asset.SubmissionFileInfo;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.geneva.rbac.base.RBACHelper;
import java.io.IOException;
import java.sql.SQLException;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.PolicyAssertionResult;
import com.renrevik.cmee.entity.asset.UniqueElement;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import com.renrevik.cmee.entity.asset.FileType;
import com.renrevik.cmee.entity.asset.PolicyAssertion;
import com.renrevik.geneva.rbac.base.RoleContextSummary;
import com.renrevik.geneva.relationships.EntityLinksLinkBroker;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.relationships.LinkBroker;
import com.renrevik.geneva.relationships.RelatedEntity;
import com.renrevik.geneva.relationships.RelationshipTypeFactory;
import java.util.LinkedList;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.enterprise.secureuser.SecUser;
import java.util.Map;
import java.util.TreeMap;
import com.renrevik.cmee.event.asset.AssetSubmitEvent;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.util.formatter.Formatter;
import com.renrevik.cmee.entity.asset.AssetUsage;
import com.renrevik.cmee.entity.asset.AssetUsageType;
import com.renrevik.cmee.entity.asset.LogEntry;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.errors.ErrorItem;
import com.renrevik.geneva.errors.ErrorsMap;
import com.renrevik.geneva.errors.ValidationException;
import java.sql.Connection;
import java.sql.Types;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.rbac.base.RoleContext;
import com.oracle.entity.entityartifact.EntityArtifactRule;
import java.util.Collection;
import java.util.HashMap;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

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


    /**
     * Asset Factory
     * 
     * Provides Factory operations for Asset Objects.
     * 
     */
	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#getForAssetSearch(com.renrevik.db.DBconnection, long, boolean)
	 */
	public Asset getForAssetSearch(DBconnection conn, long id, boolean clone)
			throws Exception {
		// Same lookup as get, but a cached asset is not synched against cas.
		return get(conn, id, -1, clone, false);
	}

	/**
	 * Return an asset object given the id
	 * 
	 * @param conn
	 *            database
	 * @param id
	 *            asset id
	 * @return the asset object
	 * @throws Exception
	 *             thrown if there are execution errors
	 */
	public Asset get(DBconnection conn, long id) throws Exception {
		// userid -1 skips the per-file download check, and the result is a clone.
		return get(conn, id, -1, true, true);
	}

	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#get(com.renrevik.db.DBconnection, long, long)
	 */
	public Asset get(DBconnection conn, long id, long userid) throws Exception {
		return get(conn, id, userid, true, true);
	}

	/**
	 * Return an asset object given the id
	 * 
	 * @param conn
	 *            database
	 * @param id
	 *            asset id
	 * @param clone
	 *            true if the clone of the asset is to be returned
	 * @return the asset object
	 * @throws Exception
	 *             thrown if there are execution errors
	 */
	public Asset get(DBconnection conn, long id, boolean clone)
			throws Exception {
		return get(conn, id, -1, clone, true);
	}

	/**
	 * Return an asset object given the id
	 * 
	 * @param conn
	 *            database
	 * @param id
	 *            asset id
	 * @param userid
	 *            userid
	 * @param clone
	 *            true if the clone of the asset is to be returned
	 * @param pSynchCas
	 *            flag indicating whether a cached asset must be synched
	 *            against cas
	 * @return the asset object
	 * @throws Exception
	 *             thrown if there are execution errors
	 */
	public Asset get(DBconnection conn, long id, long userid, boolean clone,
			boolean pSynchCas) throws Exception {
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		Asset asset = null;
		Long assetid = new Long(id);

		// A freshly loaded asset is cached and returned without synchCas. Only a cache hit is
		// synched, and only when pSynchCas is set.
		if (!cache.containsKey(conn.getTransaction(), assetid)) {
			// not in cache get a new one
			asset = loadAsset(conn, id);
			// cache it
			addToCache(conn, assetid, asset);
		} else {
			asset = (Asset) cache.get(conn.getTransaction(), assetid);
			if (asset == null)
				asset = loadAsset(conn, id);
			else if (pSynchCas) {
			    synchCas(conn,asset);
			}
		}

		if (asset != null) {
			if (clone) {
				// The cached instance is cloned before files are filtered, so removing files the
				// user may not download never alters the shared cached copy. With clone false the
				// cached object itself is returned and no download filtering happens, whatever
				// userid is.
				asset = (Asset) asset.clone();
				if (userid >= 0) {
					// remove references if user cannot download
					FileInfo[] lfileinfos = asset.getFiles();
					for (int i = 0; i < lfileinfos.length; i++) {
						if (!AssetChecker.getInstance().canDownload(conn,
								userid, asset, lfileinfos[i].getID())) {
							asset.removeFile(lfileinfos[i]);
						}
					}
				}
				lTimer.printTimeToLog(sLog, "-- AssetFactory.get1");
				return asset;
			} else {
                lTimer.printTimeToLog(sLog, "-- AssetFactory.get2");
				return asset;
			}
		} else {
			lTimer.printTimeToLog(sLog, "-- AssetFactory.get3");
			return null;
		}
	}

	/**
	 * Returns a list of IDs wrapped as Longs
	 * 
	 * @param pConn
	 *            The DBConnection
	 * @return a list of IDs wrapped as Longs
	 */
	public List getAllAssetIDs(DBconnection pConn) {
		// Defaults to active status 0 with no type filter.
		return getAllAssetIDs(pConn, new Integer(0),
				null);
	}

	/**
	 * Returns a list of IDs wrapped as Longs
	 * 
	 * @param pConn
	 *            The DBConnection
	 * @param pStatus
	 *            The status
	 * @param pAssetTypeId
	 *            The asset type id
	 * @return a list of IDs wrapped as Longs
	 */
	public List getAllAssetIDs(DBconnection pConn, Integer pStatus,
			Long pAssetTypeId) {
		DBcursorEx cursor = null;
		List assetIDs = new ArrayList();
		try {
			cursor = pConn.getNewCursor("assetFactory.getAll");
			String sql = "select id from assets";

			// The where clause is built only from the filters given. Both give "where
			// activestatus=... and assettypeid = ...", one gives just its own condition, and none
			// selects every asset.
			if ((pStatus != null) || (pAssetTypeId != null)) {
				sql += " where";
			}
			if (pStatus != null) {
				sql += " activestatus=" + cursor.format(pStatus.intValue());
			}
			if ((pStatus != null) && (pAssetTypeId != null)) {
				sql += " and";
			}
			if (pAssetTypeId != null) {
				sql += " assettypeid = " + cursor.format(pAssetTypeId.longValue());
			}
			boolean rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
				assetIDs.add(new Long(cursor.getLong("id")));
			}
		} catch (Exception e) {
			// Errors are logged and swallowed. The caller gets the IDs fetched so far, possibly an
			// empty list.
			DebugLog.getInstance().printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return assetIDs;
	}

	/**
	 * Get a given asset in xml form
	 * 
	 * @param pConn
	 *            The DBConnection
	 * @param id
	 *            The asset ID
	 * @return the asset as xml
	 * @throws Exception
	 *             if the method could not be executed successfully
	 */
	public String getXML(DBconnection pConn, long id) throws Exception {
		Asset asset = get(pConn, id);
		return asset.toXML(pConn);
	}

	/**
	 * Send a submission notification email for an Asset to the registrar
	 * 
	 * @param connection
	 *            DBConnection
	 * @param asset
	 *            The submitted Asset
	 * @param letterName
	 *            The Name of the letter for the email
	 * @throws LoggableException
	 *             If the method could not be executed successfully
	 */
	public static void sendSubmissionNotification(DBconnection connection,
			Asset asset, String letterName) throws LoggableException {
		CMEESecUser user = null;
		FormLetter formletter = null;
		try {
			user = CMEESecUserFactory.getInstance().load(connection,
					asset.getSubmittedByID(), false);
			formletter = new FormLetter();
			// If the letter cannot be initialised, nothing is sent and no error is raised.
			if (formletter.init(connection, letterName)) {
				String producingProjects = convertProducingProjectsToString(
						connection, asset);
				formletter.set("producingprojects.names", producingProjects);

				// Get the registrar email address
				String regEmail = settingsBroker
						.getStringSetting("cmee.registrar.email");
				formletter.set("registrar.email", regEmail);

				// A missing submitter leaves the user fields unset, while a null email or name
				// becomes an empty string.
				if (user != null) {
					formletter.set("user.email",
							user.getEmailAddress() != null ? user
									.getEmailAddress() : "");
					formletter.set("user.name",
							user.getDisplayName() != null ? user
									.getDisplayName() : "");
				}
				formletter.set("asset.name", asset.getLongName());
				// The only recipient is the registrar address from settings.
				formletter.addRecipient(regEmail);
				formletter.send();
			}
		} catch (Exception e) {
			// Any failure, including the user load, is logged and rethrown as LoggableException.
			// The letter is cleaned up either way.
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		} finally {
			if (formletter != null) {
				formletter.cleanup();
			}
		}
	}

	/**
	 * Convert Producing Projects to a delimited String
	 * 
	 * @param cxn
	 *            DBConnection
	 * @param asset
	 *            The Asset that contains the Producing Projects
	 * @return a delimited String
	 */
	public static String convertProducingProjectsToString(DBconnection cxn,
			Asset asset) {

		Iterator producingProjectItr = asset._getProducingProjects(cxn)
				.iterator();
		StringBuffer producingProjectsSB = new StringBuffer();
		while (producingProjectItr.hasNext()) {
			ILink lEntity = (ILink) producingProjectItr.next();
			Project thisProject = (Project) lEntity.getSecondaryEntity()
					.getEntity();
			producingProjectsSB.append(thisProject.getName());
			// The separator goes only between names, e.g. projects "A" and "B" give "A, B".
			if (producingProjectItr.hasNext()) {
				producingProjectsSB.append(", ");
			}
		}
		// An asset with no producing projects yields the placeholder text, never an empty string.
		if (producingProjectsSB.length() == 0) {
			producingProjectsSB.append("<No Producing Projects>");
		}
		return (producingProjectsSB.toString());
	}

	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#saveAsset(com.renrevik.db.DBconnection, com.renrevik.cmee.entity.asset.Asset, long)
	 */
	public boolean saveAsset(DBconnection conn, Asset asset, long userid)
			throws Exception {
		return saveAsset(conn, asset, userid, false, true);
	}

	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#saveAsset(com.renrevik.db.DBconnection, com.renrevik.cmee.entity.asset.Asset, long, boolean)
	 */
	public boolean saveAsset(DBconnection conn, Asset asset, long userid,
			boolean forceinsert) throws Exception {
		return saveAsset(conn, asset, userid, forceinsert, true);
	}

	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#saveAsset(com.renrevik.db.DBconnection, com.renrevik.cmee.entity.asset.Asset, long, boolean, boolean)
	 */
	public boolean saveAsset(DBconnection conn, Asset pAssetToSave,
			long userid, boolean forceinsert, boolean pFireEvents)
			throws Exception {
		return saveAsset(conn, pAssetToSave, userid, forceinsert, pFireEvents,
				null);
	}

	/* (non-Javadoc)
	 * @see com.renrevik.cmee.factory.IAssetFactory#saveAsset(com.renrevik.db.DBconnection, com.renrevik.cmee.entity.asset.Asset, long, boolean, boolean, java.util.List)
	 */
	public boolean saveAsset(DBconnection conn, Asset pAssetToSave,
			long userid, boolean forceinsert, boolean pFireEvents,
			List<Long> pExistingRelationshipTypeIds) throws Exception {

		AssetType lType = pAssetToSave._getType(conn);
		// Validation runs before any write. A failed validation throws before the try, so the
		// cache is left untouched.
		Results lResults = validate(conn, pAssetToSave, lType, false);
		if (!lResults.isSuccess()) {
			throw new FactoryValidationException(lResults);
		}
		boolean saveok = false;
		// Audit Log messages
		List lUpdateList = new ArrayList();
		// for Diff
		Asset oldAsset = null;
		boolean lIsNewAsset = false;

		try {
			try {
				if (forceinsert || pAssetToSave.getID() == 0L) {
					lIsNewAsset = true;
					// new one
					if (pAssetToSave.getID() == 0L) {
						oldAsset = new Asset();
					} else {
						// load the old one anyway if it exists
						try {
							// An exception here falls back to an empty Asset with ID 0, which lets
							// saveOrUpdate_BaseAsset keep the caller's ID for the insert.
							oldAsset = get(conn, pAssetToSave.getID());
						} catch (Exception notFound) {
							// not found - use an empty old asset
							oldAsset = new Asset();
						}
					}
				} else {
					// updateAsset
					oldAsset = get(conn, pAssetToSave.getID());
					// On update, the creation fields and UUID always come from the stored asset,
					// so a caller cannot change them through save.
					if (oldAsset != null) {
						pAssetToSave.setCreatedByEmail(oldAsset
								.getCreatedByEmail());
						pAssetToSave.setCreatedByID(oldAsset.getCreatedByID());
						pAssetToSave.setCreatedByName(oldAsset
								.getCreatedByName());
						pAssetToSave.setCreatedDate(oldAsset.getCreatedDate());
						pAssetToSave.setUUID(oldAsset.getUUID());
					}
				}
				saveAssetDoWork(conn, userid, lIsNewAsset, pAssetToSave,
						oldAsset, forceinsert, pFireEvents, lUpdateList,
						pExistingRelationshipTypeIds);

				// Log to Audit
				Audit lAudit = null;
				if (lIsNewAsset) {
					lAudit = pAssetToSave._getAudit(conn, "Audit Log", false);
				} else {
					lAudit = pAssetToSave._getAudit(conn, "Audit Log");
				}
				if (lIsNewAsset) {
					// Asset was Created
					String[] args = { pAssetToSave.getDisplayName(),
							lType.getDisplayName() };
					lAudit.log(conn, 1, 0, AuditMessages.ERR_ASSET_OF_TYPE_CREATED, args, "", userid);

					// Fire Events
					if (pFireEvents) {
						// Events for a new asset get a null old asset.
						fireAssetChangedEvents(conn, null, pAssetToSave, userid);
					}

				} else {
					// Diff and log update
					String lDiff = diff(oldAsset, pAssetToSave, lUpdateList);
					// lUpdateList holds labels such as "Keywords" that saveAssetDoWork added for
					// sections reporting a change. It is passed to diff together with both
					// versions.
					lAudit.log(conn, 1, 0, AuditMessages.MSG_UPDATED,
							new String[] { lDiff }, "", userid);
					// Fire Events
					if (pFireEvents) {
						fireAssetChangedEvents(conn, oldAsset, pAssetToSave,
								userid);
					}
				}
			}
			catch (Exception ex) {
				// clear the index cache
				try {
					// Any error from clearing the index cache is ignored, so it cannot hide the
					// original exception.
					AssetXmlIndexFactory.getInstance().clearIndexCache();
				} catch (Exception ex2) {
				}

				ex.printStackTrace();
				try {
					// If even the XML dump fails, the original exception is still the one thrown.
					System.err.println(pAssetToSave.toXML(conn));
				} catch (Exception ex2) {
					throw ex;
				}
				throw ex; // ... rethrow it anyway
			}
			saveok = true;
		} finally {
			// clear default caches.
			removeFromCache(conn, new Long(pAssetToSave.getID()));
		}
		return saveok;
	}

	/**
	 * Fire Asset Changed Events. Separated from the saveAsset method so that
	 * the firing is kept in one place.
	 *
	 * @param cxn The DBConnection to use
	 * @param oldAsset The Old Asset Data
	 * @param newAsset New Asset Data
	 * @param pUpdatedByID The ID of the user who updated the Asset
	 * @throws Exception If there are problems firing the events
	 */
	private void fireAssetChangedEvents(DBconnection cxn, Asset oldAsset, Asset newAsset,
			long pUpdatedByID) throws Exception {
		PerformanceTimer lTimer_Events = new PerformanceTimer();
		lTimer_Events.startTimer();

		// Events
		AssetSaveEvents.fire(cxn, oldAsset, newAsset, pUpdatedByID);

		lTimer_Events.printTimeToLog(sLog,
				"-- AssetFactory.fireAssetChangedEvents");
	}

	/**
	 * Save the asset, calling each individual saving routine.
	 *
	 * @param conn The DBConnection to use
	 * @param userid The user performing the save
	 * @param lIsNewAsset A Flag indicating that the saved Asset is New
	 * @param pAssetToSave The Asset that is being saved
	 * @param oldAsset The Old Asset data
	 * @param forceinsert The flag for Forcing an Insert
	 * @param pFireEvents The flag for whether the savings methods should fire
	 * events
	 * @param lUpdateList A temporary list of Updates that have taken place
	 * @param pExistingRelationshipTypeIds A List of Relationship Type IDs
	 *            that exist on the Asset
	 * @throws Exception If this method cannot execute successfully
	 */
	protected void saveAssetDoWork(DBconnection conn, long userid,
			boolean lIsNewAsset, Asset pAssetToSave, Asset oldAsset,
			boolean forceinsert, boolean pFireEvents, List lUpdateList,
			List<Long> pExistingRelationshipTypeIds) throws Exception {
		// Captured before saveOrUpdate_BaseAsset assigns the ID of a new asset. lID <= 0 later
		// tells the index save that the asset is new.
		long lID = pAssetToSave.getID();

		// Runs before any database write, so the exported XML shows the asset as submitted, e.g.
		// with ID 0 for a new asset.
		saveExportFile(conn, pAssetToSave, userid);

		// Must stay first among the saves, because it assigns the ID and UUID that the following
		// routines write against. For an existing asset it also removes all SFIDs, so
		// saveOrUpdate_SFIDInfos has to run after it.
		saveOrUpdate_BaseAsset(conn, pAssetToSave, oldAsset, forceinsert,
				userid, true, pFireEvents);
		saveOrUpdate_SubmissionFiles(conn, pAssetToSave, oldAsset);
		saveOrUpdate_SecuritySettings(conn, pAssetToSave, oldAsset, userid,
				lIsNewAsset);
		if (saveOrUpdate_Files(conn, pAssetToSave, oldAsset, userid)) {
			lUpdateList.add("File Information");
		}
		saveOrUpdate_PolicyAssertions(conn, pAssetToSave, oldAsset, userid);
		if (saveOrUpdate_AssignedUsers(conn, pAssetToSave, oldAsset,
				pFireEvents, userid)) {
			lUpdateList.add("Assigned Users");
		}
		if (saveOrUpdate_Contacts(conn, pAssetToSave, oldAsset)) {
			lUpdateList.add("Contacts");
		}
		saveOrUpdate_PolicyAssertionResults(conn, pAssetToSave, oldAsset);
		saveOrUpdate_SFIDInfos(conn, pAssetToSave, oldAsset);
		saveOrUpdate_Categorizations(conn, pAssetToSave, oldAsset);
		saveOrUpdate_Relationships(conn, pAssetToSave, oldAsset, userid,
				pExistingRelationshipTypeIds);
		if (saveOrUpdate_Keywords(conn, pAssetToSave, oldAsset)) {
			lUpdateList.add("Keywords");
		}
		if (saveOrUpdate_UniqueElement(conn, pAssetToSave, oldAsset)) {
			lUpdateList.add("Unique Element");
		}
		saveOrUpdate_CustomData(conn, pAssetToSave, oldAsset);
		saveOrUpdate_ProducingProjects(conn, pAssetToSave, oldAsset, userid);
        saveOrUpdate_ComplianceTemplates(conn, pAssetToSave, oldAsset, userid);

		// xml index last
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		// Indexing runs last so it sees every part saved above.
		AssetXmlIndexFactory.getInstance().saveAssetIndexes(conn, pAssetToSave,
				lID <= 0);
		lTimer.printTimeToLog(sLog,
				"-- AssetFactory.saveAssetDoWork {Indexing}");
	}

    /**
     * Updates only the updated date of the asset
     * @param pConn The DBconnection to use
     * @param pAsset The asset whose date is updated
     * @return true if the update was executed
     * @throws Exception If the update fails
     */
    public boolean saveAssetDate(DBconnection pConn, Asset pAsset) throws Exception {
        DBcursorEx lCursor = null;
        try {
            lCursor = pConn.getNewCursor();
            // Touches only updateddate. Rows affected are not checked, so an unknown ID still
            // returns true.
            lCursor.doSQL("UPDATE assets SET updateddate={fn now()} WHERE id=" + pAsset.getID());
            return true;
        }
        catch (Exception e) {
            throw e;
        } finally {
            if (lCursor != null)
                lCursor.cleanup();
        }
    }

	/**
	 * Save the Asset as an export file if the configuration setting is active.
	 *
	 * @param pCon The DBconnection to use
	 * @param pAsset The Asset that is being Saved
	 * @param pUserid The user who is performing the Save
	 * @return true if the Export has been successful
	 * @throws Exception If the method could not be executed Successfully
	 */
	protected boolean saveExportFile(DBconnection pCon, Asset pAsset,
			long pUserid) throws Exception {
        PerformanceTimer lTimer = new PerformanceTimer();
        lTimer.startTimer();

		String saveExportFilename = settingsBroker
				.getStringSetting("cmee.asset.logging.filename");

		// A null or empty filename setting turns the export off, and the method still returns
		// true.
		if (saveExportFilename != null && !saveExportFilename.equals("")) {

			try {
				StringBuffer line = new StringBuffer();
				line.append("***********************************************************"
						+ File.separator);
				line.append("userid=" + pUserid + " at " + new Date().toString()
						+ File.separator);
				line.append(pAsset.toXML(pCon));
				line
						.append("***********************************************************"
								+ File.separator);

				// The file is appended to (second FileOutputStream argument true) in UTF-8.
				// Locking on the runtime Class keeps writers of the same class in this JVM from
				// interleaving entries; a subclass locks its own Class.
				synchronized (getClass()) {
					BufferedWriter os = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(
									saveExportFilename, true), "UTF-8"));

					os.write(line.toString());
					os.newLine();
					os.flush();
					os.close();
				}

			} catch (Exception e) {
				// Errors are only logged unless cmee.asset.logging.failonerror is true. In that
				// case the save fails before any database write.
				DebugLog.getInstance().log(
						"Save of asset xml to: " + saveExportFilename
								+ " - failed:");
				DebugLog.getInstance().printStackTrace(e);

				// keep these exceptions quiet
				// unless the system is configured to crash on this point...
				boolean failOnError = settingsBroker.getBooleanSetting("cmee.asset.logging.failonerror");
				if (failOnError) {
					throw e;
				}
			}
		}
        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveExportFile");
        return true;
	}

	/**
	 * Find an Asset by UUID
	 *
	 * @param pConn The DBconnection to use
	 * @param pUUID The UUID of the Asset to find
	 * @return The Asset that matches the UUID
	 * @throws Exception If the Method cannot be executed successfully
	 */
	public Asset findAssetByUUID(DBconnection pConn, String pUUID)
			throws Exception {
		DBcursorEx lCursor = null;
		Asset lAsset = null;
		try {
			lCursor = pConn.getNewCursor("AssetFactory.findAssetByUUID");
			String lSql = "select id from assets" + " where uuid="
					+ lCursor.format(pUUID);
			boolean rc = lCursor.doSelect(lSql);
			// If several rows share the UUID, the last one fetched wins. No match returns null.
			while (rc && lCursor.fetch()) {
				long lId = lCursor.getLong("id");
				// get asset
				lAsset = get(pConn, lId);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
		}
		return lAsset;
	}

    /**
     * Save/Update the base asset data
     *
     * @param pCon The DBConnection
     * @param pAsset The current version of the Asset
     * @param oldAsset The old version of the Asset
     * @param pForceInsert A flag for forcing an Insert
     * @param pUserID The User who is performing the Save
     * @param pClearSFID A flag that indicates whether or not the SFID will be
     *            cleared
     * @param pFireEvents A flag that indicates whether or not this method
     *            should fire events.
     * @return The status of the save
     * @throws Exception If the the method cannot be executed successfully
     */
	protected boolean saveOrUpdate_BaseAsset(DBconnection pCon, Asset pAsset,
			Asset oldAsset, boolean pForceInsert, long pUserID,
			boolean pClearSFID, boolean pFireEvents) throws Exception {
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		DBcursorEx cursor = null;
		DBcursorEx prepStmt = null;
		String sql = null;
		try {
			cursor = pCon.getCursor();

			// existing asset
			if (!pForceInsert && pAsset.getID() != 0) {

                // Validate file contents if they are populated
                pAsset = validateFileInfos(pCon, pUserID, oldAsset, pAsset);

				// pAsset may now be the object returned by validateFileInfos, and every statement
				// below writes from it.
				if (pClearSFID) {
					// disconnect any SFID information
					SFIDFactory.getInstance().removeAllSFIDs(pCon,
							pAsset.getID());
				}
			} else {
				// insert asset
				if (oldAsset.getID() == 0 && pAsset.getID() > 0) {
					// Keeps a caller-supplied ID when no stored asset was found for it, i.e.
					// oldAsset has ID 0. This setID leaves the value unchanged.
					pAsset.setID(pAsset.getID());
				}
				// generate new ID
				else {
					// Otherwise a new ID comes from the ASSETS sequence, even when forceinsert was
					// given an ID that already has a stored asset.
					pAsset.setID(pCon.getNextID("ASSETS"));
				}
				// add the default custom access setting
				pAsset.addDefaultCustomAccessSetting(pCon);

				// generate UUID if necessary
				if (pAsset.getUUID() == null || pAsset.getUUID().equals("")
						|| !UUIDFactory.getInstance().verifyUUID(pAsset.getUUID())) {
					// A UUID that is missing, empty or fails verification is replaced. Up to 10
					// candidates are checked against stored assets, and if all 10 collide the last
					// one is used anyway.
					String lNewUUID = null;
					boolean lUUIDOk = false;
					int lAttempts = 10;
					while (!lUUIDOk && lAttempts-- > 0) {
						lNewUUID = UUIDFactory.getInstance().generateUUID();

						sql = "select count(*) c from assets where uuid="
								+ cursor.format(lNewUUID);
						boolean rc = cursor.doSelect(sql);
						while (rc && cursor.fetch()) {
							if (cursor.getLong("c") == 0) {
								lUUIDOk = true;
							}
						}
					}
					pAsset.setUUID(lNewUUID);
				}

				// The insert writes only core columns; the update below fills the rest for new and
				// existing assets alike. UUIDs are stored lower-cased. createdbyid falls back to
				// the submitter when no creator ID above 0 is set.
				sql = "insert into assets(id, uuid, name, assettypeid, activestatus, quicksubmit, createdbyid, createddate";
				sql += ") values (";
				sql += cursor.format(pAsset.getID()) + ", ";
				sql += cursor.format(pAsset.getUUID().toLowerCase()) + ", ";
				sql += cursor.format(pAsset.getName()) + ", ";
				sql += cursor.format(pAsset._getType(pCon).getID()) + ", ";
				sql += cursor.format(pAsset.getActiveStatus()) + ", ";
				sql += cursor.format(pAsset.isQuickSubmit() ? 1 : 0) + ", ";
				sql += (pAsset.getCreatedByID() > 0) ? cursor
						.format(pAsset.getCreatedByID())
						+ ", " : cursor.format(pAsset.getSubmittedByID()) + ", ";
				sql += "{fn now()})";
				cursor.doSQL(sql);
				pAsset.setCreatedByID(pUserID);

				// Fire event if the asset is created in an unsubmitted state
				if (pFireEvents
						&& pAsset.getRegistrationStatus() < RegistrationStatusFactory.SUBMITTED.intValue()) {
					// Only when pFireEvents is set, a new asset whose registration status is below
					// SUBMITTED fires an unsubmission event.
					AssetUnSubmissionEvent event = new AssetUnSubmissionEvent(
							pAsset, new EventThrowerID(pAsset.getID(), Asset.class.getName()),
							pAsset.getCreatedByID(), pAsset.getSubmittedByID(),
							null);
					event.fire(pCon);
				}
			}

			// runs for old OR new...
			long vendorid = pAsset.getVendorID();

			// generate UUID if necessary
			if (pAsset.getUUID() == null || pAsset.getUUID().equals("")) {
				pAsset.setUUID(UUIDFactory.getInstance()
						.generateUUID());
			}

			// Runs for both paths, so a new asset gets its version, notification email and
			// updateddate here.
			sql = "update assets set ";
			sql += "activestatus=" + cursor.format(pAsset.getActiveStatus())
					+ ", ";
			sql += "quicksubmit="
					+ cursor.format(pAsset.isQuickSubmit() ? 1 : 0) + ", ";
			sql += "uuid=" + cursor.format(pAsset.getUUID().toLowerCase())
					+ ", ";
			sql += "name=" + cursor.format(pAsset.getName()) + ", ";
			if (pAsset._getType(pCon) != null) {
				sql += "assettypeid="
						+ cursor.format(pAsset._getType(pCon).getID()) + ", ";
			}
			sql += "version=" + cursor.format(pAsset.getVersion()) + ", ";

			sql += "notificationemail="
				+ cursor.format(pAsset.getNotificationEmail()) + ", ";

			// A vendor ID of 0 or less leaves the stored vendorid as it is. Likewise, a null type
			// leaves assettypeid unchanged.
			if (vendorid > 0) {
				sql += "vendorid=" + cursor.format(vendorid) + ", ";
			}
			sql += "updateddate={fn NOW()} ";
			sql += "where id=" + cursor.format(pAsset.getID());
			int rowsAffected = cursor.doSQL(sql);

			// Exactly one row must match. Zero rows means the ID is not in assets.
			if (rowsAffected != 1) {
				throw new LoggableException("The asset with id = \""
						+ pAsset.getID() + "\" does not exist");
			}

			// The description is written through a bound parameter in a separate statement rather
			// than concatenated into the update.
			sql = "update assets set description=? where id=?";
			prepStmt = pCon.getNativeConnection().prepareCursor(sql);
			prepStmt.setString(1, pAsset.getDescription());
			prepStmt.setLong(2, pAsset.getID());
			prepStmt.doSQL();

			if (prepStmt != null) {
				prepStmt.cleanup();
			}

		} catch (Exception e) {
			// Every failure, including the missing-asset check, reaches the caller as this generic
			// exception with the original as cause.
			throw new Exception("Error saving base asset.", e);
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}

			if (prepStmt != null) {
				prepStmt.cleanup();
			}
		}
        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_BaseAsset");
        return true;
	}


    /**
     * Saves the parts of an asset that live in their own tables: submission files, file entries,
     * security settings, assigned users, contacts and policy assertions. Each saveOrUpdate_ method
     * compares the new asset with the old one and returns whether it wrote anything.
     */
	/**
	 * Adds a file entry for each submission file marked for import and removes from disk each one
	 * marked for delete. Nothing happens unless both the upload path and the upload repository
	 * setting are non-empty. Always returns true when no exception is thrown.
	 */
	protected boolean saveOrUpdate_SubmissionFiles(DBconnection pCon,Asset pNewAsset, Asset pOldAsset) throws Exception
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		try {
			String uploadRepositoryName = settingsBroker.getStringSetting("cmee.server.paths.upload-repository");
			String uploadPath = settingsBroker.getStringSetting("cmee.server.paths.upload");
			// submission files are only handled with valid settings
			if (uploadPath != null && !uploadPath.equals("")
			&& uploadRepositoryName != null && !uploadRepositoryName.equals(""))
			{
				List submissionfilelist = pNewAsset._getSubmissionFiles();
				Iterator submissionfiles = submissionfilelist.iterator();
				// Example: with repository "uploads", asset 42 and file "a.zip", the URI is
				// FileInfo.PROTOCOL + "uploads/42/a.zip".
				String submissionpath = FileInfo.PROTOCOL + uploadRepositoryName + "/" + pNewAsset.getID() + "/";
				while (submissionfiles.hasNext())
				{
					SubmissionFileInfo submissionfile = (SubmissionFileInfo)submissionfiles.next();
					if (submissionfile.isMarkedForImport())
					{
						FileInfo newfileinfo = new FileInfo();
						newfileinfo.setName(submissionfile.getName());
						newfileinfo.setURI(submissionpath + submissionfile.getName());
						// add a default CAS
						newfileinfo.addDefaultCustomAccessSetting();
						pNewAsset.addFile(newfileinfo);				
					}
					if (submissionfile.isMarkedForDelete())
					{
						File rootdir = new File(uploadPath);
						File assetdir = new File(rootdir,String.valueOf(pNewAsset.getID()));
						File submissionfileFile = new File(assetdir,submissionfile.getName());
						boolean success = false;
						// The delete runs only when the file resolves inside this asset's own
						// folder, so a name holding ".." cannot reach other files.
						if (isInsideFolder(assetdir, submissionfileFile) && submissionfileFile.delete())
						{
							success = true;
						} else {
							success = false;
						}
					}
				}
			}
		} catch(Exception e) {
			throw new Exception("Error saving submission files.", e);         
		}             
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_SubmissionFiles");
		return true;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
	 * keeps "/up/12" from matching "/up/123/x"; the folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File pFolder, File pFile) throws IOException
	{
		String lFolderPath = pFolder.getCanonicalPath();
		String lFilePath = pFile.getCanonicalPath();
		return lFilePath.startsWith(lFolderPath + File.separator);
	}

	/**
	 * Returns false only when CAS is enabled and the old and new settings match. The "cmee" CAS is
	 * added in the finally block on every path, including that early return and a failure; errors
	 * from that add are dropped.
	 */
	protected boolean saveOrUpdate_SecuritySettings(DBconnection pCon,Asset pNewAsset, Asset pOldAsset, long userid, boolean pIsNewAsset) throws Exception
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		try
		{
			if (RBACHelper.getInstance().isAssetCasEnabled())
			{
				// containsAll in both directions compares the lists as sets, so order and repeats
				// do not count as a change.
				if ( !pNewAsset._getCustomAccessSettings().containsAll(pOldAsset._getCustomAccessSettings())
						|| !pOldAsset._getCustomAccessSettings().containsAll(pNewAsset._getCustomAccessSettings()) )
				{
					// A new asset may always set its CAS. For an existing asset, a user without
					// edit rights leaves the stored CAS untouched, and the method still returns
					// true.
					if (AssetChecker.getInstance().canEditSecuritySettings(pCon,userid,pNewAsset)
							|| pIsNewAsset)
					{
						// clear out old cas
						CasHelper.getInstance().getCasLinker(Asset.class.getName(),"ASSET_CAS").removeAllCas(pCon,pNewAsset.getID());
						// add new cas
						List lCasIds = pNewAsset._getCustomAccessSettings();
						CasHelper.getInstance().getCasLinker(Asset.class.getName(),"ASSET_CAS").addMultipleCas(pCon,pNewAsset.getID(),lCasIds);
					}
				}
				else
				{
					// the security settings are unchanged
					return false;
				}
			}
		}
		catch (Exception e)
		{
			throw new LoggableException(e);
		}
		// no matter what, assign the cmee CAS
		finally
		{
			try
			{
				CasHelper.getInstance().getCasLinker(Asset.class.getName(),"ASSET_CAS").addCas(pCon,pNewAsset.getID(),"cmee");
			}
			catch (Exception e)
			{
			}
		}
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_SecuritySettings");
		return true;
	}
		
	/**
	 * Splits files into added, updated and deleted, then writes each group. Added and deleted
	 * groups make the result true; updated files set it from their own comparison.
	 */
	protected boolean saveOrUpdate_Files(DBconnection pCon, Asset pNewAsset, Asset pOldAsset, long userid) throws Exception
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();

		DBcursorEx  cursor          = null;
		String      sql             = null;
		String      sqlConfigfile   = null;

		List  newFiles = pNewAsset._getFiles();
		List  oldFiles = pOldAsset._getFiles();
		List  deletedFiles = new ArrayList();
		List  addedFiles = new ArrayList();
		List  updatedFiles = new ArrayList();

		FileInfo   file;
		SFIDInfo   sfids[] = pNewAsset.getSFIDInfos();
		long       oldfileid;
		long       fileid;

		boolean lRet = false;

		DBcursorEx  cursorConfigfile= null;
		boolean    rc = false;

		try
		{
			cursor = pCon.getCursor();
			cursorConfigfile = pCon.getNewCursor();
			partition(newFiles,oldFiles,addedFiles,deletedFiles,updatedFiles);

			// Added Files
			Iterator addedFilesItr = addedFiles.iterator();
			while(addedFilesItr.hasNext())
			{
				lRet = true;

				file = (FileInfo)addedFilesItr.next();
				validateFileURILength(file);

				// The id held before the insert is a temporary one. The first SFID pointing at it
				// is moved to the new database id.
				oldfileid = file.getID();
				fileid = pCon.getNextID("FILES");

				// set the files id to the sfids
				for (int i=0;i<sfids.length;i++)
				{
					if (sfids[i].getFileInfoID() == oldfileid)
					{
						sfids[i].setFileInfoID(fileid);
						break;
					}
				}

				// insert into the files table
				sql = "insert into files (id, securitylevel, activestatus, name, description, relativeuri, location) values (";
				sql +=  cursor.format(fileid)               + ", ";
				sql +=  cursor.format(0L)                   + ", ";
				sql +=  cursor.format(file.getActiveStatus())           + ", ";
				sql +=  cursor.format(file.getName())       + ", ";
				sql +=  cursor.format(file.getDescription())+ ", ";
				sql +=  cursor.format(file.getRelativeUri())+ ", ";
				sql +=  cursor.format(file.getURI())        + " )";
			
				// The id is set on the object before the insert so that later steps and callers
				// see the stored id.
				file.setID(fileid);

				cursor.doSQL(sql);

				if (!file.getFileStorage().equals(""))
				{
					// insert lob file
					pCon.getNativeConnection().saveBlob("fileinfostorage","fileid",fileid,"fileinfo",file.getFileStorage());

					// udpate the type, only a numeric type id goes into the statement
					String addedfileinfotype = null;
					// A missing or non-numeric type id leaves this null, and the statement then
					// sets fileinfotypeid = null.
					try {
						addedfileinfotype = "" + Long.parseLong(file.getFileTypeID());
					} catch (Exception skip) {}
					sql = "update fileinfostorage set fileinfotypeid = " + addedfileinfotype + " where fileid = " + fileid;
					cursor.doSQL(sql);
				}
				// Add to the xref table
				sql = "insert into assetfiles(assetid, fileid) values (";
				sql = sql + cursor.format(pNewAsset.getID()) + ", ";
				sql = sql + cursor.format(fileid) + ") ";
				cursor.doSQL(sql);

				// add the security settings
				saveSecuritySettings(pCon,true,pNewAsset,file,userid);
			}

			// Updated Files 
			Iterator updatedFilesItr = updatedFiles.iterator();
			while(updatedFilesItr.hasNext())
			{
				file = (FileInfo)updatedFilesItr.next();
				validateFileURILength(file);

				FileInfo oldFile = null;
				for (int i=0; oldFiles != null && i < oldFiles.size(); i++)
				{
					if (oldFiles.get(i).equals(file))
					{
						oldFile = (FileInfo)oldFiles.get(i);
						break;
					}
				}
				if (isLogSameFileInfo(file,oldFile))
				{
					lRet = false;
				}
				else
				{
					lRet = true;
				}

				fileid = file.getID();
				if (fileid < 1){
					// Files in the updated group must already carry a database id of 1 or more.
					throw new Exception("Logic Error, this is an existing file, but it has a new id");
				}

				// update files
				sql = "update files set ";
				sql = sql + "activestatus=" + cursor.format(file.getActiveStatus())           + ", ";
				sql = sql + "name=" + cursor.format(file.getName())         + ", ";
				sql = sql + "description=" + cursor.format(file.getDescription())  + ", ";
				sql = sql + "location=" + cursor.format(file.getURI())      + " ";
				sql = sql + "where id=" + cursor.format(fileid);
				cursor.doSQL(sql);
				// Drops the cached entry so later reads see the row just written.
				FileInfoFactory.getInstance().removeFileInfoFromCache(pCon,new Long(fileid));

				if (file.getFileStorage() != null 
					&& !file.getFileStorage().equals(""))
				{
					// update the lob file
					pCon.getNativeConnection().saveBlob("fileinfostorage","fileid",fileid,"fileinfo",file.getFileStorage());

					// update the file type of the lob
					String fileinfotype = null;
					// Same null rule as for added files: a non-numeric type id writes
					// fileinfotypeid = null.
					try {
						fileinfotype = "" + Long.parseLong(file.getFileTypeID());
					} catch (Exception skip) {}
					sql = "update fileinfostorage set fileinfotypeid = " + fileinfotype + " where fileid = " + fileid;
					cursor.doSQL(sql);
				} else {
					// no lob content any more, remove a stored lob
					sqlConfigfile = "select fileid as c from fileinfostorage where fileid=";
					sqlConfigfile = sqlConfigfile + fileid;
					rc = cursorConfigfile.doSelect(sqlConfigfile);
					while (rc && cursorConfigfile.fetch()) {
						cursorConfigfile.getLong("c");
						if (fileid == cursorConfigfile.getLong("c")) {
							sql = "delete from fileinfostorage where fileid=";
							sql = sql + fileid ;
							cursor.doSQL(sql);
						}
					}
				}

				// add the security settings
				saveSecuritySettings(pCon,false,pNewAsset,file,userid);
			}

			// Deleted Files
			if (deletedFiles.size()>0)
			{
				lRet = true;

				// build a list for the delete
				StringBuffer deleteListSB = new StringBuffer("(");
				for (int i=0; i<deletedFiles.size(); i++)
				{
					if (i>0) deleteListSB.append(", ");

					file = (FileInfo)deletedFiles.get(i);
				
					// clear out the security settings
					clearSecuritySettings(pCon,file);

					fileid = file.getID();
					deleteListSB.append(fileid);

					// set the fileid to zero on the submission file.
					for (int j=0;j<sfids.length;j++)
					{
						if (sfids[j].getFileInfoID() == fileid)
						{
							// An SFID that pointed at a deleted file is reset to 0.
							sfids[j].setFileInfoID(0);
							break;
						}
					}
				}
				deleteListSB.append(")");
				String deleteListString = deleteListSB.toString();

				// Rows that refer to the file id go before the files row.
				sql = "delete from assetfiles where fileid in " + deleteListString;
				cursor.doSQL(sql);

				sql = "delete from fileinfostorage where fileid in " + deleteListString;
				cursor.doSQL(sql);

				sql = "delete from files where id in " + deleteListString;
				cursor.doSQL(sql);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (cursorConfigfile != null) cursorConfigfile.cleanup();

			if (cursor != null)    cursor.cleanup();
		}
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_Files");
		return lRet;
	}
	
	protected boolean isLogSameFileInfo(FileInfo pNew, FileInfo pOld)
	{
		boolean lBaseEqual = true;

		lBaseEqual =  pNew.getID() == pOld.getID() ? lBaseEqual : false;

		// the string params need extra work to avoid NULLposs
		lBaseEqual =  (this.isLogSameString(pNew.getName(),pOld.getName()))                 ? lBaseEqual : false;
		lBaseEqual =  (this.isLogSameString(pNew.getDescription(),pOld.getDescription()))   ? lBaseEqual : false;
		lBaseEqual =  (this.isLogSameString(pNew.getURI(),pOld.getURI()))                   ? lBaseEqual : false;

		return lBaseEqual;
	}

	protected boolean isLogSameString(String pNew, String pOld)
	{
		// both null or empty counts as equal
		if ((pNew==null || pNew.length() == 0)
			&& (pOld==null || pOld.length() == 0))
		{
			return true;
		}

		// now then if either are null they are not equal
		if ((pNew==null && pOld != null)
				|| (pNew!=null && pOld==null))
		{
			return false;
		}
	
		// neither is NULL, see if they are equal
		return pNew.equals(pOld);
	}


	/**
	 * Rewrites the asset's assignees only when the id lists differ. When events are requested, it
	 * fires assign and unassign events for the difference.
	 */
	protected boolean saveOrUpdate_AssignedUsers(DBconnection pCon, Asset pNewAsset, Asset pOldAsset,boolean pFireEvents, long pUserID) throws SQLException,Exception
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		DBcursorEx  lcursor = null;
		DBcursorEx  cursor = null;

		try
		{
			List newAssignedUsersList = pNewAsset._getAssignedUsers();
			List oldAssignedUsersList = pOldAsset._getAssignedUsers();

			if (!dirtyCheckByID(newAssignedUsersList,oldAssignedUsersList))
			{
				return false;  /* do nothing if ids are same */
			}

			String sql = null;
			/*
			** now get the pre save list for later compare
			*/
			List  lOriginal = new ArrayList();
			List  lNew = new ArrayList();

			// The stored assignees are read before the delete so the change can be worked out
			// afterwards.
			sql = "SELECT assigntoid FROM assetassignees WHERE assetid = ?";
			cursor = pCon.getNativeConnection().prepareCursor(sql);
			cursor.setLong(1, pNewAsset.getID());
			boolean rc = cursor.doSelect();
			while (rc && cursor.fetch())
			{
				// Both lists hold ids as decimal strings, so contains() compares them the same
				// way.
				lOriginal.add(cursor.getString("assigntoid"));
			}
			cursor.cleanup();

			// clear out the old
			sql = "DELETE FROM assetassignees WHERE assetid = ?";
			cursor = pCon.getNativeConnection().prepareCursor(sql);
			cursor.setLong(1, pNewAsset.getID());
			cursor.doSQL();

			// insert the new
			sql = "INSERT INTO assetassignees(assigntoid, assetid, assigneddate) ";
			sql += "VALUES (?, ?, ?)";
			lcursor = pCon.getNativeConnection().prepareCursor(sql);

			// loop and add each assigned user
			for(int i=0;i<pNewAsset.getAssignedUsers().length;i++)
			{
				AssignedUser lUser = pNewAsset.getAssignedUsers()[i];
				// A user with no assigned date is stored with the current date.
				Date lDate = lUser.getAssignedDate() != null ? lUser.getAssignedDate() : new Date();
				lcursor.setLong(1,lUser.getUserID());
				lcursor.setLong(2,pNewAsset.getID());
				lcursor.setDate(3,new java.sql.Date(lDate.getTime()));
				lcursor.addBatch();
				// add the assigneduser id to the new list
				lNew.add(String.valueOf(lUser.getUserID()));
			}
			// actually insert the data
			lcursor.executeBatch();


			/*
			** Fire the NEW event
			*/
			List  lAssignIDs = new ArrayList();
			// Example: stored {1, 2} and new {2, 3} give an assign event for [3] and an unassign
			// event for [1].
			for (int i=0;i<lNew.size();i++)
			{
				if (!lOriginal.contains(lNew.get(i)))
				{
					lAssignIDs.add(lNew.get(i));
				}
			}
			if (pFireEvents && lAssignIDs.size() > 0)
			{
				IEvent event = new AssetAssignEvent(new EventThrowerID(pNewAsset.getID(),Asset.class.getName()),pUserID,lAssignIDs);
				event.fire(pCon);
			}
			
			// generate unassign as well
			List  lUnassignIDs = new ArrayList();
			for (int i=0;i<lOriginal.size();i++)
			{
				if (!lNew.contains(lOriginal.get(i)))
				{
					lUnassignIDs.add(lOriginal.get(i));
				}
			}
			if (pFireEvents && lUnassignIDs.size() > 0)
			{
				IEvent event = new AssetUnAssignEvent(new EventThrowerID(pNewAsset.getID(),Asset.class.getName()),pUserID,lUnassignIDs);
				event.fire(pCon);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			if (e.getNextException() != null)
			{
				e.getNextException().printStackTrace();
			}
			throw new Exception("Error saving assigned users.", e);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new Exception("Error saving assigned users.", ex);
		}
		finally
		{
			if (cursor != null)   cursor.cleanup();
			if (lcursor != null)   lcursor.cleanup();
		}
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_AssignedUsers");
		return true;
	}
	
	/**
	 * Dirty when the sizes differ, when a contact in the second list has no ID match in the first,
	 * or when any compared field differs. A null field is treated as an empty string.
	 */
	private boolean dirtyCheckContacts(List<Contact> pOldList, List<Contact> pNewList)
	{
		// if the lists are unequal sizes, the are definitely dirty
		if (pOldList.size() != pNewList.size())
			return true;
			
		// null values are compared as empty strings
		for (Contact lNewContact : pNewList) {
			boolean lContactFound = false;
			for (Contact lOldContact : pOldList) {
				if (lNewContact.getID() != lOldContact.getID())
					continue;
				lContactFound = true;
				if (!(lNewContact.getCity() == null ? "" : lNewContact.getCity()).equals(lOldContact.getCity() == null ? "" : lOldContact.getCity()))
					return true;
				if (!(lNewContact.getCompany() == null ? "" : lNewContact.getCompany()).equals(lOldContact.getCompany() == null ? "" : lOldContact.getCompany()))
					return true;
				if (!(lNewContact.getCountry() == null ? "" : lNewContact.getCountry()).equals(lOldContact.getCountry() == null ? "" : lOldContact.getCountry()))
					return true;
				if (!(lNewContact.getDisplayName() == null ? "" : lNewContact.getDisplayName()).equals(lOldContact.getDisplayName() == null ? "" : lOldContact.getDisplayName()))
					return true;
				if (!(lNewContact.getEmail() == null ? "" : lNewContact.getEmail()).equals(lOldContact.getEmail() == null ? "" : lOldContact.getEmail()))
					return true;
				if (!(lNewContact.getFaxNumber() == null ? "" : lNewContact.getFaxNumber()).equals(lOldContact.getFaxNumber() == null ? "" : lOldContact.getFaxNumber()))
					return true;
				if (!(lNewContact.getName() == null ? "" : lNewContact.getName()).equals(lOldContact.getName() == null ? "" : lOldContact.getName()))
					return true;
				if (!(lNewContact.getPhoneNumber() == null ? "" : lNewContact.getPhoneNumber()).equals(lOldContact.getPhoneNumber() == null ? "" : lOldContact.getPhoneNumber()))
					return true;
				if (!(lNewContact.getState() == null ? "" : lNewContact.getState()).equals(lOldContact.getState() == null ? "" : lOldContact.getState()))
					return true;
				if (!(lNewContact.getStreet1() == null ? "" : lNewContact.getStreet1()).equals(lOldContact.getStreet1() == null ? "" : lOldContact.getStreet1()))
					return true;
				if (!(lNewContact.getStreet2() == null ? "" : lNewContact.getStreet2()).equals(lOldContact.getStreet2() == null ? "" : lOldContact.getStreet2()))
					return true;
				if (!(lNewContact.getType() == null ? "" : lNewContact.getType()).equals(lOldContact.getType() == null ? "" : lOldContact.getType()))
					return true;
				if (!(lNewContact.getZip() == null ? "" : lNewContact.getZip()).equals(lOldContact.getZip() == null ? "" : lOldContact.getZip()))
					return true;

				// the matching contact is unchanged
				break;
			}
			// if we got to the end of the list and didn't find a matcing id, we are DIRTY
			if (!lContactFound)
				return true;
		}

		return false;
	}

	/**
	 * Replaces all contact links of the asset when the contacts changed. Each contact is saved
	 * first so that its id is known for the link row.
	 */
	protected boolean saveOrUpdate_Contacts(DBconnection pCon,Asset pNewAsset, Asset pOldAsset) throws SQLException,Exception
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
		DBcursorEx  cursor = null;
		try
		{
			List<Contact> newContactsList = pNewAsset._getContacts();
			List<Contact> oldContactsList = pOldAsset._getContacts();

			// if they are the same, don't do anything
			if (!dirtyCheckContacts(newContactsList,oldContactsList))
			{
				return false;  // do nothing
			}

			cursor = pCon.getCursor();
			String      sql             = null;

			// Remove all from Asset Contacts
			sql = "delete from assetcontacts where assetid=" + cursor.format(pNewAsset.getID());
			cursor.doSQL(sql);
			cursor.cleanup();

			// Sync Contacts
			Contact     lContacts[] = pNewAsset.getContacts();

			sql = "insert into assetcontacts (assetid, contactid, contacttype) values (?, ?, ?)";
			cursor = pCon.getNativeConnection().prepareCursor(sql);

			// loop through all the contacts
			for (int i=0; i<lContacts.length; i++)
			{
				Contact contact = lContacts[i];
				// save the contact
				contact = ContactFactory.getInstance().save(pCon,contact);

				// set the type from the newasset
				contact.setType(lContacts[i].getType());

				cursor.setLong(1, pNewAsset.getID());
				cursor.setLong(2, contact.getID());
				cursor.setString(3,contact.getType());
				cursor.addBatch();
			}
			// actually insert the data
			cursor.executeBatch();
		}
		catch(Exception e)
		{
			throw new Exception("Error saving contacts.", e);         
		}
		finally
		{
			if (cursor != null)   cursor.cleanup();
		}
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_Contacts");
		return true;
	}

	/**
	 * Does nothing when cmee.asset-policy.enable is off, and still returns true.
	 */
	protected boolean saveOrUpdate_PolicyAssertions(DBconnection pCon, Asset pAsset, Asset oldAsset, long userid) throws Exception 
	{
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();

		DBcursorEx cursor = null;
		try
		{
			// check to see is feature enabled
			if (SettingsBroker.getInstance().getBooleanSetting("cmee.asset-policy.enable"))
			{
				cursor = pCon.getCursor();
				updatePolicyAssertions(pCon, pAsset, cursor, pAsset.getID(), oldAsset, userid);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (cursor != null) cursor.cleanup();
		}
		lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_PolicyAssertions");
		return true;
	}

    protected boolean saveOrUpdate_PolicyAssertionResults(DBconnection pCon,
                                                          Asset        pNewAsset,
                                                          Asset        pOldAsset) throws SQLException, Exception
    {
        PerformanceTimer lTimer = new PerformanceTimer();
        DBcursorEx cursor = null;
        String     sql    = null;

        lTimer.startTimer();
        try
        {
            // All existing results for the asset are deleted and the new ones reinserted, each
            // with a fresh ID, so result IDs change on every save. The old asset is not consulted.
            sql = "delete from policyassertionresults where assetid=?";
            cursor = pCon.getNativeConnection().prepareCursor(sql);
            cursor.setLong(1, pNewAsset.getID());
            cursor.doSQL();
            cursor.cleanup();

            PolicyAssertionResult[] results = pNewAsset.getPolicyAssertionResults();
            sql  = "insert into policyassertionresults(id, policyassertionid, assetid, evaluationdate, evaluationvalue, evaluationinformation)";
            sql += " values (?, ?, ?, ?, ?, ?)";
            cursor = pCon.getNativeConnection().prepareCursor(sql);

            for (int i=0; i < results.length; i++)
            {
                cursor.setLong(1, pCon.getNextID("POLICYASSERTIONRESULTS"));
                cursor.setLong(2, results[i].getAssertionID());
                cursor.setLong(3, pNewAsset.getID());
                // Bound as a SQL DATE. A null evaluation date throws here and is reported as the
                // wrapped error below.
                cursor.setDate(4, new java.sql.Date(results[i].getEvaluationDate().getTime()));
                cursor.setString(5, results[i].getEvaluationValue());
                cursor.setString(6, results[i].getEvaluationInformation());

                cursor.addBatch();
            }

            cursor.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
            // The cause is printed and then wrapped. The timer is logged only when the save
            // succeeds.
            throw new Exception("Error saving policy assertion results.", e);
        } finally {
            if (cursor != null) {cursor.cleanup();}
        }
        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_PolicyAssertionResults");
        return true;
    }

    /**
     * Two results count as the same when their ID, asset ID and assertion ID agree. Evaluation
     * date, value and information are not compared, so a re-evaluated result still matches its old
     * copy.
     */
    protected boolean isSamePolicyAssertionResult(PolicyAssertionResult pNew,
                                                  PolicyAssertionResult pOld)
    {
        boolean lBaseEqual = true;

        lBaseEqual = pNew.getID() == pOld.getID() ? lBaseEqual : false;
        lBaseEqual = pNew.getAssetID() == pOld.getAssetID() ? lBaseEqual : false;
        lBaseEqual = pNew.getAssertionID() == pOld.getAssertionID() ? lBaseEqual : false;
            
        return lBaseEqual;
    }
    
    /**
     * Reports whether the policy assertion results differ between the two assets. Each loop
     * returns on its first decision, so the answer is false only when both arrays are empty. Any
     * old result without a match, or any new result at all, yields true.
     */
    protected boolean dirtyCheck_PolicyAssertionResults(Asset pNewAsset,
                                                        Asset pOldAsset) throws Exception
    {
        PolicyAssertionResult[] lNewResults = pNewAsset.getPolicyAssertionResults();
        PolicyAssertionResult[] lOldResults = pOldAsset.getPolicyAssertionResults();

        ArrayList lInsertList = new ArrayList();
        ArrayList lDeleteList = new ArrayList();
        ArrayList lUpdateList = new ArrayList();

        //determine the deletes
        try
        {
            //go through old results,
            //  for each, go through new results,
            //  for each, check for equality
            //  for same, then no need to delete, otherwise need to delete
            for (int i=0; i< lOldResults.length; i++)
            {
                PolicyAssertionResult lOldPolicyAssertionResult = lOldResults[i];

                List containsList = new ArrayList();
                for (int j=0; j< lNewResults.length; j++)
                {
                    PolicyAssertionResult lNewPolicyAssertionResult = lNewResults[j];

                    if (isSamePolicyAssertionResult(lNewPolicyAssertionResult, lOldPolicyAssertionResult))
                    {
                        containsList.add(lNewPolicyAssertionResult);
                        break;
                    }
                }
                
                if (containsList.size() <= 0)
                {
                    lDeleteList.add(lOldPolicyAssertionResult);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            throw new Exception("Error determining delete list.", e);
        }
        
        //determine the updates and inserts
        try
        {
            //go through new results,
            //  for each, go through old results,
            //  for each, check for equality
            //  for same, then need update, otherwise need insert
            for (int i=0; i< lNewResults.length; i++)
            {
                PolicyAssertionResult lNewPolicyAssertionResult = lNewResults[i];
            
                List containsList = new ArrayList();
                for (int j=0; j< lOldResults.length; j++)
                {
                    PolicyAssertionResult lOldPolicyAssertionResult = lOldResults[j];
                    
                    if (isSamePolicyAssertionResult(lNewPolicyAssertionResult, lOldPolicyAssertionResult))
                    {
                        containsList.add(lNewPolicyAssertionResult);
                        break;
                    }
                }
            
                if (containsList.size() > 0)
                {
                    lUpdateList.add(lNewPolicyAssertionResult);
                    return true;
                }
                
                lInsertList.add(lNewPolicyAssertionResult);
                return true;
            }
        }
        catch (Exception e)
        {
            throw new Exception("Error determining update and insert lists.", e);
        }

        if (lInsertList.size() <= 0 &&
        	lUpdateList.size() <= 0 &&
        	lDeleteList.size() <= 0)
        {
        	return false;
        }
        
        // we are dirty
        return true;
    }
    
    protected boolean saveOrUpdate_SFIDInfos(DBconnection pCon, Asset pNewAsset, Asset pOldAsset)
    {
        PerformanceTimer lTimer = new PerformanceTimer();

        lTimer.startTimer();
        // There is no comparison with the old asset. The infos are passed on every save and true
        // is always returned.
        SFIDFactory.getInstance().addSFIDInfos(pCon, pNewAsset.getSFIDInfos(), pNewAsset.getID());
        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_SFIDInfos");
        
        return true;
    }

    protected boolean saveOrUpdate_Categorizations(DBconnection pCon, Asset pNewAsset, Asset pOldAsset) throws SQLException, Exception
    {
        PerformanceTimer lTimer = new PerformanceTimer();
        DBcursorEx       cursor = null;
        String           sql    = null;

        lTimer.startTimer();
        try
        {
            // Categorizations are replaced wholesale: every row for the asset is deleted, then the
            // current ones are inserted. There is no dirty check, so this returns true whenever it
            // does not throw.
            cursor = pCon.getCursor();
            // remove all the old categorizations for this asset
            sql = "delete from assetcategorizations where assetid=" + cursor.format(pNewAsset.getID());
            cursor.doSQL(sql);
            cursor.cleanup();

            // get the categorization types on this asset
            Iterator lCategorizationTypes = pNewAsset._getCategorizations().keySet().iterator();

            // With no categorization types on the asset, only the delete runs.
            if (lCategorizationTypes.hasNext())
            {
                sql = "insert into assetcategorizations (assetid, catid) values (?, ?)";
                cursor = pCon.getNativeConnection().prepareCursor(sql);

                // we need to make sure that we are not trying to assign the same category
                // more than once
                List assignedCategorizations = new ArrayList();

                // now loop through each of the categorization types on this asset.
                // identical categories can be added from similar types, so care must
                // be taken to only insert unique records
                while (lCategorizationTypes.hasNext())
                {
                    // look up all categorizations of the given type on the asset
                    Long lCategorizationTypeID = (Long)lCategorizationTypes.next();
                    ArrayList lCategorizations = (ArrayList)pNewAsset._getCategorizations().get(lCategorizationTypeID);

                    // compile a list of categorizations to assign
                    if (lCategorizations != null && !lCategorizations.isEmpty())
                    {
                        Iterator cats = lCategorizations.iterator();
                        while (cats.hasNext())
                        {
                            Categorization cat = (Categorization) cats.next();

                            // Boxed so that List.contains compares IDs by value.
                            Long catID = new Long(cat.getID());
                            if (!assignedCategorizations.contains(catID))
                            {
                                assignedCategorizations.add(catID);

                                cursor.setLong(1, pNewAsset.getID());
                                cursor.setLong(2, cat.getID());

                                cursor.addBatch();
                            }
                        }
                    }
                    // The cached type is cleared for every type key on the asset, even when that
                    // type has no categorizations.
                    CategorizationFactory.getInstance().removeCategorizationTypeFromCache(pCon, lCategorizationTypeID);
                }

                cursor.executeBatch();
            }
        } catch (Exception e) {
            throw new Exception("Error saving categorizations.", e);
        } finally {
            if (cursor != null) {cursor.cleanup();}
        }
        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_Categorizations");
        return true;
    }

    /**
     * Adds each entity ID as a Long to the given set and returns that same set, so IDs seen in
     * several arrays or calls are held once.
     */
    protected Set getUniqueIDs(Set pSet, IEntity[] pEntity)
    {
        for (int i=0; i< pEntity.length; i++)
        {
            pSet.add(new Long(pEntity[i].getID()));
        }

        return pSet;
    }

    public boolean saveOrUpdate_Relationships(DBconnection pCon,
    									      Asset 	   pNewAsset,
    										  Asset 	   pOldAsset,
    										  long         userid,
    										  List<Long>   pKnownRelationshipTypes) throws SQLException, Exception
    {
        PerformanceTimer lTimer = new PerformanceTimer();

        lTimer.startTimer();

        // IDs of the assets on the other side of every changed relationship
        Set<Long> modifiedRelatedAssets = new HashSet<Long>();

        DBcursorEx deleteCursor = null;
        DBcursorEx insertCursor = null;
        List insert = new ArrayList();
        List delete = new ArrayList();
        List update = new ArrayList();
        List oldData = null;
        List newData = null;
        // Text of every batched statement, printed only if saving fails.
        List<String> debuginfo = new ArrayList<String>();
        String deleteSQL = "delete from assetrelationships where primaryid=? and secondaryid=? and typeid=?";
        String insertSQL = "insert into assetrelationships (primaryid, secondaryid, typeid) values (?, ?, ?)";

        try
        {
            RelationshipType newType = null;
            RelationshipType oldType = null;

            // Type IDs from both assets are merged so that a type present only on the old asset is
            // still visited, with empty new ID lists. The TreeSet holds each ID once and visits
            // them in ascending order.
            TreeSet lRelTypes = new TreeSet();

	        getUniqueIDs(lRelTypes, pNewAsset.getRelationshipTypes());
            getUniqueIDs(lRelTypes, pOldAsset.getRelationshipTypes());

            Long     typeID = null;
            Iterator relationshipTypes = lRelTypes.iterator();
            while (relationshipTypes.hasNext())
            {
                typeID = (Long)relationshipTypes.next();

                newType = (RelationshipType)pNewAsset._getRelationshipTypes(pCon).get(typeID);
                oldType = (RelationshipType)pOldAsset._getRelationshipTypes(pCon).get(typeID);

                //check primary
                if (newType != null)
                {
                    // Rows for this pass bind the listed asset as primaryid and this asset as
                    // secondaryid. The secondary pass below binds them the other way round.
                    newData = Arrays.asList(newType.getPrimaryIDs());
                }
                else
                {
                    newData = new ArrayList();
                }

                if (oldType != null)
                {
                    oldData = Arrays.asList(oldType.getPrimaryIDs());
                }
                else
                {
                    oldData = new ArrayList();
                }

                partition(newData, oldData, insert, delete, update);

                if (delete.size() > 0)
                {
                    // Each cursor is prepared once, on first need, and collects rows for every
                    // type and both directions. Nothing reaches the table until the batches run
                    // after the loop.
                    if (deleteCursor == null)
                    {
                        deleteCursor = pCon.getNativeConnection().prepareCursor(deleteSQL);
                    }

                    Long temp = null;

                    for (int i=0, size=delete.size(); i<size; i++)
                    {
                        temp = (Long)delete.get(i);

                        // Null IDs in the lists are skipped and never reach the batch or the
                        // modified set.
                        if (temp != null)
                        {
                            deleteCursor.setLong(1, temp);
                            deleteCursor.setLong(2, pNewAsset.getID());
                            deleteCursor.setLong(3, typeID.longValue());
                            debuginfo.add("(1) delete from assetrelationships where secondaryid=" + pNewAsset.getID() + " and primaryid=" + temp.longValue() + " and typeid=" + typeID.longValue());

                            deleteCursor.addBatch();

                            // add to the modified set of relationships
                            modifiedRelatedAssets.add(temp);
                        }
                    }
                }

                if (insert.size() > 0)
                {
                    if (insertCursor == null)
                    {
                        insertCursor = pCon.getNativeConnection().prepareCursor(insertSQL);
                    }

                    Long temp = null;

                    for (int i=0, size=insert.size(); i<size; i++)
                    {
                        temp = (Long)insert.get(i);

                        if (temp != null)
                        {
                            insertCursor.setLong(1, temp);
                            insertCursor.setLong(2, pNewAsset.getID());
                            insertCursor.setLong(3, typeID.longValue());

                            insertCursor.addBatch();
                            debuginfo.add("(2) insert into assetrelationships (secondaryid, primaryid, typeid) values (" + pNewAsset.getID() + ", " + temp.longValue() + ", " + typeID.longValue() + ")");

                            // add to the modified set of relationships
                            modifiedRelatedAssets.add(temp);

                            // fire a new version event when a next-version relationship is added
                            // and this asset is not registered
                            if (pNewAsset.getRegisteredByID() == 0 &&
                            		newType.getName().equals("next-version"))
                            {
								// Thrower is the related asset and target is this asset. The event
								// fires before the insert batch executes after the loop, so the
								// new relationship row is not yet written when it is handled.
								IEvent event = new AssetNewVersionEvent(
                                										new EventThrowerID(
                                												temp,
                                												Asset.class.getName()),
                                										userid,
                                										null,
                                										pNewAsset.getID());
                            	event.fire(pCon);
                            }
                        }
                    }
                }

                //check secondary
                if (newType != null)
                {
                    newData = Arrays.asList(newType.getSecondaryIDs());
                }
                else
                {
                    newData = new ArrayList();
                }

                if (oldType != null)
                {
                    oldData = Arrays.asList(oldType.getSecondaryIDs());
                }
                else
                {
                    oldData = new ArrayList();
                }

                partition(newData, oldData, insert, delete, update);

                if (delete.size() > 0)
                {
                    if (deleteCursor == null)
                    {
                        deleteCursor = pCon.getNativeConnection().prepareCursor(deleteSQL);
                    }

                    Long temp = null;

                    for (int i=0, size=delete.size(); i<size; i++)
                    {
                        temp = (Long)delete.get(i);

                        if (temp != null)
                        {
                            deleteCursor.setLong(1, pNewAsset.getID());
                            deleteCursor.setLong(2, temp);
                            deleteCursor.setLong(3, typeID.longValue());
                            deleteCursor.addBatch();
                            debuginfo.add("(3) delete from assetrelationships where primaryid=" + pNewAsset.getID() + " and secondaryid=" + temp.longValue() + " and typeid=" + typeID.longValue());

                            // add to the modified set of relationships
                            modifiedRelatedAssets.add(temp);
                        }
                    }
                }

                if (insert.size() > 0)
                {
                    if (insertCursor == null)
                    {
                        insertCursor = pCon.getNativeConnection().prepareCursor(insertSQL);
                    }

                    Long temp = null;

                    for (int i=0, size=insert.size(); i<size; i++)
                    {
                        temp = (Long)insert.get(i);

                        if (temp != null)
                        {
                            insertCursor.setLong(1, pNewAsset.getID());
                            insertCursor.setLong(2, temp);
                            insertCursor.setLong(3, typeID.longValue());

                            insertCursor.addBatch();
                            debuginfo.add("(4) insert into assetrelationships (primaryid, secondaryid, typeid) values (" + pNewAsset.getID() + ", " + temp.longValue() + ", " + typeID.longValue() + ")");

                            // add to the modified set of relationships
                            modifiedRelatedAssets.add(temp);

                            // fire a new version event when a next-version relationship is added
                            // and the related asset is not registered
                            if (newType.getName().equals("next-version"))
                            {
                            	// On the secondary side the registration check is on the related
                            	// asset, so it is loaded here. The thrower is this asset and the
                            	// target is the loaded one. As above, the insert batch has not yet
                            	// run when the event fires.
                            	Asset nextVersion = get(pCon, temp.longValue());
                            	if (nextVersion.getRegisteredByID() == 0)
                            	{
    								IEvent event = new AssetNewVersionEvent(
                                    										new EventThrowerID(
                                    												pNewAsset.getID(),
                                    												Asset.class.getName()),
                                    										userid,
                                    										null,
                                    										nextVersion.getID());
                                	event.fire(pCon);
                            	}
                            }
                        }
                    }
                }
            }

	        // All batched deletes execute before any batched insert.
	        if (deleteCursor != null)
	        {
	            deleteCursor.executeBatch();
	            deleteCursor.cleanup();
	        }

	        if (insertCursor != null)
	        {
	            insertCursor.executeBatch();
	            insertCursor.cleanup();
	        }

            // relationships changed, so the cached related assets are stale
            modifiedRelatedAssets = getRelatedAssets(pCon, pNewAsset, modifiedRelatedAssets);

            // Only counterpart assets are evicted here. This asset's own cache entry is not
            // removed by this method.
            Iterator it = modifiedRelatedAssets.iterator();
            while (it.hasNext() )
            {
                Long lAssetID = (Long) it.next();

                // remove from the cache so that the related asset is refreshed.
                removeFromCache(pCon, lAssetID);
            }
        }
        catch (Exception e)
        {
            // Prints the batched statements and both assets as XML, then rethrows the original
            // exception unchanged.
            System.err.println("Error saving relationships ---------------------------------------------------------");

            for(int i=0; i< debuginfo.size(); i++)
            {
                System.err.println( debuginfo.get(i));
            }
            System.err.println("New Asset");
            System.err.println(pNewAsset.toXML(pCon));
            System.err.println("Old Asset");
            System.err.println(pOldAsset.toXML(pCon));
            System.err.println("End Error saving relationships -----------------------------------------------------");

            throw e;
        }
        finally
        {
            if (deleteCursor != null)
            {
                deleteCursor.cleanup();
            }

            if (insertCursor != null)
            {
                insertCursor.cleanup();
            }
        }

        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_Relationships");
        return true;
    }

    // When the asset is deleted, adds the IDs of all assets related to it to the given set.
    private Set<Long> getRelatedAssets( DBconnection pConn, Asset pAsset, Set<Long> pRelatedAssets )
    {
        // For a deleted asset, every asset on either end of any of its relationships is added, not
        // just those changed in this save, so each of them is evicted. For any other status the
        // set comes back as passed.
        if ( pAsset.getActiveStatus() == ActiveStatus.DELETED.getID() )
        {
            //gather the set of relationship type ids
            TreeSet     lRelationshipTypes   = new TreeSet();
            getUniqueIDs(lRelationshipTypes, pAsset.getRelationshipTypes());

            Iterator               lRelIterator         = lRelationshipTypes.iterator();
            while ( lRelIterator.hasNext() )
            {
                Long             typeID = (Long)lRelIterator.next();
                RelationshipType newType = (RelationshipType)pAsset._getRelationshipTypes(pConn).get(typeID);

                if ( newType != null )
                {
                    // for each related asset add it to the set
                    for ( int i = 0; i<newType.getPrimaryIDs().length; i++ )
                    {
                        if ( pRelatedAssets.contains( newType.getPrimaryIDs()[i] ) == false )
                        {
                            pRelatedAssets.add( newType.getPrimaryIDs()[i] );
                        }
                    }

                    for ( int i = 0; i<newType.getSecondaryIDs().length; i++ )
                    {
                        if ( pRelatedAssets.contains( newType.getSecondaryIDs()[i] ) == false )
                        {
                            pRelatedAssets.add( newType.getSecondaryIDs()[i] );
                        }
                    }
                }
            }
        }

        return pRelatedAssets;
    }

    protected boolean saveOrUpdate_Keywords(DBconnection pCon, Asset pNewAsset, Asset pOldAsset) throws SQLException, Exception
    {
        PerformanceTimer lTimer = new PerformanceTimer();
        DBcursorEx       cursor = null;

        lTimer.startTimer();
        try
        {
            // Keyword rows are rewritten only when dirtyCheck reports a change. Otherwise false is
            // returned before any SQL and the timer is not logged.
            if (!dirtyCheck(pNewAsset._getKeywords(), pOldAsset._getKeywords()))
            {
                return false;
            }

            cursor = pCon.getCursor();

            String sql = null;
            sql = "delete from assetkeywords where assetid=" + cursor.format(pNewAsset.getID());
            cursor.doSQL(sql);
            cursor.cleanup();

            Iterator keywords = pNewAsset._getKeywords().iterator();
            String   keyword  = null;

            sql = "insert into assetkeywords(id, assetid, keyword) values (?, ?, ?)";
            cursor = pCon.getNativeConnection().prepareCursor(sql);

            while (keywords.hasNext())
            {
                keyword = (String)keywords.next();
                // Each keyword row gets a fresh ID, so keyword IDs change whenever the keywords
                // are rewritten.
                cursor.setLong(1, pCon.getNextID("ASSETKEYWORDS"));
                cursor.setLong(2, pNewAsset.getID());
                cursor.setString(3, keyword);

                cursor.addBatch();
            }

            cursor.executeBatch();
        } catch (SQLException sqle) {
            throw sqle;
        } catch (Exception e) {
            throw new Exception("Error saving keywords.", e);
        } finally {
            if (cursor != null) {cursor.cleanup();}
        }

        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_Keywords");
        return true;
    }

    protected boolean saveOrUpdate_UniqueElement(DBconnection pCon, Asset pNewAsset, Asset pOldAsset) throws Exception
    {
        PerformanceTimer lTimer    = new PerformanceTimer();
        DBcursorEx       cursor    = null;
        String           sql       = null;

        lTimer.startTimer();
        try
        {
            cursor = pCon.getCursor();

            UniqueElement lNewElem      = pNewAsset.getUniqueElement();
            UniqueElement lOldElem      = pOldAsset.getUniqueElement();
            long          lNewID        = 0;
            long          lOldID        = 0;
            String        lNewValue     = "";
            String        lOldValue     = "";

            if (lNewElem != null)
            {
                lNewID    = lNewElem.getID();
                lNewValue = lNewElem.getValue();
            }

            if (lOldElem != null)
            {
                lOldID    = lOldElem.getID();
                lOldValue = lOldElem.getValue();
            }

            // A missing element compares as ID 0 with value "". So no element and an element with
            // ID 0 and an empty value count as equal, and nothing is written. A null value equals
            // only another null value.
            boolean lAreSame = true;
            lAreSame = lNewID == lOldID ? lAreSame : false;
            lAreSame = (lNewValue == null ? lOldValue == null : lNewValue.equals(lOldValue)) ? lAreSame : false;
            if (lAreSame)
            {
               return false;
            }

            // A missing, null or empty value removes the asset's stored value. The next block
            // handles every other case, so exactly one of the two runs.
            if (pNewAsset.getUniqueElement() == null ||
                pNewAsset.getUniqueElement().getValue() == null ||
                pNewAsset.getUniqueElement().getValue().equals(""))
            {
                sql = "delete from uniqueelementvalues where assetid=" + cursor.format(pNewAsset.getID());
                cursor.doSQL(sql);
            }

            if (pNewAsset.getUniqueElement() != null &&
                pNewAsset.getUniqueElement().getValue() != null &&
                !pNewAsset.getUniqueElement().getValue().equals(""))
            {
                UniqueElement lUnique = pNewAsset.getUniqueElement();

                // release the previous cursor
                cursor.cleanup();

                // choose between updating or inserting an element value based on if it's
                // ID is 0 -- no ID means that the element hasn't been persisted
                if (lUnique.getID() == 0)
                {
                    // The new ID is written back into the asset's element, so a later save of the
                    // same object takes the update branch.
                    lUnique.setID(pCon.getNextID("UNIQUEELEMENTVALUES"));

                    sql = "insert into uniqueelementvalues (ID, ASSETID, ASSETTYPEID, VALUE) values (?, ?, ?, ?)";
                    cursor = pCon.getNativeConnection().prepareCursor(sql);
                    cursor.setLong(1,   lUnique.getID());
                    cursor.setLong(2,   pNewAsset.getID());
                    cursor.setLong(3,   pNewAsset.getTypeID());
                    cursor.setString(4, lUnique.getValue());

                    cursor.doSQL();

                } else {
                    // The update is keyed by the element ID and also rewrites the asset and type
                    // IDs on that row.
                    sql = "update uniqueelementvalues set ASSETID=?, ASSETTYPEID=?, VALUE=? where ID=?";
                    cursor = pCon.getNativeConnection().prepareCursor(sql);
                    cursor.setLong(1,   pNewAsset.getID());
                    cursor.setLong(2,   pNewAsset.getTypeID());
                    cursor.setString(3, lUnique.getValue());
                    cursor.setLong(4,   lUnique.getID());

                    cursor.doSQL();
                }
            }
        } catch (SQLException sqle) {
            throw sqle;
        } catch (Exception e) {
            throw new Exception("Error saving unique element.", e);
        } finally {
            if (cursor != null) {cursor.cleanup();}
        }

        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_UniqueElement");
        return true;
    }

    protected boolean saveOrUpdate_CustomData(DBconnection pCon, Asset pNewAsset, Asset pOldAsset) throws Exception
    {
        PerformanceTimer lTimer = new PerformanceTimer();
        DBcursorEx       cursor = null;

        lTimer.startTimer();
        try
        {
            cursor = pCon.getCursor();

            // Unchanged data, including both being null, returns false before any SQL and without
            // logging the timer.
            if (pNewAsset.getCustomData() == null
                    ? pOldAsset.getCustomData() == null
                    : pNewAsset.getCustomData().equals(pOldAsset.getCustomData()))
            {
              return false;
            }

            String sql = null;

            // The old row is always removed first. A null or empty string leaves no row; anything
            // else is written as a blob.
            sql = "delete from assetxml where assetid=" + cursor.format(pNewAsset.getID());
            cursor.doSQL(sql);

            String xml = pNewAsset.getCustomData();

            if (xml != null && xml.length() > 0)
            {
                pCon.getNativeConnection().saveBlob("assetxml", "assetid", pNewAsset.getID(), "xml", xml);
            }
        } catch (Exception e) {
            throw new Exception("Error saving custom data.", e);
        } finally {
            if (cursor != null) {cursor.cleanup();}
        }

        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_CustomData");
        return true;
    }

   /**
    * This runs only when "cmee.project.producing.enabled" is true. When it does, every producing
    * project link of the new asset is passed in one call, as an empty list if there are none. The
    * method returns true unless an exception propagates.
    */
   protected boolean saveOrUpdate_ProducingProjects(DBconnection pCon, Asset pNewAsset, Asset pOldAsset, long userid) throws Exception {
		//START: DEBUG-LOG
			PerformanceTimer lTimer = new PerformanceTimer();
			lTimer.startTimer();
		//END: DEBUG-LOG

			if ( SettingsBroker.getInstance().getBooleanSetting("cmee.project.producing.enabled")) {
				EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
				List projectsList = new ArrayList();
				
				//----- Producing Projects -----//
				Project project;
				Iterator producingProjectsItr = pNewAsset._getProducingProjects(pCon).iterator();
				while (producingProjectsItr.hasNext()) {
					ILink lLink = (ILink)producingProjectsItr.next();
					project = (Project) lLink.getSecondaryEntity().getEntity();
					RelatedEntity relatedProject = new RelatedEntity(pCon, "project", project.getID(), RelationshipTypeFactory.REL_PRODUCEDASSET);
					
					projectsList.add(relatedProject);	
				}
				ILinkedEntity lEntity =  LinkBroker.getLinkedEntity(pNewAsset);
				lEntity.setEntityUserID(userid);
				linkBroker.setLinkedEntities(pCon,lEntity, "project", projectsList);
			}

				//START: DEBUG-LOG
				lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_ProducingProjects");
				//END: DEBUG-LOG

			return true;
	}

	protected boolean saveOrUpdate_ComplianceTemplates(DBconnection pCon, Asset pNewAsset, Asset pOldAsset, long pUserID) throws Exception {

		//START: DEBUG-LOG
		PerformanceTimer lTimer = new PerformanceTimer();
		lTimer.startTimer();
	   //END: DEBUG-LOG

	   EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
		
	   // Switch the type of this asset for the time being in order to save link info 
	   // under compliance templates vs. assets.
		pNewAsset.setEntityType("compliancetemplate");
		List projectsList = new ArrayList();
		
		Project project;

		//----- Compliance Templates -----//
		Iterator lProjectsItr = pNewAsset._getAppliedComplianceTemplateProjects(pCon).iterator();
		while (lProjectsItr.hasNext()) {
			ILink lLink = (ILink)lProjectsItr.next();
			project = (Project) lLink.getSecondaryEntity().getEntity();
			RelatedEntity relatedProject = new RelatedEntity(pCon, "project", project.getID(), RelationshipTypeFactory.REL_APPLYTOPROJECT);
			// The date and user are copied from the existing link, so a template applied earlier
			// keeps its original date and user. pUserID is set only on the owning entity.
			relatedProject.setEntityDate(lLink.getEntityDate());
			relatedProject.setEntityUserID(lLink.getEntityUserID());
			
			projectsList.add(relatedProject);
			
			//Fire Compliance Template Application Event, if it has not already been done
			List lEntities = linkBroker.getLinkedEntity(pCon, pNewAsset, "project", project.getID());
			// The lookup runs before setLinkedEntities below, so it still sees the links stored
			// before this save. An empty result means this project is newly applied, and only then
			// is the event fired. Moving the lookup after the save would find a link for every
			// project and never fire the event.
			if(lEntities.size() == 0) {
				IEvent event = new ComplianceTemplateAppliedEvent(new EventThrowerID(pNewAsset.getID(),Asset.class.getName()), project.getID(), pUserID);
				event.fire(pCon);
			}	
		}	
		// The linked entity is taken while the entity type is still "compliancetemplate", so the
		// links are written under that type. The reset to "asset" has to come after
		// setLinkedEntities.
		ILinkedEntity lEntity =  LinkBroker.getLinkedEntity(pNewAsset);
		lEntity.setEntityUserID(pUserID);
		linkBroker.setLinkedEntities(pCon,lEntity, "project", projectsList);
   
		// Set the entity type back to asset. 
		pNewAsset.setEntityType("asset");
		
		//START: DEBUG-LOG
			lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_ComplianceTemplates");
		//END: DEBUG-LOG

		return true;
	}

  /*
   often objects are saved to a cursor via a list.  When the objects contained in
   the list are owned by a parent object, it it important for the saving of those
   objects to be aware of the status of the delta between what is already in the
   database and what is being saved.  This function will partition the "newList"
   into to list that represent the items that currently need to be inserted,
   and items that need to be updated.  It will also partition the "oldList" into
   lists that indicative of the frOld a save perspective.
  */
   protected void partition(List newList, List oldList, List insertList, List deleteList, List updateList) {
	   // The three output lists are cleared first, so callers can pass in reused lists. Matching
	   // uses List.contains, so the elements' equals() decides membership, at a cost of about n*m
	   // comparisons. Items found in both lists go to the update list as the instance from
	   // newList. For example, old [A, B] and new [B, C] give delete [A], update [B], insert [C].
	   insertList.clear();
      deleteList.clear();
      updateList.clear();
//It is not a very fast algorithm for large lists, but that should be OK
      Object thisFile;
      Iterator oldFilesItr = oldList.iterator();
      while(oldFilesItr.hasNext()) {
        thisFile = oldFilesItr.next();
        if (newList.contains(thisFile)) continue;
        deleteList.add(thisFile);
      }
   
      Iterator newFilesItr = newList.iterator();
      while(newFilesItr.hasNext()) {
        thisFile = newFilesItr.next();
        if (oldList.contains(thisFile))
          updateList.add(thisFile);
        else
          insertList.add(thisFile);
      }
   }
   /**
    * This method is similar to the partition method, except that it will work with the ids of contained
    * IEntity implementing objects. <p>  The delete and insert lists will only contain IEntitiy objects
    * of their origination list. The update list  <b> will</b> contain IEntity objects of their
    * destination list <p>  Use this method when you are saving objects of the same class to the database 
    * based upon some action from the gui tier. This will give you the ability to utilize deletes for any 
    * objects that have been removed, dbcursor insert() for new objects which have not been added, and 
    * dbcursor update() for the new objects which already existed prior to the user action.
    * @param newList
    * @param oldList
    * @param insertList
    * @param deleteList
    * @param updateList
    */
   protected void partitionByID(List newList, List oldList, List insertList, List deleteList, List updateList) throws Exception {
	   // Entities are matched only by getID(). The delete and insert lists keep objects from their
	   // own source list, and the update list gets the object from newList. For example, old ids
	   // {1, 2} and new ids {2, 3} give delete [1], update [the new 2], insert [3].
	   insertList.clear();
      deleteList.clear();
      updateList.clear();
      
      try {
      	Iterator oldListItr = oldList.iterator();
      	while(oldListItr.hasNext()) {
      		IEntity oldListEntity = (IEntity)oldListItr.next();
      		// Only the size of containsList is read, and it serves as a found flag. The inner loop
      		// stops at the first entity with the same id.
      		List containsList = new ArrayList();
      
      		Iterator newListItr = newList.iterator();
      		while(newListItr.hasNext()) {
      			IEntity newListEntity = (IEntity)newListItr.next();
      			if(newListEntity.getID() == oldListEntity.getID()) {
      				containsList.add(newListEntity);
      				break;
      			}
      		}
      
      		if(containsList.size() <= 0) {
      			deleteList.add(oldListEntity);
      		}
      	}
      }
      catch(ClassCastException cce) {
      	throw new ClassCastException("Lists must only contain IEntity types.");
      }
      catch(Exception e) {
      	throw new Exception("Error determining delete list.", e);
      }
      
      /**********************************************************
       * At this point we know what's off the first list.       *
       * It is now time to determine what needs to be inserted  *
       * and updated in the database. To do this we iterate     * 
       * over the new list. For each new one that exists in the *
       * old list means that it needs to be updated, and the    *
       * rest need to be inserted.                              *   
       **********************************************************/
      try {  
      	Iterator newListItr = newList.iterator();
      	while(newListItr.hasNext()) {
      		IEntity newListEntity = (IEntity)newListItr.next();
      		List containsList = new ArrayList();
      
      		Iterator oldListItr = oldList.iterator();
      		while(oldListItr.hasNext()) {
      			IEntity oldListEntity = (IEntity)oldListItr.next();
      
      			if(oldListEntity.getID() == newListEntity.getID()) {
      				containsList.add(oldListEntity);
      				break;
      			}
      		}
      
      		if(containsList.size() > 0) {
      			updateList.add(newListEntity);
      		} else {
      			insertList.add(newListEntity);
      		}
      	}
      }
      catch(ClassCastException cce) {
      	throw new ClassCastException("Lists must only contain IEntity types.");
      }
      catch(Exception e) {
      	throw new Exception("Error determining update and insert lists.", e);
      }
   }
   
   //Use this function to determine if any insert or updates are required
   protected boolean dirtyCheck(List pNewList, List pOldList) throws Exception {
      List lInsertList = new ArrayList();
      List lDeleteList = new ArrayList();
      List lUpdateList = new ArrayList();
      
      try {			
         partition(pNewList, pOldList, lInsertList, lDeleteList, lUpdateList);
      }
      catch(Exception e) {
         throw new Exception("Error partitioning list during dirty check.", e);
      }
   
      // The update list is ignored, so only added or removed elements make the lists dirty. For
      // example, [A, B] against [B, A] returns false, and an element that is equal but has changed
      // fields also returns false.
      if((lInsertList.size() <= 0) && (lDeleteList.size() <= 0))
         return false;
      else
         return true;
   }
   
   //Use this function to determine if any insert or updates are required
   protected boolean dirtyCheckByID(List pNewList, List pOldList) throws Exception {
      List lInsertList = new ArrayList();
      List lDeleteList = new ArrayList();
      List lUpdateList = new ArrayList();
      
      try {			
         partitionByID(pNewList, pOldList, lInsertList, lDeleteList, lUpdateList);
      }
      catch(Exception e) {
         throw new Exception("Error partitioning list during dirty check.", e);
      }
      
      // As in dirtyCheck, only inserts and deletes count. An entity whose id already exists in the
      // old list but whose other fields changed returns false.
      if((lInsertList.size() <= 0) && (lDeleteList.size() <= 0))
         return false;
      else
         return true;
   }
   
   /**
    * Verifies that the length of the File URI is not
    * too long for the database to handle.
    * 
    * @param file File containing the URI
    * 
    * @throws Exception if the URI is too long, exception will specify the problem.
    */
   protected void validateFileURILength(FileInfo file)
   throws Exception {
   	// A null URI passes. A URI of 1024 characters passes, and one of 1025 throws.
   	if (file.getURI() != null && file.getURI().length() > 1024) {
   		throw new Exception( "File location must be less than 1024 characters.  \"" + file.getURI() + "\" is " + file.getURI().length() + " characters");
   	}
   }
   
   protected void updatePolicyAssertions(DBconnection conn, Asset asset, DBcursorEx cursor, long assetid, Asset oldAsset, long userid) throws SQLException, Exception {
      String sql = null;
      
   	long itemid;
   	List newItems = asset._getPolicyAssertions();
   	List oldItems = oldAsset._getPolicyAssertions();
      DBcursorEx specialCursor = null;
      
   	PolicyAssertion item;
   	
   	List deletedItems = new ArrayList();
   	List addedItems = new ArrayList();
   	List updatedItems = new ArrayList();
   	
   	//Partition the items into different lists( added(new), deleted, updated, in that order, for saving to the database)
   	partition(newItems, oldItems, addedItems, deletedItems, updatedItems);
   	
   	//Update the added items
   	Iterator addedItemsItr = addedItems.iterator();
      while (addedItemsItr.hasNext()) {
         item = (PolicyAssertion)addedItemsItr.next();
         // Each new assertion gets its own id. The id is set on the item so the caller's asset
         // holds the stored id after the save.
         itemid = conn.getNextID("POLICYASSERTIONS");
         sql = "insert into " + "policyassertions" + " (id, policyassetid, assertiontypeid, name) values (";
         sql += cursor.format(itemid) + ", ";
         sql += cursor.format(assetid) + ", ";
         sql += cursor.format(item.getAssertionTypeID()) + ", ";
         sql += cursor.format(item.getName()) + " ";
         sql += ")";
         item.setID(itemid);
         cursor.doSQL(sql);
      			
         // The technical definition and description are written through a prepared statement.
         try {
            // This second statement binds the technical definition and description as parameters.
            // It matches on the id just inserted, so it must run after the insert above.
            sql = "UPDATE policyassertions SET technicaldefinition = ?, description = ? WHERE id = ?";
            specialCursor = conn.getNativeConnection().prepareCursor(sql);
            specialCursor.setString(1, item.getTechnicalDefinition());
            specialCursor.setString(2, item.getDescription());
            specialCursor.setLong(3, itemid);					
            specialCursor.doSQL();
         }
         catch(Exception e) {
            e.printStackTrace();
            throw new Exception("Error updating the policy");
         }
         finally {
            if( specialCursor != null ) {
               specialCursor.cleanup();
            }
         }
      }
      
   	//Next, do the update items
   	Iterator updatedItemsItr = updatedItems.iterator();
      while (updatedItemsItr.hasNext()) {
         item = (PolicyAssertion)updatedItemsItr.next();
         itemid = item.getID();
         // An item in the update list matched an old item, so it must already carry a stored id.
         // An id below 1 stops the save before anything is written for that item.
         if( itemid < 1 ) {
         //We probably have a serious internal error
            throw new Exception("Logic Error, this is an existing item, but it has a new id");
         }
         sql = "update policyassertions set ";
         sql += "policyassetid=" + cursor.format(assetid) + ", ";
         sql += "assertiontypeid=" + cursor.format(item.getAssertionTypeID()) + ", ";
         sql += "name=" + cursor.format(item.getName()) + " ";
         sql += "where id=" + cursor.format(itemid);
         cursor.doSQL(sql);
      
         // The technical definition and description are written through a prepared statement.
         try {
            sql = "UPDATE policyassertions SET technicaldefinition = ?, description = ? WHERE id = ?";
            specialCursor = conn.getNativeConnection().prepareCursor(sql);
            specialCursor.setString(1, item.getTechnicalDefinition());
            specialCursor.setString(2, item.getDescription());
            specialCursor.setLong(3, itemid);					
            specialCursor.doSQL();
         }
         catch( Exception e ) {
            throw new Exception("Error updating policy assertion");
         }
         finally {
            if( specialCursor != null ) {
               specialCursor.cleanup();
            }
         }
      }
      
   	//Lastly, do the delete items
   	if( deletedItems.size() > 0 ) {
         // The list is built only when there are deletions, so the IN clause always holds at least
         // one id. For example, ids 7 and 9 give "(7, 9)".
         StringBuffer deleteListSB = new StringBuffer("(");
         for(int i=0; i < deletedItems.size(); i++) {
            if(i > 0) {
               deleteListSB.append(", ");
            }
            item = (PolicyAssertion)deletedItems.get(i);
            itemid = item.getID();
            deleteListSB.append(itemid);
         }
         deleteListSB.append(")");
         String deleteListString = deleteListSB.toString();         
         
         // Result rows that point at the deleted assertions are removed before the assertions
         // themselves.
         sql = "delete from policyassertionresults where policyassertionid in " + deleteListString;
         cursor.doSQL(sql);
         
         sql = "delete from policyassertions where id in " + deleteListString;
         cursor.doSQL(sql);
      }
   }
   
   
   public static List getSecuritySettings(DBconnection pConn, Asset pAsset) {
   	return getSecuritySettings(pConn, pAsset.getID());
	}
	
	public static List getSecuritySettings(DBconnection pConn, long pAssetId) {
		// A null or empty summary list gives an empty list of names, never null.
		List lListCasSummaries = CasHelper.getInstance().getCasLinker(Asset.class.getName(), "ASSET_CAS").getCasSummaryList(pConn, pAssetId, false);
		List lListCasNames = new LinkedList();
		if (lListCasSummaries != null && !lListCasSummaries.isEmpty()) {
			Iterator lIterator = lListCasSummaries.iterator();
			while (lIterator.hasNext()) {
				lListCasNames.add(new String(((RoleContextSummary) lIterator.next()).getName()));
			}
		}
		return lListCasNames;
	}
      /**
       * Gets security settings for the file identified by fileID
       * @param pConn
       * @param asset
       * @param fileID
       * @return
       * @throws Exception
       */
      public static List getSecuritySettings(DBconnection pConn, Asset asset, long fileID) throws Exception {
         // This reads the CAS names for the given file id. An empty list is returned when there
         // are none.
         List lListCasSummaries = CasHelper.getInstance().getCasLinker(FileInfo.class.getName(), "FILE_CAS").getCasSummaryList(pConn, fileID);
         List lListCasNames = new LinkedList();
         if (lListCasSummaries != null && !lListCasSummaries.isEmpty()) {
            Iterator lIterator = lListCasSummaries.iterator();
            while (lIterator.hasNext()) {
               lListCasNames.add(new String(((RoleContextSummary) lIterator.next()).getName()));
            }
         }
         return lListCasNames;
      }
      
      /**
       * Saves the security settings information about a new or existing <code>Asset</code>
       * to the database.
       * 
       * @param pConn The connection to the database
       * @param isNewAsset Whether the asset is new
       * @param pNewAsset The new asset that is to be saved to the database.
       * @param pOldAsset The old asset that is currently in the database.
       * @param userid This is the current user id
       * 
       * @throws LoggableException if an error occurs while attempting to perform this operation.
       */
      protected void saveSecuritySettings(DBconnection pConn, boolean isNewAsset, Asset pNewAsset, Asset pOldAsset, long userid) throws LoggableException {
      	//No CAS Settings for an asset
      }


   /**
    * Saves the new CAS settings for the given asset.
    * @param pConn The connection to the database
    * @param pAsset The asset to apply the changes to.
    * 
    * @throws LoggableException if the operation fails.
    */
   public void saveCAS(DBconnection pConn, Asset pAsset)
	throws LoggableException {
   	if (RBACHelper.getInstance().isAssetCasEnabled()) {
   		// All existing CAS links are removed before the current ones are added, so afterwards the
   		// stored set matches _getCustomAccessSettings exactly. Nothing changes when asset CAS is
   		// disabled.
   		CasHelper.getInstance().getCasLinker(Asset.class.getName(), "ASSET_CAS").removeAllCas(pConn, pAsset.getID());
   		List lCasIds = pAsset._getCustomAccessSettings();
   		CasHelper.getInstance().getCasLinker(Asset.class.getName(), "ASSET_CAS").addMultipleCas(pConn, pAsset.getID(), lCasIds);
   	}
   
   }


   /**
    * Saves the security settings information about a new or existing <code>File</code>
    * to the database.  The originating user must be an admin or be allowed to edit the
    * asset's security settings in order for the security settings to be changed when the
    * <code>File</code> already exists in the database.
    * 
    * @param pConn The connection to the database
    * @param pNewFile Whether the file is new.
    * @param asset The asset that this file belongs to
    * @param file The file whose settings are saved.
    * @param userid This is the current user id
    * 
    * @throws LoggableException if an error occurs while attempting to perform this operation.
    */
   protected void saveSecuritySettings(DBconnection pConn, boolean pNewFile, Asset asset, FileInfo file, long userid) throws LoggableException {
   if (RBACHelper.getInstance().isFileCasEnabled()) {
   	// For an existing file, only an admin or a user who may edit the asset's security settings
   	// changes the file's CAS. A new file always gets its settings. In every other case the call
   	// returns without changing anything and without an error.
   	if (RBACHelper.getInstance().isAdmin(userid) || AssetChecker.getInstance().canEditSecuritySettings(pConn, userid, asset) || pNewFile) {
   		// Remove first, then add, so the stored settings match _getSecuritySettings exactly.
   		CasHelper.getInstance().getCasLinker(FileInfo.class.getName(), "FILE_CAS").removeAllCas(pConn, file.getID());
   		List lCasIds = file._getSecuritySettings();
   		CasHelper.getInstance().getCasLinker(FileInfo.class.getName(), "FILE_CAS").addMultipleCas(pConn, file.getID(), lCasIds);
   	}
   }
}

   protected void clearSecuritySettings(DBconnection pConn, FileInfo file) throws LoggableException {
   	// This runs whether or not file CAS is enabled, unlike saveSecuritySettings.
   	CasHelper.getInstance().getCasLinker(FileInfo.class.getName(), "FILE_CAS").removeAllCas(pConn, file.getID());

   }

   /**
    * The checks run in order and the first match wins. A registered date together with a non-zero
    * registering user gives REGISTERED, even when a rejection date is set. A user id of 0 counts
    * as no user. PENDING_REVIEW needs an active status at or below RETIRED, and REJECTED needs one
    * at or above DELETED plus a non-empty rejection date.
    */
   private int determineRegistrationStatus(Asset asset) {
      // Determines the registration status from the date/by combinations of the asset.
      int ret = 0;
      boolean lIsRejected = false;
      String lRejectionDate = asset.getCustomDataString("/custom-data/rejection/rejection-date");
      // A non-empty rejection date marks the asset as rejected.
      if (lRejectionDate != null && lRejectionDate.length() > 0) {
      	lIsRejected = true;
      }
      Integer lRegStatusID;
      // REGISTERED: if registered and registered by
      if ((asset.getRegisteredDate() != null) && (asset.getRegisteredByID() != 0)) {
         lRegStatusID = RegistrationStatusFactory.REGISTERED;
      } else if ((asset.getAcceptedDate() != null) && (asset.getAcceptedByID() != 0)  &&
         (asset.getRegisteredDate() == null) && (asset.getRegisteredByID() == 0)) {
         // UNDER REVIEW: if reviewed and reviewed by but not registered yet
         lRegStatusID = RegistrationStatusFactory.UNDER_REVIEW;
      } else if ((asset.getActiveStatus() <= ActiveStatus.RETIRED.getID() ) &&
         (asset.getAcceptedDate() == null) && (asset.getAcceptedByID() == 0) &&
         (asset.getSubmittedDate() != null) && (asset.getSubmittedByID() != 0)) {
         // PENDING REVIEW: if not reviewed and not registered, but submitted and by
         lRegStatusID = RegistrationStatusFactory.PENDING_REVIEW;
      } else if (asset.getActiveStatus() >= ActiveStatus.DELETED.getID() && lIsRejected) {
      	// REJECTED: if the asset active status is >= DELETED and has a rejection date
         lRegStatusID = RegistrationStatusFactory.REJECTED;
      } else {
	      // UNSUBMITTED: all other cases
	      lRegStatusID = RegistrationStatusFactory.UNSUBMITTED;
      }
      ret = lRegStatusID.intValue();
      // Besides returning the status, this method stores it on the asset.
      asset._setRegistrationStatus(ret);
      return ret;
   }

   public FileType getFileType(DBconnection conn, long id)
   throws Exception {
      DBcursorEx cursor = null;
      FileType lFileType = new FileType();
    	try {
         cursor = conn.getNewCursor();
         // When no row has this id, the returned FileType has no id, label, type or rules class
         // set.
         String sql = "SELECT label, type, rulesclass FROM fileinfotypes WHERE id = " + id;
         boolean rc = cursor.selectOne(sql);
         if (rc) {
            lFileType.setID(id);
            lFileType.setLabel(cursor.getString("label"));
            lFileType.setType(cursor.getString("type"));
            lFileType.setRulesClass(cursor.getString("rulesclass"));
         }
    	}
      catch(Exception e) {
      	e.printStackTrace();
      }
    	finally {
         if (cursor != null)
            cursor.cleanup();
      }
   	// The result is never null, even when the query fails.
   	return lFileType;
   }

    /**
     * Builds Asset objects from the database; loadAsset fills one asset and its related data using the
     * caller's connection.
     */
  /**
   * Loads a single asset with its files, submission files, policies, contacts,
   * relationships, categorizations, keywords and registration data.
   */
  private Asset loadAsset(DBconnection conn, long id) throws Exception {
    // When set to true, each step logs elapsed milliseconds since startTime, prefixed with the
    // loadCount value for this call.
    boolean profiling = false;
    DBcursorEx cursor = null;
    DBcursorEx cursorConfigfile = null;
    Asset asset = null;
    long startTime = System.currentTimeMillis();
    List lListIds = null;
    try {
      loadCount++;
      asset = new Asset();
      String sql = "select uuid, name, version, description, notificationemail, assettypeid, vendorid, ";
      sql += "createdbyid, createddate, submittedbyid, submitteddate, registeredbyid, registereddate, ";
      // The JDBC escape {fn NOW()} takes loadeddate from the database clock, not the application
      // server's clock.
      sql += "acceptedbyid, accepteddate, activestatus, quicksubmit,  updateddate, {fn NOW()} as loadeddate ";
      sql += "from assets where id= ?";
      if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + sql);

      cursor = conn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, id);

      boolean rc = cursor.doSelect();
      // A missing row fails the whole load with the id in the message, so no half-filled asset is
      // returned.
      if (rc && cursor.fetch()) {
        asset.setID(id);
        asset.setUUID(cursor.getString("uuid"));
        asset.setName(cursor.getString("name"));
        asset.setVersion(cursor.getString("version"));
        asset.setDescription(cursor.getString("description"));
        asset.setNotificationEmail(cursor.getString("notificationemail"));
        asset.setTypeID(cursor.getLong("assettypeid"));
        asset.setVendorID(cursor.getLong("vendorid"));
        asset.setCreatedByID(cursor.getLong("createdbyid"));
        asset.setCreatedDate(cursor.getDate("createddate"));
        asset.setSubmittedByID(cursor.getLong("submittedbyid"));
        asset.setSubmittedDate(cursor.getDate("submitteddate"));
        asset.setRegisteredByID(cursor.getLong("registeredbyid"));
        asset.setRegisteredDate(cursor.getDate("registereddate"));
        asset.setAcceptedByID(cursor.getLong("acceptedbyid"));
        asset.setAcceptedDate(cursor.getDate("accepteddate"));
        asset.setActiveStatus(cursor.getInt("activestatus"));
        // Any nonzero quicksubmit value counts as true.
        asset.setQuickSubmit(cursor.getInt("quicksubmit") != 0);
        asset.setUpdatedDate(cursor.getDate("updateddate"));
        asset.setLoadedDate(cursor.getDate("loadeddate"));
      }
      else
        throw new Exception("The asset with id=\"" + id + "\" does not exist");

      // Released before the cursor variable is reused for the next query.
      cursor.cleanup();

      AssetType lType = AssetTypeFactory.getInstance().get(conn, asset.getTypeID());
      asset.setAssetTypeLastSavedDate(lType.getUpdatedDate());

      asset.setCustomAccessSettings(getSecuritySettings(conn, asset));

      List lAssignToUsers = new ArrayList();
      sql = "SELECT assigntoid, assigneddate FROM assetassignees WHERE assetid = ?";

      if(cursor != null)
        cursor.cleanup();

      cursor = conn.getNativeConnection().prepareCursor(sql);

      cursor.setLong(1, id);

      rc = cursor.doSelect();
      while (rc && cursor.fetch()) {
        AssignedUser lUser = new AssignedUser();
        lUser.setUserID(cursor.getLong("assigntoid"));
        lUser.setAssetID(id);
        lUser.setAssignedDate(cursor.getDate("assigneddate"));
        SecUser lSecUser = CMEESecUserFactory.getInstance().load(conn, cursor.
            getLong("assigntoid"));
        lUser.setDisplayName(lSecUser.getDisplayName());
        lUser.setEmailAddress(lSecUser.getEmailAddress());

        lAssignToUsers.add(lUser);
      }
      // Gives an empty array, never null, when the asset has no assignees.
      AssignedUser[] lUsers = new AssignedUser[lAssignToUsers.size()];
      lAssignToUsers.toArray(lUsers);
      asset.setAssignedUsers(lUsers);
      cursor.cleanup();

      asset.setSubscribers(getSubscribers(conn, asset));

      // A vendor id of 0 means no vendor; the name also stays unset when the lookup returns null.
      if (asset.getVendorID() != 0) {
        Vendor vendor = VendorFactory.getInstance().get(conn,
            asset.getVendorID());
        if (vendor != null)
          asset.setVendorName(vendor.getName());
      }

      // Keyed by user id, so a user who fills several roles is loaded only once; for example, if
      // creator and submitter are both user 42, one load serves both.
      TreeMap userscache = new TreeMap();
        CMEESecUserFactory userFactory = CMEESecUserFactory.getInstance();

        // Only ids above 0 are looked up; 0 leaves the name and email unset.
        if (asset.getCreatedByID() > 0) {
          if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + "CMEESecUserFactory.load(" + asset.getSubmittedByID() + ")");
          long userid = asset.getCreatedByID();
          CMEESecUser user = null;
          if (userscache.containsKey(new Long(userid)))
            user = (CMEESecUser) userscache.get(new Long(userid));
          else {
            user = userFactory.load(conn, userid, false);
            userscache.put(new Long(userid), user);
          }

          asset.setCreatedByName(user.getDisplayName());
          asset.setCreatedByEmail(user.getEmailAddress());
        }

        if (asset.getSubmittedByID() > 0) {
          if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + "CMEESecUserFactory.load(" + asset.getSubmittedByID() + ")");
          long userid = asset.getSubmittedByID();
          CMEESecUser user = null;
          if (userscache.containsKey(new Long(userid)))
            user = (CMEESecUser) userscache.get(new Long(userid));
          else {
            user = userFactory.load(conn, userid, false);
            userscache.put(new Long(userid), user);
          }

          asset.setSubmittedByName(user.getDisplayName());
          asset.setSubmittedByEmail(user.getEmailAddress());
        }

        if (asset.getRegisteredByID() > 0) {
          if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + "CMEESecUserFactory.load(" + asset.getRegisteredByID() + ")");
          long userid = asset.getRegisteredByID();
          CMEESecUser user = null;
          if (userscache.containsKey(new Long(userid)))
            user = (CMEESecUser) userscache.get(new Long(userid));
          else {
            user = userFactory.load(conn, userid, false);
            userscache.put(new Long(userid), user);
          }

          asset.setRegisteredByName(user.getDisplayName());
          asset.setRegisteredByEmail(user.getEmailAddress());
        }

        if (asset.getAcceptedByID() > 0) {
          if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + "CMEESecUserFactory.load(" + asset.getAcceptedByID() + ")");
          long userid = asset.getAcceptedByID();
          CMEESecUser user = null;
          if (userscache.containsKey(new Long(userid)))
            user = (CMEESecUser) userscache.get(new Long(userid));
          else {
          user = userFactory.load(conn, userid, false);
          userscache.put(new Long(userid), user);
          }

          asset.setAcceptedByName(user.getDisplayName());
          asset.setAcceptedByEmail(user.getEmailAddress());
        }

      	// setup the files for this asset
      	sql = "select fileid, name, description, relativeuri, location from files, assetfiles where activestatus=0 and fileid=id and assetid= ? order by name";

      	// Only files with activestatus 0 are loaded, sorted by name.
      	cursor = conn.getNativeConnection().prepareCursor(sql);
      	cursor.setLong(1, id);
	      if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":Before " + sql);
	    	rc = cursor.doSelect();
	      if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":After " + sql);

	      // Prepared once and rebound for each file, not reprepared per row.
	      String sqlConfigfile = "select fileid, fileinfo, fileinfotypeid from fileinfostorage where fileid= ?";
	      cursorConfigfile = conn.getNativeConnection().prepareCursor(sqlConfigfile);

	      // For each cursor record
	      while (rc && cursor.fetch()) {
	        FileInfo file = new FileInfo();
	        file.setID(cursor.getLong("fileid"));
	        file.setName(cursor.getString("name"));
          file.setDescription(cursor.getString("description"));

	        file.setURI(cursor.getString("location"));
	        file.setRelativeUri(cursor.getString("relativeuri"));

	        cursorConfigfile.setLong(1, file.getID());
	      	boolean rc2 = cursorConfigfile.doSelect();
	        // If a file has several storage rows, each overwrites the previous, so the last
	        // fetched row wins.
	        while (rc2 && cursorConfigfile.fetch()) {
	        	file.setFileStorage(cursorConfigfile.getLongString("fileinfo"));
	        	long fileinfotypeid = cursorConfigfile.getLong("fileinfotypeid");
	        	file.setFileType(getFileType(conn, fileinfotypeid));
	        	file.setFileTypeID(""+fileinfotypeid);
					}

	        // Get Security Settings data
	        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": before getSecuritySettings");
	        // Runs one security-settings lookup per file.
	        List securitySettings = getSecuritySettings(conn, asset, file.getID());
	        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": after getSecuritySettings");
	        file.addSecuritySettings(securitySettings);

	        // Add file to asset
	        asset.addFile(file);
	      } // while more files


	      cursor.cleanup();
	      cursorConfigfile.cleanup();
	      if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": after files");
	    	// setup the submission files for this asset

	      String rootdirpath = settingsBroker.getStringSetting("cmee.server.paths.upload");
	    	// A null or empty upload path skips submission files entirely.
	    	if(rootdirpath!=null && !rootdirpath.equals("")) {
	      	try {
		    		File rootdir = new File(rootdirpath);
		    		// Submission files live in a directory named by the asset id under the upload
		    		// root, for example <root>/17 for asset 17.
		    		File assetdir = new File(rootdir, String.valueOf(id));
		    		// list() returns null when the directory is missing or unreadable; the loop
		    		// condition then yields no submission files.
		    		String[] submissionfiles = assetdir.list();
		    		for(int i=0; (submissionfiles!=null) && i<submissionfiles.length; i++) {
		    			SubmissionFileInfo submissionfile = new SubmissionFileInfo();
		    			File thisfile = new File(assetdir, submissionfiles[i]);
		    			submissionfile.setName(submissionfiles[i]);
		    			// the length is -1 when reading it is not permitted
		    			try {
		    				submissionfile.setLength(thisfile.length());
		    			} catch (SecurityException se) {
		    				submissionfile.setLength(-1);
		    			}
		    			String submissionpath = FileInfo.buildUrlSubmissionFile(asset.getID(), submissionfile.getName());
		            if(profiling)DebugLog.getInstance().log("submissionpath (" + (i+1) + "): " + submissionpath);

		    			// The submission file is marked imported when any loaded active file's URI
		    			// matches its URL, ignoring case.
		    			Iterator iterFiles = asset._getFiles().iterator();
		    			while(iterFiles.hasNext()) {
		    	    	FileInfo fileinfo = (FileInfo)iterFiles.next();
		    				if(fileinfo.getURI().equalsIgnoreCase(submissionpath))
		    					submissionfile.setImported(true);
		    	    }
		    			asset.addSubmissionFile(submissionfile);
		 	    }
	      	}	catch (NullPointerException npe) {
	      		DebugLog.getInstance().printStackTrace(npe);
	      	}

	      }

	      if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": before policies");

	      // setup the policies
      	if (SettingsBroker.getInstance().getBooleanSetting("cmee.asset-policy.enable")) {
	        sql = "select id, assertiontypeid, name, description, technicaldefinition from policyassertions where policyassetid= ? order by name";
	
	        cursor = conn.getNativeConnection().prepareCursor(sql);
	        cursor.setLong(1, id);
	        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":Before " + sql);
		    	rc = cursor.doSelect();
	        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":After " + sql);
	
	        // For each cursor record
	        while (rc && cursor.fetch()) {
	          PolicyAssertion item = new PolicyAssertion();
	          item.setID(cursor.getLong("id"));
	          item.setAssertionTypeID(cursor.getLong("assertiontypeid"));
	          item.setName(cursor.getString("name"));
	          item.setDescription(cursor.getString("description"));
	          item.setTechnicalDefinition(cursor.getString("technicaldefinition"));
	
	          // Add policy assertion to asset
	          asset.addPolicyAssertion(item);
	        }
	
	        cursor.cleanup();
	
	        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": after policies");

	        // setup the policy results
	        sql = "select id, policyassertionid, evaluationdate, evaluationvalue, evaluationinformation from policyassertionresults where assetid=?";
        	
	        cursor = conn.getNativeConnection().prepareCursor(sql);
        	cursor.setLong(1, id);
	        rc = cursor.doSelect();
        	
	        // For each cursor record
	        while (rc && cursor.fetch()) {
	          PolicyAssertionResult item = new PolicyAssertionResult();
	          item.setID(cursor.getLong("id"));
	          item.setAssertionID(cursor.getLong("policyassertionid"));
	          item.setEvaluationDate(cursor.getDate("evaluationdate"));
	          item.setEvaluationValue(cursor.getString("evaluationvalue"));
	          item.setEvaluationInformation(cursor.getString("evaluationinformation"));
        	
	          // Add policy assertion result to asset
	          asset.addPolicyAssertionResult(item);
	        }
        	
	        cursor.cleanup();
      	}

	      // Get Asset Contact information
        Contact[] contacts = ContactFactory.getInstance().loadAssetContacts(conn, id);

        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": After contacts");
        asset.setContacts(contacts);

        List hashes = SFIDFactory.getInstance().getSFIDInfos(conn, id);
        asset._setSFIDInfos(hashes);

        // Get only the needed relationship entries.
        Map mapRelationshipTypes = new TreeMap();
        // A set, so each relationship type is looked up once even if the asset has many links of
        // that type.
        Set lRelationshipTypeIDs = new TreeSet();

        //Get the types of relationships in which the asset is primary or secondary.
        sql = "select typeid from assetrelationships where primaryid= ? or secondaryid= ?";
        cursor = conn.getNativeConnection().prepareCursor(sql);
        cursor.setLong(1, asset.getID());
        cursor.setLong(2, asset.getID());
        rc = cursor.doSelect();
        while (rc && cursor.fetch()) {
        	Long typeid = new Long(cursor.getLong("typeid"));
          lRelationshipTypeIDs.add(typeid);
        }
        cursor.cleanup();
        // Related assets at or above the DELETED status are left out; names are ordered
        // case-insensitively through the JDBC LCASE escape.
        sql = "select a.id, a.name, a.version, a.activestatus, a.registereddate from assets a, assetrelationships ar where a.activestatus < "+ActiveStatus.DELETED.getID()+" and typeid= ? and ar.primaryid= ? and ar.secondaryid=a.id order by {fn LCASE(a.name)}";
        cursor = conn.getNativeConnection().prepareCursor(sql);

        // The file cursor variables are reused here for the reverse direction, where this asset is
        // the secondary.
        sqlConfigfile = "select a.id, a.name, a.version, a.activestatus, a.registereddate from assets a, assetrelationships ar where a.activestatus < "+ActiveStatus.DELETED.getID()+" and typeid= ? and ar.secondaryid= ? and ar.primaryid=a.id order by {fn LCASE(a.name)}";
        cursorConfigfile = conn.getNativeConnection().prepareCursor(sqlConfigfile);
        Iterator it = lRelationshipTypeIDs.iterator();
        while ( it.hasNext() ) {
          //Load the relationship type.
          RelationshipType relationshipType =
              RelationshipFactory.getInstance().getRelationshipType(conn,
              ( (Long) it.next()).longValue());
          // Secondary IDs are the assets this asset points to as primary.
          cursor.setLong(1, relationshipType.getID());
          cursor.setLong(2, asset.getID());
          rc = cursor.doSelect();
          lListIds = new LinkedList();
          while (rc && cursor.fetch()) {
            lListIds.add(new Long(cursor.getLong("id")));
          }
          relationshipType.setSecondaryIDs(listOfLongsToArray(lListIds));
          // Primary IDs are filled only for the two bidirectional directions; for other types the
          // assets pointing at this one are not listed.
          if ( relationshipType.getDirection().equals("ORDERED-BIDIRECTIONAL") ||
              relationshipType.getDirection().equals("BIDIRECTIONAL")) {
            cursorConfigfile.setLong(1, relationshipType.getID());
            cursorConfigfile.setLong(2, asset.getID());
            rc = cursorConfigfile.doSelect();
            lListIds = new LinkedList();
            while (rc && cursorConfigfile.fetch()) {
              lListIds.add(new Long(cursorConfigfile.getLong("id")));
            }
            relationshipType.setPrimaryIDs(listOfLongsToArray(lListIds));
          }

          // Types where this asset is only secondary are still added, possibly with an empty
          // secondary list.
          mapRelationshipTypes.put(new Long(relationshipType.getID()),
                                 relationshipType);
        }
        cursor.cleanup();
        cursorConfigfile.cleanup();

        asset._setRelationshipTypes(mapRelationshipTypes);


        // Get all asset categorization information.
        CategorizationFactory catFactory = CategorizationFactory.getInstance();
        Map mapCategorizationTypes = new TreeMap();
        Map mapCategorizations = new TreeMap();

        // Every categorization type is registered, but the categorization map only gets entries
        // for types this asset actually uses.
        Iterator iterCategorizationTypes = catFactory.getCategorizationTypes(conn).iterator();
        while(iterCategorizationTypes.hasNext()) {
          CategorizationType catType = (CategorizationType)iterCategorizationTypes.next();
          mapCategorizationTypes.put(new Long(catType.getID()), catType);
        }

        sql = "select catid from assetcategorizations where assetid= ?";
        cursor = conn.getNativeConnection().prepareCursor(sql);
        cursor.setLong(1, id);
        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + sql);
        rc = cursor.doSelect();
        while (rc && cursor.fetch()) {
          // One categorization lookup per row, grouped into a list per type id in fetch order.
          Categorization cat = catFactory.getCategorization(conn, cursor.getLong("catid")); //Obtain each distinct categorization for this asset.
          List c = (List) mapCategorizations.get(new Long(cat.getTypeID()));
          if ( c == null) {
          	c = new ArrayList();
            mapCategorizations.put(new Long(cat.getTypeID()), c);
          }
          c.add(cat);
        }
        cursor.cleanup();
        // Put distinct categorization values per categorization type back into the asset.
        asset._setCategorizationTypes(mapCategorizationTypes);
        asset._setCategorizations(mapCategorizations);

        //Get all keywords for asset.
        sql = "select keyword from assetkeywords where assetid= ?";
        cursor = conn.getNativeConnection().prepareCursor(sql);
        cursor.setLong(1, id);
        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + sql);
        rc = cursor.doSelect();
        while (rc && cursor.fetch()) {
          asset.addKeyword(cursor.getString("keyword"));
        }
        cursor.cleanup();


        //Get unique elements for this asset
        sql = "select ID, VALUE from UNIQUEELEMENTVALUES where assetid=?";
        cursor = conn.getNativeConnection().prepareCursor(sql);
        cursor.setLong(1, id);
        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + sql);
        rc = cursor.doSelect();
        if (rc && cursor.fetch()) {
          // Only the first unique element is used
          UniqueElement lValue = new UniqueElement();
          lValue.setID(cursor.getLong("ID"));
          lValue.setValue(cursor.getString("VALUE"));
          asset.setUniqueElement(lValue);

        }
        cursor.cleanup();


        // Get any CustomData for asset.
        sql = "select xml from assetxml where assetid= ?";
        cursor = conn.getNativeConnection().prepareCursor(sql);
        cursor.setLong(1, id);
        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + sql);
      	rc = cursor.doSelect();
      	// Each row overwrites the custom data, so the last fetched row wins; with no row it stays
      	// unset.
      	while (rc && cursor.fetch()) {
      		String customdata = "";
	        try {
	            //get the long string data from the cursor
	            customdata = cursor.getLongString("xml");
	        } catch (Exception ex) {
	            throw ex;
	        }
            asset.setCustomData(customdata);
      	}
       	cursor.cleanup();

       	// Calculate Asset.REGISTRATION_STATUS status.

       	asset._setRegistrationStatus( determineRegistrationStatus( asset ) );
       	
       	//get the producing projects info if it is configured
       	if(SettingsBroker.getInstance().getBooleanSetting("cmee.project.producing.enabled"))
       	{
	       	// Producing project ids are set only when this setting is on.
	       	EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
	       	List iLinks;
	       	
	       	iLinks = linkBroker.getLinkedEntities(conn, asset, "project");
	
	
	  		long[] producingProjectsIDs = new long[iLinks.size()];
	  		
	  		for(int i =0; i<iLinks.size(); i++)
	       	{
	       		long projectId = ((ILink) iLinks.get(i)).getSecondaryEntity().getID();
	       		producingProjectsIDs[i]= projectId;
	       	}
	  		
	  		asset.setProducingProjectsIDs(producingProjectsIDs);
       	}


       	//Get the applied compliance templates' project ids
       	EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
       	List iLinks;
       	// The link broker finds links by the asset's entity type, so the type is switched to
       	// compliancetemplate only around this query; the producing-projects lookup above must run
       	// before the switch, and the reset below must stay after the query.
       	asset.setEntityType("compliancetemplate");
       	
       	iLinks = linkBroker.getLinkedEntities(conn, asset, "project");
       	List lIDList = new ArrayList();
       	
  		for(int i =0; i<iLinks.size(); i++)
       	{
       		long projectId = ((ILink) iLinks.get(i)).getSecondaryEntity().getID();
       		// Ids pass through strings here and are parsed back below, so the resulting numbers
       		// are unchanged.
       		lIDList.add(String.valueOf(projectId));
       	}
       	
       	// Restores the type so the returned asset is seen as an asset again.
       	asset.setEntityType("asset");
       	
 		long[] lProjectsIDs = new long [lIDList.size()];
 		for(int i = 0; i<lIDList.size(); i++)
 			lProjectsIDs[i] = Long.parseLong((String) lIDList.get(i));
 		
  		asset.setAppliedComplianceTemplateProjectsIDs(lProjectsIDs);


        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + "done");

    } catch (Exception e) {
      throw e;
    } finally {
        if ( cursor != null ) {
          cursor.cleanup();
          cursor = null;
        }

        if ( cursorConfigfile != null ) {
          cursorConfigfile.cleanup();
          cursorConfigfile = null;
        }
    }

    return asset;
  }
  


	/**
	 * Unset the registered by property to unregister the asset.
	 */
	public void unregister (DBconnection pConn, long assetid) throws Exception
	{
		// Passes zero as both the user and the updater, so the asset is unregistered and no audit
		// entry is written.
		register (pConn, assetid, 0,true);
	}
		
	/**
	 * Unset the registered by property to unregister the asset.
	 */
	public void unregister (DBconnection conn, long assetid, boolean pFireEvents) throws Exception
	{
		register (conn, assetid, 0,pFireEvents);
	}

	/**
	 * Set the registered by property so that it is registered.  Fires AssetRegisterEvent.
	 */
	public void register (DBconnection conn, long assetid, long userid) throws Exception
	{
		register (conn, assetid, userid,true);
	}

	/**
	 * Set the registered by property so that it is registered.
	 */
	public void register (DBconnection conn, long assetid, long userid, boolean pFireEvents) throws Exception
	{
		register(conn,assetid,userid,userid,pFireEvents);
	}

	/**
	 * Set the registered by property so that it is registered.
	 */
	public void register (DBconnection conn, long assetid, long userid, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		DBcursorEx	cursor = null;

		try
		{
			cursor = conn.getNewCursor ("register");

			//Register
			String sql = "";
			// A positive userid registers the asset and zero unregisters it; all the public
			// register and unregister overloads funnel into this one method.
			if (userid > 0)
			{
				sql = "select registeredbyid, acceptedbyid, submittedbyid from assets where id="+assetid;
				if (! cursor.selectOne (sql))
				{
					throw new Exception ("Asset "+assetid+" does not exist.");
				}
				// Registration is refused rather than overwritten when any user already holds it.
				if (cursor.getLong ("registeredbyid") > 0)
				{
					SecUser	user = CMEESecUserFactory.getInstance ().load (conn, cursor.getLong ("registeredbyid"),false);
					throw new Exception ("Asset "+assetid+" is already registered by user "+user.getFullName ());
				}
				long lSubmittedById = cursor.getLong ("submittedbyid");
				long lAcceptedById = cursor.getLong ("acceptedbyid");
				sql = "update assets set registeredbyid="+userid+", registereddate = {fn NOW()} ";
				
				//Add in a submit if we didn't perform one already.
				if(lSubmittedById == 0)
					sql += ", submittedbyid="+userid+", submitteddate = {fn NOW()} ";
				
				//Add in the accept if we didn't perform one already.
				if(lAcceptedById == 0)
					sql += ", acceptedbyid="+userid+", accepteddate = {fn NOW()} ";
				
				sql += "where id="+assetid;
			}
			// Unregister
			else
			{
				sql = "select registeredbyid from assets where id="+assetid;
				if (! cursor.selectOne (sql))
				{
					throw new Exception ("Asset "+assetid+" does not exist.");
				}
				if (cursor.getLong ("registeredbyid") == 0)
				{
					throw new Exception ("Asset "+assetid+" is not registered and therefore cannot be unregistered.");
				}
				sql = "update assets set registeredbyid = null, registereddate = null where id = "+assetid;
			}

			// Exactly one row must change; any other count is treated as a failure.
			if (cursor.doSQL (sql) != 1)
			{
				throw new Exception ("Database error.");
			}
			// The cache is cleared before events fire, so listeners that load the asset see the
			// new values.
			removeFromCache(conn,new Long(assetid));

			if (pFireEvents)
			{
				if(userid > 0)
				{
					//Fire register event
					IEvent	event = new AssetRegisterEvent (new EventThrowerID (assetid, Asset.class.getName()), userid, null);
					event.fire (conn);
				}
				else
				{
					//Fire unregister event
					IEvent	event = new AssetUnregisterEvent (new EventThrowerID (assetid, Asset.class.getName()));
					event.fire (conn);
				}
			}

			// An audit entry is written only when an updater is known; 1303 records a register and
			// 1304 an unregister.
			if(pUpdatedByID > 0)
			{
				Asset	asset = get (conn, assetid);
				Audit lAudit = asset._getAudit(conn, "Audit Log");
				// Declare variable to hold audit
				int lLogSum = AuditMessages.ERR_NO_SUCH_ERROR;
				if(userid > 0)
				{
					lLogSum = AuditMessages.MSG_REGISTERED;
				}
				else
				{
					lLogSum = AuditMessages.MSG_UNREGISTERED;
				}
				lAudit.log(conn, 1, 0, lLogSum, null,"",pUpdatedByID);
			}

		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup ();
			}
		}

	}
	
	/**
	 * Unset the submitted by property to unsubmit the asset.
	 */
	public void unsubmit (DBconnection conn, long assetid, long pUpdatedByID) throws Exception
	{
		submit (conn, assetid, 0, pUpdatedByID,true);

	}
	
	/**
	 * Unset the submitted by property to unsubmit the asset.
	 */
	public void unsubmit (DBconnection conn, long assetid, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		submit (conn, assetid, 0, pUpdatedByID, pFireEvents);

	}	
	
	/**
	 * Set the submitted by property so the asset is submitted.  Fires AssetSubmitEvent.
	 */
	public void submit (DBconnection conn, long assetid, long userid) throws Exception
	{
		submit (conn, assetid, userid, userid, true);

	}

	/**
	 * Set the submitted by property so the asset is submitted.
	 */
	public void submit (DBconnection conn, long assetid, long userid, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		long lSubmittedByID = 0;
		DBcursorEx	cursor = null;

		try
		{
			cursor = conn.getNewCursor ("submit");

			//Submit
			String sql = "";
			if (userid > 0)
			{
				// The where clause makes this a guarded update: it changes nothing when the asset
				// is already submitted, and the zero row count then raises the "already submitted"
				// error below.
				sql = "update assets set submittedbyid="+userid+", submitteddate = {fn NOW()} where id="+assetid + " and (submittedbyid is null or submittedbyid=0)";
			}
			// Unsubmit
			else
			{
				sql = "select submittedbyid from assets where id="+assetid;
				if (! cursor.selectOne (sql))
				{
					throw new Exception ("Asset "+assetid+" does not exist.");
				}
				// The previous submitter is kept so the unsubmission event can still report who
				// had submitted the asset.
				lSubmittedByID = cursor.getLong ("submittedbyid");
				if (lSubmittedByID == 0)
				{
					throw new Exception ("Asset "+assetid+" is not submitted and therefore cannot be unsubmitted.");
				}
				sql = "update assets set submittedbyid = null, submitteddate = null where id = "+assetid + " and submittedbyid>0";
			}

			// A count other than one here means the guard in the where clause matched no row, or
			// the asset id does not exist.
			if (cursor.doSQL (sql) != 1)
			{
			  	if (userid > 0) 
			  	{
			  		throw new Exception ("Asset "+assetid+" is already submitted by another user.");
			  	}
			  	else
			  	{
			  		throw new Exception ("Asset "+assetid+" is not submitted and therefore cannot be unsubmitted.");
			  	}
			}

			removeFromCache(conn,new Long(assetid));

			if (pFireEvents)
			{
				if(userid > 0)
				{
					//Fire submit event
					IEvent	event = new AssetSubmitEvent (new EventThrowerID (assetid, Asset.class.getName()));
					event.fire (conn);
					Asset asset = get (conn, assetid);
					// Quick-submitted assets get only the submit event; the submission
					// notification is skipped for them.
					if (!asset.isQuickSubmit ())
					{
						//Fire submission event
						event = new AssetSubmissionEvent (asset, new EventThrowerID (assetid, Asset.class.getName()), "notify_submission_registrar");
						event.fire (conn);    
					}
				}
				else
				{
					IEvent	event = new AssetSubmitEvent (new EventThrowerID (assetid, Asset.class.getName()));
					event.fire (conn);
					Asset asset = get (conn, assetid);
					if (!asset.isQuickSubmit ())
					{
						//Fire un-submission event
						event = new AssetUnSubmissionEvent (asset, new EventThrowerID (assetid, Asset.class.getName()), pUpdatedByID, lSubmittedByID, null);
						event.fire (conn);    
					}					
				}
			}
			
			// Audit code 1300 records a submit and 1301 an unsubmit.
			if(pUpdatedByID > 0)
			{
				Asset	asset = get (conn, assetid);
				Audit lAudit = asset._getAudit(conn, "Audit Log");
				// Declare variable to hold audit
				int lLogSum = AuditMessages.ERR_NO_SUCH_ERROR;
				if(userid > 0)
				{
					lLogSum = AuditMessages.MSG_SUBMITTED;
				}
				else
				{
					lLogSum = AuditMessages.MSG_UNSUBMITTED;
				}
				lAudit.log(conn, 1, 0, lLogSum, null,"",pUpdatedByID);
			}

		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup ();
			}
		}



	}

	/**
	 * Unset the accepted by property to un accept the asset.
	 */
	public void unaccept (DBconnection conn, long assetid, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		accept (conn, assetid, 0, pUpdatedByID,pFireEvents);

	}
	
	/**
	 * Set the accepted by property so the asset is accepted.  Fires AssetAcceptEvent.
	 */
	public void accept (DBconnection conn, long assetid, long userid) throws Exception
	{
		accept (conn, assetid, userid, userid,true);

	}

	/**
	 * Set the accepted by property so the asset is accepted.
	 */
	public void accept (DBconnection conn, long assetid, long userid, boolean pFireEvents) throws Exception
	{
		accept(conn,assetid,userid, userid,pFireEvents);
	}
	
	/**
	 * Set the accepted by property so the asset is accepted.
	 */
	public void accept (DBconnection conn, long assetid, long userid, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		DBcursorEx	cursor = null;

		try
		{
			cursor = conn.getNewCursor ("accept");

			//Accept
			String sql = "";
			if (userid > 0)
			{
				sql = "select acceptedbyid, submittedbyid from assets where id="+assetid;
				if (! cursor.selectOne (sql))
				{
					throw new Exception ("Asset "+assetid+" does not exist.");
				}
				if (cursor.getLong ("acceptedbyid") > 0)
				{
					throw new Exception ("Asset "+assetid+" is already accepted by user "+cursor.getLong ("acceptedbyid"));
				}
				// Accepting also clears the quicksubmit flag, and submits the asset as this user
				// when nobody has submitted it yet.
				sql = "update assets set quicksubmit=0, acceptedbyid="+userid+", accepteddate = {fn NOW()} ";
				
				//Try to grab the submitter if possible, otw submit first.
				long lSubmittedById = cursor.getLong ("submittedbyid");
				if(lSubmittedById == 0)
					sql += ", submittedbyid="+userid+", submitteddate = {fn NOW()} ";
				
				sql += "where id="+assetid;
			}
			// Unaccept
			else
			{
				sql = "select acceptedbyid from assets where id="+assetid;
				if (! cursor.selectOne (sql))
				{
					throw new Exception ("Asset "+assetid+" does not exist.");
				}
				if (cursor.getLong ("acceptedbyid") == 0)
				{
					throw new Exception ("Asset "+assetid+" is not accepted and therefore cannot be unaccepted.");
				}
				sql = "update assets set acceptedbyid = null, accepteddate = null where id = "+assetid; 
			}

			if (cursor.doSQL (sql) != 1)
			{
				throw new Exception ("Database error.");
			}

			// On accept, one queue row is added for each active queue type of the asset's type,
			// taken in sortorder and assigned to the accepting user.
			if(userid > 0)
			{
				ArrayList queues = new ArrayList ();
				sql = "select id, sortorder from registrarqueuetypes where inactive=0 and assettypeid="+ (get (conn, assetid))._getType(conn).getID() + " order by sortorder";
				boolean rc = cursor.doSelect (sql);
				while (rc && cursor.fetch ())
				{
					queues.add (cursor.getString ("id"));
				}
	
				for (int i=0; i<queues.size(); i++)
				{
					long registrarqueuesid = conn.getNextID("REGISTRARQUEUES");
					sql = "insert into registrarqueues (id, assetid, queuetype, entereddate, assignedto) values (";
					sql += cursor.format (registrarqueuesid)+", ";
					sql += cursor.format (assetid) +", ";
					// The queue type id is appended as it was read, without formatting.
					sql += queues.get(i) +", ";
					sql += "{fn NOW()}, ";
					sql += cursor.format (userid) +") ";
	
					if (cursor.doSQL (sql) != 1)
					{
						throw new Exception ("Database error.");
					}
	
				}
			}
			else
			{
				sql = "delete from registrarqueues where assetid=" + cursor.format(assetid);
				// Only a negative count is an error, since an asset with no queue rows deletes
				// zero rows.
				if (cursor.doSQL (sql) < 0)
				{
					throw new Exception ("Database error.");					
				}	
			}
			removeFromCache(conn,new Long(assetid));

			if (pFireEvents)
			{
				IEvent	event = null;
				if(userid > 0)
				{
					event = new AssetAcceptEvent(new EventThrowerID(assetid, Asset.class.getName()), pUpdatedByID, null);
				}
				else
				{
					event = new AssetUnAcceptEvent(new EventThrowerID(assetid, Asset.class.getName()), pUpdatedByID, null);
				}
				event.fire(conn);   
			}
			
			// Audit code 1305 records an accept and 1306 an unaccept.
			if(pUpdatedByID > 0)
			{
				Asset	asset = get (conn, assetid);
				Audit lAudit = asset._getAudit(conn, "Audit Log");
				// Declare variable to hold audit
				int lLogSum = AuditMessages.ERR_NO_SUCH_ERROR;
				if(userid > 0)
				{
					lLogSum = AuditMessages.MSG_ACCEPTED;
				}
				else
				{
					lLogSum = AuditMessages.MSG_UNACCEPTED;
				}
				lAudit.log(conn, 1, 0, lLogSum, null,"",pUpdatedByID);
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup ();
			}
		}

	}

	/**
	 * Set the status on the asset.
	 */
	public void setStatus (DBconnection pConn, long assetid, ActiveStatus status, long pUpdatedByID) throws Exception
	{
		setStatus (pConn, assetid, status, pUpdatedByID, true);
	}

	/**
	 * Set the status on the asset.
	 */
	public void setStatus (DBconnection pConn, long assetid, ActiveStatus status, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		DBcursorEx	cursor = null;
		DBcursorEx lUUIDCursor = null;
		try
		{
			String lUUIDUpdate = "";
			cursor = pConn.getNewCursor ("status");
			//Determine if asset is being deleted
			if(status.getName().toUpperCase().equals ("DELETED"))
			{
				int lCount = 0;
				lUUIDCursor = pConn.getNewCursor("UUID-status");
				// Determine if another asset has been deleted with same uuid, obtain all the uuid's.
				String lSql = "SELECT uuid FROM assets WHERE id = " + assetid;
				boolean lRc = cursor.selectOne(lSql);
				if(lRc)
				{
					String lUUID = cursor.getString("uuid");
					String lUUIDSql = "SELECT uuid FROM assets where uuid like " + cursor.format ("%"+lUUID+"DELETED-%") + " ";
					// Declare variable to hold execute success
					boolean lUUIDRC = false;
					lUUIDRC = lUUIDCursor.doSelect(lUUIDSql);
					// Retrieve each of the current UUID's
					while (lUUIDRC && lUUIDCursor.fetch ())
					{
						String lDeletedUUID = lUUIDCursor.getString ("uuid");
						//Grab the last DELETED number
						int index = Integer.parseInt(lDeletedUUID.substring(lDeletedUUID.indexOf("DELETED-")+8));// skip past "DELETED-" to the number
						//See if the current number is greater then the stored number
						lCount = Math.max(lCount,index);
					}
					//append DELETED-n to uuid.
					lUUIDUpdate += ", uuid=" + cursor.format (lUUID+"DELETED-" + (lCount + 1));
				}
				
				//Remove the associated Metadata values
				MetadataFactory.getInstance().deleteMetadataEntries(pConn,EntityTypeDefFactory.getInstance().getEntityTypeDef("asset"),assetid);
			}
			
			// lUUIDUpdate stays empty unless the asset is being deleted and its row was found, so
			// the uuid changes only in that case.
			String sql = "update assets set activestatus="+status.getID ()+lUUIDUpdate+" where id="+assetid;
			if (cursor.doSQL (sql) != 1)
			{
				throw new Exception ("Database error.");
			}
			
			removeFromCache (pConn,new Long(assetid));
			if (pFireEvents)
			{
				IEvent	event = new AssetStatusChangedEvent (new EventThrowerID (assetid, Asset.class.getName()), pUpdatedByID, null);
				event.fire (pConn);    
			}
			
			Asset	asset = get (pConn, assetid);
			Audit lAudit = asset._getAudit(pConn, "Audit Log");
			// Declare variable to hold audit
			String lLogSum = status.getName();
			// Unlike the register, submit and accept paths, a status change is always audited,
			// with code 1307 and the status name as its argument.
			lAudit.log(pConn, 1, 0, AuditMessages.MSG_MESSAGE, new String[]{lLogSum}, "", pUpdatedByID);
			
			// Related assets may hold cached copies that refer to this asset, so their cache
			// entries are dropped as well.
			Set<Long> lRelatedAssets = new HashSet<Long>(); 
			getRelatedAssets(pConn, asset, lRelatedAssets);
			for (Iterator it = lRelatedAssets.iterator(); it.hasNext(); )
			{
				Long lAssetID = (Long) it.next();
				removeFromCache(pConn, lAssetID);
			}

		}
		finally
		{
			// The cache is cleared again here so that a failure partway through still leaves no
			// stale copy.
			removeFromCache (pConn,new Long(assetid));
			if (cursor != null)
			{
				cursor.cleanup ();
			}
			if (lUUIDCursor != null)
			{
				lUUIDCursor.cleanup ();
			}
		}

	}

	/**
	 * Sets the asset's submission as accepted.  Comments ( if specified ) are stored as a registrar note.
	 * If isFullSubmit is false, the submission location ( if specified ) is added to the asset as a file link.
	 */
	public void	acceptSubmission (DBconnection pConn, long assetid, long userid) throws Exception
	{
		acceptSubmission (pConn, assetid, userid, false);

	}

	/**
	 * Sets the asset's submission as accepted.  Comments ( if specified ) are stored as a registrar note.
	 * If isFullSubmit is false, the submission location ( if specified ) is added to the asset as a file link.
	 */
	public void	acceptSubmission (DBconnection pConn, long assetid, long userid, boolean isFullSubmit) throws Exception
	{
		acceptSubmission(pConn,assetid,userid,isFullSubmit,true);
	}

	/**
	 * Sets the asset's submission as accepted.  Comments ( if specified ) are stored as a registrar note.
	 * If isFullSubmit is false, the submission location ( if specified ) is added to the asset as a file link.
	 */
	public void	acceptSubmission (DBconnection pConn, long assetid, long userid, boolean isFullSubmit, boolean pFireEvents) throws Exception
	{
		DBcursorEx	cursor = null;
		DBcursorEx	specialCursor = null;

		try
		{
			long	noteid;
			long	createdbyid;
			String	location;
			String	comments;
			String	sql;

			cursor = pConn.getNewCursor ("accept");

			//------------------------------
			// Accept the asset
			//------------------------------
			sql = "update assets set acceptedbyid="+(userid==0 ? "null" : ""+userid)+", accepteddate = {fn NOW()}, quicksubmit = 0 where id="+assetid;
			if (cursor.doSQL (sql) != 1)
			{
				throw new Exception ("Database error.");
			}
			removeFromCache (pConn,new Long(assetid));

			// get the id of the user who created the asset; the registrar note is recorded under that user
			sql = "select createdbyid from assets where id = "+assetid;
			// The note belongs to the asset's creator; when the row or creator is missing, the
			// accepting user is used instead.
			createdbyid = cursor.selectOne (sql) ? cursor.getLong ("createdbyid") : 0;
			Asset	asset = get (pConn, assetid);

			//------------------------------------------------------
			// If there are comments, store the comments to an internal note
			//------------------------------------------------------
			comments = asset.getCustomDataString ("/custom-data/comments");
			if (comments != null && comments.length() > 0)
			{
				noteid = pConn.getNextID ("REGISTRARNOTES");
				// The note row is inserted first and its comments are set afterwards through a
				// bound parameter, so the comment text is never spliced into SQL.
				sql = "insert into registrarnotes(id, assetid, userid) values ("+cursor.format (noteid)+", ";
				sql += cursor.format (assetid)+", ";
				sql += (createdbyid==0 ? cursor.format (userid)+") " : cursor.format (createdbyid)+") ");
				if (cursor.doSQL (sql) != 1)
				{
					throw new Exception ("Database error");
				}
				sql = "UPDATE registrarnotes SET comments = ? WHERE id = ?";
				specialCursor = pConn.getNativeConnection().prepareCursor(sql);
				specialCursor.setString(1, comments);
				specialCursor.setLong(2, noteid);
				if(specialCursor.doSQL() != 1)
				{
					throw new Exception ("Database error");
				}

			}

			//------------------------------------------------------
			// If there is a submission location, add it to the asset
			//------------------------------------------------------
			if(!isFullSubmit)
			{
				// The location is attached only for partial submissions, and the asset is saved
				// right away so the new file link is stored.
				location = asset.getCustomDataString ("/custom-data/location");
				if (location != null && location.length() > 0)
				{
					FileInfo	f = new FileInfo ();
					f.addDefaultCustomAccessSetting();
					f.setDescription ("Submission Location");
					f.setURI (location);
					asset.addFile (f);
					saveAsset (pConn, asset, userid);
				}
			}

			//------------------------------------------------------
			// Determine all the registrar queues this asset belongs in
			// based on its type.
			//------------------------------------------------------
			ArrayList queues = new ArrayList ();
			// The asset is loaded again here rather than reusing the copy above, because saveAsset
			// may have changed it.
			sql = "select id, sortorder from registrarqueuetypes where inactive=0 and assettypeid="+ (get (pConn, assetid))._getType(pConn).getID() + " order by sortorder";
			boolean rc = cursor.doSelect (sql);
			while (rc && cursor.fetch ())
			{
				queues.add (cursor.getString ("id"));
			}
			//------------------------------------------------------
			// Create the registrarQueue entries
			//------------------------------------------------------
			for (int i=0; i<queues.size(); i++)
			{
				long registrarqueuesid = pConn.getNextID("REGISTRARQUEUES");
				sql = "insert into registrarqueues (id, assetid, queuetype, entereddate, assignedto) values (";
				sql += cursor.format (registrarqueuesid)+", ";
				sql += cursor.format (assetid) +", ";
				sql += queues.get(i) +", ";
				sql += "{fn NOW()}, ";
				sql += cursor.format (userid) +") ";

				if (cursor.doSQL (sql) != 1)
				{
					throw new Exception ("Database error.");
				}

			}


			//------------------------------
			// Notify listeners of action
			//------------------------------
			if (pFireEvents)
			{
				// This event fires whenever events are on, even when userid is zero.
				IEvent	event = new AssetAcceptEvent (new EventThrowerID (assetid, Asset.class.getName()), userid, null);
				event.fire (pConn);    
			} 

			Audit lAudit = asset._getAudit(pConn, "Audit Log");
			// Declare variable to hold audit        
			int lLogSum = AuditMessages.ERR_NO_SUCH_ERROR;
			if(userid > 0)
			{
				lLogSum = AuditMessages.MSG_ACCEPTED;
			}
			else
			{
				lLogSum = AuditMessages.MSG_UNACCEPTED;
			}
			// Here the accepting user is also recorded as the updater in the audit entry.
			lAudit.log(pConn, 1, 0, lLogSum, null,"",userid); 
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (specialCursor != null)
				specialCursor.cleanup();
			if (cursor != null)
			{
				cursor.cleanup ();
			}
		}
	}

	/**
	 * Sets the asset as rejected. Marks it deleted, records the rejection date and reason in its custom data and saves it.
	 */
	public void	rejectSubmission (DBconnection pConn, long assetid, long userid, String rejectionReason, long pUpdatedByID)
	throws Exception
	{
		rejectSubmission(pConn,assetid,userid,rejectionReason,pUpdatedByID,true);
	}
	/**
	 * Sets the asset as rejected. Marks it deleted, records the rejection date and reason in its custom data and saves it.
	 */
	public void	rejectSubmission (DBconnection pConn, long assetid, long userid, String rejectionReason, long pUpdatedByID, boolean pFireEvents)
	throws Exception
	{
		//------------------------------
		// Reject the asset
		//------------------------------
		setStatus (pConn, assetid, ActiveStatus.DELETED, pUpdatedByID, false);

		//------------------------------
		// Save the rejection reason to the asset
		//------------------------------
		if (rejectionReason == null)
		{
			rejectionReason = "";
		}
		
		Asset	asset = get (pConn, assetid);
		String customData = asset.getCustomData();
		// The rejection element goes directly after the opening custom-data tag. Custom data
		// without that tag (none, or an empty <custom-data/>) holds no elements, so it starts
		// again from an empty custom-data root.
		if (customData == null || customData.indexOf("<custom-data>") < 0)
		{
			customData = "<custom-data></custom-data>";
		}
		int i = customData.indexOf("<custom-data>") + "<custom-data>".length();
		customData = customData.substring(0, i) +
		"<rejection><rejection-date>" + Formatter.formatInternalDate(new Date()) + "</rejection-date>" + 
		"<rejection-reason>" + Formatter.formatForXML(rejectionReason) + "</rejection-reason></rejection>" + 
		customData.substring(i);
		asset.setCustomData(customData);
			
		saveAsset (pConn, asset, userid);

		//------------------------------
		// Notify listeners of action
		//------------------------------
		try
		{
			// A failing notification is only logged, because the rejection itself is already
			// saved.
			if (pFireEvents)
			{
				IEvent	event = new AssetSubmissionRejectedNotificationEvent (new EventThrowerID (assetid, Asset.class.getName()), pUpdatedByID, null);
				event.fire (pConn);
			}
		}
		catch(Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
		}
	}

	/**
	 * Return all the assets for a given user.
	 */
	public List	getAssetsByUser(DBconnection conn, long userID)
	{
		List submissions = new ArrayList();
		try
		{
			// This method never throws; on any failure it logs the error and returns an empty
			// list.
			AssetSearch searcher = new AssetSearch(); 
			ArrayList list = new ArrayList(); 
			list.add(new SearchItem ("createdbyid", "eq", String.valueOf(userID))); 
			
			//Check to see if we want to show 'in-progress' assets that have been submitted or not.
			boolean interruptSetting = SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress.visible") && SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress");
			
			//Display in progress only if they've submitted them in some prior session...
			if(!interruptSetting)
				list.add(new SearchItem ("submittedbyid", "is not", null));

			//Search for the assets
			submissions = searcher.assetSearch(conn, list, userID, false);
		}
		catch(Exception e)
		{
			DebugLog.getInstance().printStackTrace (e);
		}
		
		return submissions;
	}


    /**
     * Database reads and writes for assets, their registrar notes and their usage records, on a
     * connection the caller supplies.
     */
  /**
   * add a registrar note to an asset
   */
  
  public void addRegistrarNote(DBconnection pConn, long pAssetID,
                                      long pUserID, String pNotes) {
    DBcursorEx cursor = null;
    DBcursorEx specialCursor = null;
    String sql = "";
    try {
      cursor = pConn.getNewCursor("addRegistrarNote");
      long noteid = pConn.getNextID("REGISTRARNOTES");
      sql = "insert into registrarnotes(id, assetid, userid) values (" +
          cursor.format(noteid) + ", ";
      sql += cursor.format(pAssetID) + ", ";
      sql += cursor.format(pUserID) + ") ";
      // Each statement must touch exactly one row. Any other count becomes a LoggableException.
      if (cursor.doSQL(sql) != 1) {
        throw new Exception("Database error");
      }
      
      // The note text is written in a second statement as a bound parameter, not through
      // cursor.format. The row must already exist, so this runs after the insert, keyed by noteid.
      sql = "UPDATE registrarnotes SET comments = ? WHERE id = ?";
      
      specialCursor = pConn.getNativeConnection().prepareCursor(sql);
      specialCursor.setString(1, pNotes);
      specialCursor.setLong(2, noteid);
      if (specialCursor.doSQL() != 1) {
        throw new Exception("Database error");
      }

    }
    catch (Exception e) {
      DebugLog.getInstance().printStackTrace(e);
      throw new LoggableException("Error saving asset.", e);
    }
    finally {
      if (specialCursor != null) {
        specialCursor.cleanup();
      }
      if (cursor != null) {
        cursor.cleanup();
      }
      
    }
    
  } /* end addRegistrarNote */
  

  /**
   * get the registrar notes of an asset, ordered by creation date
   *
   * @return the notes as log entries
   */
  
  public LogEntry[] getRegistrarNotes(DBconnection pConn,
                                      long pAssetID) {
 
    DBcursorEx cursor = null;
    List lNoteList = new ArrayList();
    try {
      cursor = pConn.getNewCursor("getRegistrarNotes");
      String sql = "select registrarnotes.createddate, userid, comments from registrarnotes ";
      sql += "where assetid=" + pAssetID;
      sql += " order by registrarnotes.createddate";
      boolean rc = cursor.doSelect(sql);

      while (rc && cursor.fetch()) {
        LogEntry lLogEntry = new LogEntry();
        
        // Every registrar note is reported as log type 1.
        lLogEntry.setType(1);
        lLogEntry.setTypeString("Note");  //No Localization
        lLogEntry.setSubmittedDate(cursor.getDate("createddate"));
        lLogEntry.setSubmitterID(cursor.getLong("userid"));
        lLogEntry.setComments(cursor.getString("comments"));
        lNoteList.add(lLogEntry);
      }
      
    }
    catch (Exception e) {
      // Failures are only logged. The caller gets the notes read so far, or an empty array, never
      // null.
      DebugLog.getInstance().printStackTrace(e);
    }
    finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
    
    LogEntry lLogEntries[] = null;
    lLogEntries = (LogEntry[]) 
      lNoteList.toArray(new LogEntry[lNoteList.size()]);
    
    return lLogEntries;
    
  } /* end getRegistrarNotes */
  

  /**
   * determine if the unique element exists
   *
   * @return true if another active asset has the same unique element value,
   *         or if an error occurred.
   */
  public boolean assetUniqueElementExists(DBconnection pConn, Asset pAsset) {
    DBcursorEx cursor = null;
    
    try {
      // Given a unique element and asset, this method determines if the 
      // unique element exists once or more.
      String sql = "select count(*) as c from UNIQUEELEMENTVALUES u, ASSETS a "
          +"where u.VALUE like ? ";
      sql += "and a.activestatus < "+ActiveStatus.DELETED.getID()+" ";
      // Leaves out the asset's own row. An unsaved asset with id 0 is compared against every
      // stored value.
      sql += "and a.id=u.assetid and u.assetid<>?";
      // The extra placeholder and its binding below are guarded by the same setting. Both checks
      // must stay in step or the parameter count no longer matches the SQL.
      if (settingsBroker.getBooleanSetting("cmee.unique-element.per-assettype")) {
        sql += " and u.assettypeid=?";
      }
      cursor = pConn.getNativeConnection().prepareCursor(sql);
      cursor.setString(1, pAsset.getUniqueElement().getValue());
      cursor.setLong(2, pAsset.getID());
      if (settingsBroker.getBooleanSetting("cmee.unique-element.per-assettype")) {
        cursor.setLong(3, pAsset.getTypeID());
      }
      boolean rc = cursor.doSelect();      
      if (rc && cursor.fetch()) {
        return cursor.getInt("c")!=0;
      }
    }
    catch (Exception e) {
      DebugLog.getInstance().printStackTrace(e);
      // A failure counts as a duplicate, so callers refuse the value rather than accept it. That
      // includes a null settingsBroker.
      return true;
    }
    finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
    return false;
  }

  /**
   * determine if the asset exists
   *
   * @return true if an active asset with the name and version exists.
   */
  public boolean assetExists(DBconnection pConn, String name, String version) {
    // An excludeID of 0 leaves out no stored row as long as no saved asset has id 0; modify uses 0
    // to mark an unsaved asset.
    return assetExists(pConn, name, version, 0);
  }
  

  /**
   * Returns true if any active asset other than excludeID has the same name and version, compared
   * without regard to case. Any failure is rethrown as a RuntimeException.
   */
  public boolean assetExists(DBconnection pConn, String name, String version, long excludeID) {

    DBconnection lConn = null;
    DBcursorEx cursor = null;
    boolean lStatus = false;
    boolean lAssetExists = false;
    // -99 means the isolation level was never read. The finally block only restores a level that
    // was actually read.
    int lTransactionIsolation = -99;
    boolean usePassedConnection = false;

    try {
      lConn = new DBconnection("AssetFactory.assetExists");
      
      lTransactionIsolation = 
        lConn.getNativeConnection().getConnection().getTransactionIsolation();
      
      // Picks the connection for the query. If the private connection accepts READ_UNCOMMITTED,
      // the query runs there inside its own transaction. If it refuses, the query runs on pConn at
      // that connection's current isolation. A null pConn always forces the private connection.
      usePassedConnection =  !(lConn.getNativeConnection().setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED));

      //if pConn is null, then we ignore usePassedConnection to make sure a tx gets started
      if ( pConn == null ){
        usePassedConnection = false;
      }
      
      if ( !usePassedConnection ){
        lConn.getNativeConnection().beginTransaction();
      }

      StringBuffer lSql = new StringBuffer();
      lSql.append("select id from assets ");
      lSql.append(" where {fn lcase(name)} = ? ");
      lSql.append("  and id != ? ");
      if (version != null && !version.equals("")) {
        lSql.append("  and {fn lcase(version)} = ? ");
      }
      else {
        // Placeholder 3 is present in both branches, so it is always bound. With a null version it
        // is bound as NULL, so the comparison is never true and only rows with a null version
        // match. With "" it also matches stored versions that lower-case to "".
        lSql.append("  and (version is null or {fn lcase(version)} = ?)");
      }
      lSql.append("  and activestatus < " + ActiveStatus.DELETED.getID());

      if ( !usePassedConnection ){
        cursor = lConn.getNativeConnection().prepareCursor(lSql.toString());
      }
      else{
        cursor = pConn.getNativeConnection().prepareCursor(lSql.toString());        
      }

      if (name != null) {
        cursor.setString(1, name.toLowerCase());
      } else {
        // A null name binds NULL, and "= NULL" never matches, so the result is false.
        cursor.setNull(1, Types.VARCHAR);
      }
      
      cursor.setLong(2, excludeID);
      
      if (version != null) {
        cursor.setString(3, version.toLowerCase());
      } else {
        cursor.setNull(3, Types.VARCHAR);
      }

      lStatus = cursor.doSelect();
      if (lStatus && cursor.fetch()) {
        lAssetExists = true;
      }

      return lAssetExists;
    } catch (Exception e) {
      DebugLog.getInstance().printStackTrace(e);
      throw new java.lang.RuntimeException("AssetFactory::assetExists - " + e.getMessage());
    } finally {
      // commit and restore the previous transaction isolation level
      if ( !usePassedConnection ){
        try{
          lConn.getNativeConnection().commit();
        }catch(Exception e3){

        }
        
        try {
          // Restoring the level and committing apply only to the private connection. pConn is
          // never committed or changed here.
          if (lTransactionIsolation != -99) {
            lConn.getNativeConnection().
              getConnection().setTransactionIsolation(lTransactionIsolation);
          }
        }
        catch (Exception e2) {
          // do nothing
        }
      }
      
      // clean up the cursor and connection
      
      if (cursor != null) {
        cursor.cleanup();
      }
      if (lConn != null) {
        lConn.cleanup();
      }
    }
  }  
  
  /**
   * determine if the asset exists
   *
   * @return true if an active asset with the id exists, or if an error occurred.
   */
  public boolean assetExists(DBconnection pConn, long pID) {
    DBcursorEx cursor = null;
    
    try {
      cursor = pConn.getNewCursor("assetExists");
      String sql = "select count(*) as c from assets where id = " + pID +" ";
      sql += "and activestatus < "+ActiveStatus.DELETED.getID()+" ";
      cursor.selectOne(sql);
      return cursor.getInt("c")>0;      
    }
    catch (Exception e) {
      DebugLog.getInstance().printStackTrace(e);
      // A failure is reported as "exists".
      return true;
    }
    finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
  }  


  /**
   * find an asset based on name and version.
   *
   * @return the matching asset, or null if one is not found.
   *           
   */
  public Asset findAsset(DBconnection pConn, String name, String version)
                         throws SQLException, Exception {
    DBcursorEx cursor = null;
    
    try {
      cursor = pConn.getNewCursor("findAsset");
      Asset ret = null; 

      // A null name is searched as "" instead of failing on toLowerCase.
      if (name == null) {
        name = "";
      }
      String sql = "select id from assets where {fn lcase(name)} = " +
        cursor.format(name.toLowerCase()) + " and ";
      // An empty or null version matches only rows whose version is null.
      sql += (version != null && version.length() > 0)
        ? " {fn lcase(version)} = " + cursor.format(version.toLowerCase())
        : " version is null ";
      sql += " and activestatus < "+ActiveStatus.DELETED.getID();
      boolean rc = cursor.doSelect(sql);
      
      if (rc && cursor.fetch()) {
        ret = get(pConn, cursor.getLong("id"));
      }
      
      return ret;
    }
    catch (Exception e) {
      // Failures are logged and returned as null, the same as "not found".
      DebugLog.getInstance().printStackTrace(e);
      return null;
    }
    finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
  }
  
  /**
   * implement modify
   *
   * @return modified entity
   *           
   */
  public IEntity modify(ISecUser mSecUser, ILinkedEntity pLinkedEntity,
                        Map pModifications) throws EntityException{

    Asset lAsset = (Asset) pLinkedEntity.getEntity();
    
    ErrorsMap lErrorsMap = new ErrorsMap();
    
    //if this is a create, set all of the created meta data
    long assetID = 0;
    try {
      // A missing or non-numeric id parses to 0, and 0 means this call creates the asset.
      assetID = Long.parseLong((String)pModifications.get("id")); //no localization
    } catch (NumberFormatException nfe) { }
    

    if(assetID ==0){
      lAsset.setID(0);
      lAsset.setSubmittedByID(mSecUser.getID());
      lAsset.setSubmittedByName(mSecUser.getUserName());
      lAsset.setSubmittedDate(new Date());
    }
    
    long assetTypeID = 0;
    try {
      assetTypeID = Long.parseLong((String)pModifications.get("assettypeid")); //no localization
    } catch (NumberFormatException nfe) { }
    
    // 0 and -1 both mean no type was chosen.
    if (assetTypeID == 0 || assetTypeID == -1) {
      lErrorsMap.put("assettypeid", new ErrorItem("assettypeid", "You must select a type")); //no localization      

    } else {
      lAsset.setTypeID(assetTypeID);
    }
    lAsset.setName((String)pModifications.get("name")); //no localization
    lAsset.setVersion((String)pModifications.get("version")); //no localization
    lAsset.setDescription((String)pModifications.get("description")); //no localization
    String customdata = "<custom-data>\r\n"; //no localization
    // Comments and location are escaped before being embedded in the XML text.
    customdata += "<comments>" + Formatter.formatForXML((String)pModifications.get("comments")) + "</comments>\r\n";
    customdata += "<location>" + Formatter.formatForXML((String)pModifications.get("locationurl")) + "</location>\r\n";
    customdata += "</custom-data>";
    lAsset.setCustomData(customdata);
    
    // Every field has been copied onto lAsset before this check. The entity stays changed even
    // when validation throws.
    if (lErrorsMap.size() > 0) {
      throw new ValidationException(lErrorsMap);
    }

    return lAsset;
  }
  
  /**
   * get a list of projects that a asset has been extracted into. 
   *
   * @param assetID the id of the asset. 
   * @return a list of projects.
   */
  public List getExtractedProjects(DBconnection conn, long assetID) {
    // Defaults to including projects that rejected the asset.
    return getExtractedProjects(conn, assetID, true);
  }
  
  /**
   * get a list of projects that a asset has been extracted into. 
   *
   * @param assetID the id of the asset. 
   * @param includeRejected if false, projects that have rejected the asset are left out. 
   * @return a list of projects.
   */
  public List getExtractedProjects(DBconnection conn, long assetID, boolean includeRejected) {
    DBcursorEx cursor = null;
      
    ArrayList projects = new ArrayList();
    try { 
      cursor = conn.getNewCursor();
      // distinct keeps a project that holds the asset more than once from appearing twice.
      String sql = "select distinct(projectid) from projectsassets where assetid=" + assetID;
      if (!includeRejected) {
        sql += " and status!='REJECTED'";
      }         
      boolean rc = cursor.doSelect(sql);
      
      while (rc && cursor.fetch()) {             
        projects.add(ProjectFactory.getInstance().getProject(conn, cursor.getLong("projectid")));        
      }
    } catch (Exception e){
      // Failures are only logged, and the projects gathered so far are returned.
      DebugLog.getInstance().printStackTrace(e);
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }        
    return projects;
  }
  
  /**
   * Save asset usage information to storage.
   *
   * @param conn A database connection.
   * @param pAssetUsage Asset usage to save to storage.
   * @return true; a failure is thrown as a RuntimeException.
   */
  public boolean saveAssetUsage(DBconnection conn, AssetUsage pAssetUsage) {
    DBcursorEx cursor = null;
    StringBuffer sql = new StringBuffer();
    
    try {
      cursor = conn.getNewCursor();
      sql.append("SELECT count(*) total FROM assetusage WHERE assetid = " + pAssetUsage.getAssetID() +
        " AND projectid = " + pAssetUsage.getProjectID() + " ");
      sql.append("AND assetusagetypeid = " + pAssetUsage.getAssetUsageTypeID());
        
      cursor.selectOne(sql.toString());
        
      // (assetid, projectid, assetusagetypeid) keys a usage row. A zero count inserts it;
      // otherwise the existing row's value, quantity and date are overwritten.
      if (cursor.getInt("total") == 0)
      {
        conn.getNextID("PROJECTS");
        sql = new StringBuffer();
        sql.append("INSERT INTO assetusage (assetid, projectid, assetusagetypeid, usagevalue, updateddate, quantity) values (");
        sql.append(cursor.format(pAssetUsage.getAssetID())).append(", ");
        sql.append(cursor.format(pAssetUsage.getProjectID())).append(", ");
        sql.append(cursor.format(pAssetUsage.getAssetUsageTypeID())).append(", ");
        sql.append(cursor.format(pAssetUsage.getUsageValue())).append(", ");
        sql.append("{fn NOW()}").append(", ");
        sql.append(cursor.format(pAssetUsage.getQuantity())).append(")");
        cursor.doSQL(sql.toString());
      }
      else {
        sql = new StringBuffer();
        sql.append("UPDATE assetusage SET ");
        sql.append("updateddate=").append("{fn NOW()}").append(", ");
        sql.append("usagevalue=").append(cursor.format(pAssetUsage.getUsageValue())).append(", ");
        sql.append("quantity=").append(cursor.format(pAssetUsage.getQuantity()));
        sql.append(" WHERE assetid=").append(cursor.format(pAssetUsage.getAssetID())).append(" ");
        sql.append(" AND projectid=").append(cursor.format(pAssetUsage.getProjectID())).append(" ");
        sql.append(" AND assetusagetypeid=").append(cursor.format(pAssetUsage.getAssetUsageTypeID()));
        cursor.doSQL(sql.toString());
      }
    } catch (Exception e){
      DebugLog.getInstance().printStackTrace(e);
      throw new RuntimeException(e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
    // Only true is ever returned. Failures are thrown as a RuntimeException carrying the message
    // alone.
    return true;
  }

  /**
   * Retrieve a list of AssetUsageType from storage.
   *
   * @param conn A database connection.
   * @return List of type AssetUsageType.
   * @throws Exception An unknown exception occurred.
   */
  
  public List loadAssetUsageTypes(DBconnection conn)
    throws Exception {
    
    DBcursorEx cursor = null;
    boolean rc = false;
    List lAssetUsageTypes = new ArrayList();
    
    try {
    
      cursor = conn.getNewCursor();
      String lSql = "select id, name, surveychoiceid from assetusagetypes";
      rc = cursor.doSelect(lSql);
      while (rc && cursor.fetch()) {
        AssetUsageType lType = new AssetUsageType();
        lType.setID(cursor.getLong("id"));
        lType.setName(cursor.getString("name"));
        lType.setSurveyChoiceID(cursor.getLong("surveychoiceid"));
        lAssetUsageTypes.add(lType);
      }
      
    } catch (Exception e) {
      throw e;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }    
    return lAssetUsageTypes;
    
  } /* end loadAssetUsageTypes */

  /**
   * Retrieve the AssetUsageType of a survey choice from storage.
   *
   * @param pConn A database connection.
   * @param pID Survey choice ID
   * @return AssetUsageType.
   * @throws Exception An unknown exception occurred.
   */
  public AssetUsageType loadAssetUsageType(DBconnection pConn, long pID)
    throws Exception {
    
    DBcursorEx cursor = null;
    boolean rc = false;
    AssetUsageType lType = new AssetUsageType();
    
    try {
    
      cursor = pConn.getNewCursor();
      String lSql = "select id, name, surveychoiceid from assetusagetypes WHERE surveychoiceid = " + pID;
      rc = cursor.doSelect(lSql);
      // If several rows share the survey choice, the last one fetched wins. With none, a blank
      // AssetUsageType is returned, not null.
      while (rc && cursor.fetch()) {
        lType.setID(cursor.getLong("id"));
        lType.setName(cursor.getString("name"));
        lType.setSurveyChoiceID(cursor.getLong("surveychoiceid"));
      }
      
    } catch (Exception e) {
      throw e;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }    
    return lType;
    
  } /* end loadAssetUsageType */

  /**
   * Obtain the total usage of an asset in a project.
   *
   * @param conn A database connection.
   * @param pAssetID Asset ID.
   * @param pProjectID Project ID.
   * @return float Total usage value, NaN if no usage exists.
   * @throws Exception An unknown exception occurred.
   */  
  public float getAssetUsageTotal(DBconnection conn, long pAssetID, long pProjectID)
    throws Exception {

    DBcursorEx cursor = null;
    boolean rc = false;
    float total = Float.NaN;

    try
    {
      cursor = conn.getNewCursor();
      String lSql = "SELECT count(*), sum(usagevalue) usagevalue FROM assetusage WHERE projectid = " + pProjectID + " ";
      lSql += "AND assetid = " + pAssetID;

      rc = cursor.doSelect(lSql);
      // count(*) tells "no rows" apart from a real sum. Without it, SUM over no rows yields NULL,
      // which would read back as a number. The aggregate returns one row, so the loop runs at most
      // once. Example: usage values 2.5 and 1.5 give 4.0; no rows give NaN.
      while (rc && cursor.fetch() && cursor.getInt(1) != 0) {
        total = cursor.getFloat(2);
      }
    }
    catch(Exception e)
    {
      throw e;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }

    return total;
  }

  /**
   * Determine if asset usage exists.
   *
   * @param pConn A database connection.
   * @param pAssetID Asset ID.
   * @param pProjectID Project ID.
   * @return List of AssetUsage.
   * @throws Exception An unknown exception occurred.
   */
  public List assetUsageExists(DBconnection pConn, long pAssetID, long pProjectID)
    throws Exception {

    DBcursorEx cursor = null;
    boolean rc = false;
    List lAssetUsages = new ArrayList();

    try {

      cursor = pConn.getNewCursor();
      // Returns the usage rows themselves; an empty list means none exist.
      String lSql = "SELECT projectid, assetid, quantity, assetusagetypeid, usagevalue FROM assetusage WHERE projectid = " + pProjectID + " ";
      lSql += "AND assetid = " + pAssetID;

      rc = cursor.doSelect(lSql);
      while (rc && cursor.fetch()) {
        AssetUsage lUsage = new AssetUsage();
        lUsage.setProjectID(cursor.getLong("projectid"));
        lUsage.setAssetID(cursor.getLong("assetid"));
        lUsage.setQuantity(cursor.getInt("quantity"));
        lUsage.setAssetUsageTypeID(cursor.getLong("assetusagetypeid"));
        lUsage.setUsageValue(cursor.getFloat("usagevalue"));
        lAssetUsages.add(lUsage);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }
    return lAssetUsages;

  } /* end assetUsageExists */

  /**
   * Determines if new asset usage exists.  Can be used to determine if updated
   * information exists.
   *
   * @param pConn A database connection.
   * @param pAssetID Asset ID.
   * @param pProjectID Project ID.
   * @return true if new asset usage exists, false otherwise.
   * @throws Exception An unknown exception occurred.
   */
  public boolean newAssetUsageExists(DBconnection pConn, long pAssetID, long pProjectID)
    throws Exception {

    DBcursorEx cursor = null;
    DBcursorEx cursor2 = null;
    boolean rc = false;
    Date lLastSave = new Date();

    try {

      cursor = pConn.getNewCursor();
      String lSql = "SELECT updateddate FROM assetusage WHERE projectid = " + pProjectID + " ";
      lSql += "AND assetid = " + pAssetID + " ORDER BY updateddate ASC";

      // Sorted ascending, so the first row read is the oldest update date. A survey is "new" only
      // if it was taken after that.
      if (cursor.selectOne(lSql)) {
        lLastSave = cursor.getDate("updateddate");

        lSql = "SELECT id FROM projectsassets WHERE projectid = " + pProjectID + " ";
        lSql += "AND assetid = " + pAssetID;

        // Reuses cursor for the second query. lLastSave has already been read, so replacing the
        // first result set is harmless.
        rc = cursor.doSelect(lSql);

        lSql = "SELECT count(*) FROM cmeesurveys cs, entsurveystaken e ";
        lSql += "WHERE entitytable = 'PROJECTSASSETS' AND entitypkvalue = ? ";
        lSql += "AND cs.takenid = e.id AND takentime > " + cursor.format(lLastSave) + " ";

        // Prepared once, then re-bound for each extraction id in the loop below.
        cursor2 = pConn.getNativeConnection().prepareCursor(lSql);

        // Returns true at the first extraction with any newer survey. If none has one, the method
        // falls through to false.
        while (rc && cursor.fetch()) {
          long id = cursor.getLong("id");

          cursor2.setLong(1, id);

          try {
            cursor2.doSelect();

            if (cursor2.fetch() && cursor2.getInt(1) > 0)
              return true;			  
          } catch (Exception e) {
            throw e;
          }
        }
      } else {
        //if no usage records exist, assume it is new
        return true;
      }
    } catch (Exception e) {
      throw e;
    } finally {
      if (cursor2 != null) {
        cursor2.cleanup();
      }
      if (cursor != null) {
        cursor.cleanup();
      }
    }
    return false;
  } /* end newAssetUsageExists */ 
  
  /**
   * Determines if new asset usage exists by extraction ID.  Can be used to determine if updated
   * information exists.
   *
   * @param pConn A database connection.
   * @param pAssetID Asset ID.
   * @param pProjectID Project ID.
   * @param pExtractionID Extraction ID.
   * @return true if new asset usage exists, false otherwise.
   * @throws Exception An unknown exception occurred.
   */
  public boolean newAssetUsageExists(DBconnection pConn, long pAssetID, long pProjectID, long pExtractionID)
    throws Exception {

    DBcursorEx cursor = null;
    Date lLastSave = new Date();

    try {

      cursor = pConn.getNewCursor();
      String lSql = "SELECT updateddate FROM assetusage WHERE projectid = " + pProjectID + " ";
      // Sorted by createddate, but the update date of that first row is the value compared.
      lSql += "AND assetid = " + pAssetID + " ORDER BY createddate ASC";

      if (cursor.selectOne(lSql)) {
        lLastSave = cursor.getDate("updateddate");

        lSql = "SELECT takentime FROM cmeesurveys cs, entsurveystaken e ";
        lSql += "WHERE entitytable = 'PROJECTSASSETS' AND entitypkvalue = " + pExtractionID + " ";
        lSql += "AND cs.takenid = e.id ORDER BY takentime DESC";

        if (cursor.selectOne(lSql)) {
          Date lTakenTime = new Date();
          lTakenTime = cursor.getDate("takentime");
          // Strictly after: a survey taken at exactly the same time is not counted as new.
          if (lTakenTime.after(lLastSave)) {
            return true;
          } else {
            return false;
          }
        } else {
          // No survey for this extraction, or no usage row above, both count as new usage.
          return true;
        }
      } else {
        return true;
      }

    } catch (Exception e) {
      throw e;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }

  } /* end newAssetUsageExists */

  /**
   * create an asset with the given name, version, type and creator.
   * @return The newly created asset.
   * @throws Exception An unknown exception occurred.
   */
  public Asset assetCreate(DBconnection pConn, long pUserID, String pName, String pVersion,
    long pAssetTypeID)
    throws Exception {

    Asset asset = new Asset();
    asset.setName(pName);
    asset.setVersion(pVersion);
    asset.setTypeID(pAssetTypeID);
    asset.setCreatedByID(pUserID);
    Asset lRet = null;
    saveAsset(pConn, asset, pUserID);
    // saveAsset must leave the new id on asset, since the stored copy is read back by that id.
    lRet = get(pConn, asset.getID());

    return lRet;

  } /* end assetCreate*/
  /**
   * create an asset with the given name, version, type, creator and UUID.
   * @return The newly created asset.
   * @throws Exception An unknown exception occurred.
   */
  public Asset assetCreate(DBconnection pConn, long pUserID, String pName, String pVersion,
    long pAssetTypeID, String pUUID)
    throws Exception {

    Asset asset = new Asset();
    asset.setName(pName);
    asset.setVersion(pVersion);
    asset.setTypeID(pAssetTypeID);
    asset.setCreatedByID(pUserID);
    asset.setUUID(pUUID);
    Asset lRet = null;
    saveAsset(pConn, asset, pUserID);
    lRet = get(pConn, asset.getID());

    return lRet;

  } /* end assetCreate*/

  /**
   * Create an asset from an XML string
   * @return The newly created asset.
   * @throws Exception Indicates an unknown exception occurred.
   */
  public Asset assetCreate(DBconnection pConn, String assetXML, long userID) throws Exception {
    Asset newAsset = new Asset();
    boolean exist = true;
    newAsset.fromXML(pConn, assetXML);
    Asset tempAsset = null;
    
    if (newAsset.getUUID() != null && newAsset.getUUID().length() > 0) {
      tempAsset = assetCreate(pConn, userID, newAsset.getName(), newAsset.getVersion(), newAsset.getTypeID(), newAsset.getUUID());
    } else {
      tempAsset = assetCreate(pConn, userID, newAsset.getName(), newAsset.getVersion(), newAsset.getTypeID());
    }
    // Two saves: the first creates a row with name, version and type, plus UUID when one is given,
    // to obtain an id. The second stores the full parsed asset under that id.
    newAsset.setID(tempAsset.getID());

    // A false result from saveAsset is turned into an exception.
    exist = saveAsset(pConn, newAsset, userID);
    if (!exist) {
      throw new Exception("Unable to save asset");
    }
    return get(pConn, newAsset.getID());
  } /* end assetCreate*/

	/**
	 * Describes name, version and description changes between two assets. All three getters must
	 * return non-null on both assets. Changes are appended to pUpdateList, and the return value
	 * lists every entry in that list, including any it held before the call. For example, a new
	 * name "X" and version "2" gives "[Name=X, Version=2]". With no entries the result is "".
	 */
	public String diff(Asset oldasset, Asset newasset, List pUpdateList)
    {
        String lRet = "";
        
        if (oldasset.getName().compareTo(newasset.getName()) != 0)
        {
            String lChange = "Name=" + newasset.getName();
            pUpdateList.add(lChange);
        }
        if (oldasset.getVersion().compareTo(newasset.getVersion()) != 0)
        {
            String lChange = "Version=" + newasset.getVersion();
            pUpdateList.add(lChange);
        }
        if (oldasset.getDescription().compareTo(newasset.getDescription()) != 0)
        {
            String lChange = "Description modified";
            pUpdateList.add(lChange);
        }
        
        for (int i=0; i<pUpdateList.size(); i++)
        {
            lRet += pUpdateList.get(i) + ", ";
        }
        if (lRet.length() > 0)
        {
            lRet = lRet.substring(0,lRet.length() - 2);  //chop off the ', ' at the end
            lRet = "[" + lRet + "]";  //bracket on either side
        }
        return lRet;
    }
	
	public Results validate( DBconnection pConn, Object pObjectToValidate, boolean pStrict )
	{
		return validate(pConn, pObjectToValidate, null, pStrict);
	}
	
	/**
	 * Collects every problem into one Results instead of stopping at the first one. Exceptions are
	 * caught and reported as an error, so this method does not throw.
	 */
	public Results validate( DBconnection pConn, Object pObjectToValidate, AssetType pAssetType, boolean pStrict )
	{
		Results lResults = new Results();
		
		DBcursorEx cursor = null;
		DBcursorEx lActiveStatusCursor = null;
		try 
		{
		   	if (!(pObjectToValidate instanceof Asset))
		   	{
    			lResults.addError("Object", "Not instance of Asset");
		   	}
			Asset lAsset = (Asset) pObjectToValidate;
			
			
			
			// check active status of asset vs retired status of asset
			// for save operations only
			{
				lActiveStatusCursor = pConn.getNewCursor();
				String lActiveStatusQuery = "select activestatus from assets where id="+lAsset.getID();
				// Only stored assets (ID > 0) are looked up. The error needs both the stored and
				// the incoming status to be RETIRED, so an asset can still be moved into or out of
				// RETIRED.
				if(lAsset.getID() > 0 && lActiveStatusCursor.selectOne(lActiveStatusQuery))
				{
					int lActiveStatus = lActiveStatusCursor.getInt("activestatus");
					if ((lActiveStatus == ActiveStatus.RETIRED.getID()) && (lAsset.getActiveStatus() == ActiveStatus.RETIRED.getID()))
					{
						lResults.addError("ActiveStatus", "Unable to operate on asset with id='"+lAsset.getID()+"' because the asset is not of a proper active status ("+lAsset.getActiveStatus()+") to do this operation.");
					}
				}
			} 
			
			// check AssetType info for Asset and get name for error display
    		AssetType assetType = pAssetType == null ? lAsset._getType(pConn) : pAssetType;
    		lResults.setHeader("Errors on "+(assetType != null ? assetType.getName() : "Unknown Type")+" - "+lAsset.getDisplayName()+" ("+lAsset.getID()+")");
    		
    		if ( assetType == null )
    		{
    		    lResults.addError("AssetType", "The AssetType with id='"+lAsset.getTypeID()+"' does not exist");
    		} 
    				

                                    	    	
			// check the Asset's collection of Contacts
			Contact[] contacts = lAsset.getContacts();
			Map usedContacts = new HashMap( contacts.length );
			for ( int i = 0; i < contacts.length; i++ )
			{
				Long contactID = new Long( contacts[i].getID() );
				// Only contacts with a positive ID are checked for repeats. Each later copy adds
				// its own error, so three copies of one contact give two errors.
				if( contacts[i].getID() > 0 )
				{
					if ( usedContacts.containsKey( contactID ) )
					{
						lResults.addError("Contact", "'"+contacts[i].getName()+"' ("+contacts[i].getID()+") is repeated.  Contacts can only be added once to an asset");
					}
					usedContacts.put( contactID, contacts[i] );
				}
			}

			// check each Categorization list
			Iterator categorizationTypes = lAsset._getCategorizations().keySet().iterator();
			while( categorizationTypes.hasNext() )
			{
				Long categorizationTypeID = (Long) categorizationTypes.next();
				CategorizationType catType = CategorizationFactory.getInstance().getCategorizationType( pConn, categorizationTypeID.longValue() );
				// The factory no longer knows this type. The name shown in the error comes from
				// the asset's own type map, or is the numeric ID if that map has no entry either.
				if ( catType == null )
				{
					catType = (CategorizationType) lAsset._getCategorizationTypes().get( categorizationTypeID );
					lResults.addError( 	"CategorizationType", 
										"\"" + ( catType != null ? catType.getName()  : (""+categorizationTypeID) ) + 
										"\"does not exist.  It may have been deleted. This categorization type must be removed from the assettype by a registrar administrator in order to continue." ); 
				}
				else
				{
					List categorizations = (ArrayList)lAsset._getCategorizations().get( categorizationTypeID );
					if( categorizations != null && !categorizations.isEmpty() )
					{
						Iterator cats = categorizations.iterator();
						while( cats.hasNext() )
						{
							Categorization cat = (Categorization)cats.next();
							if ( CategorizationFactory.getInstance().getCategorization( pConn, cat.getID() ) == null )
							{
								lResults.addError( "Categorization", catType.getName() + " - " + 
										"\"" + cat.getName() + "\" does not exist.  It may have been deleted while you were editing this asset.  This categorization must be removed from the asset in order to continue." );
							}
						}
					}
				}
			} 

			
			if ( lAsset.getName() != null )
			{
				lAsset.setName( lAsset.getName().trim() );
			}

			if ( lAsset.getVersion() != null )
			{
				lAsset.setVersion( lAsset.getVersion().trim() );
			}
			
            // if the ID is not set, this is a new asset		
            if ( lAsset.getID() == 0 )
			{
				// ensure unique name, version
				if ( assetExists( pConn, lAsset.getName(), lAsset.getVersion() ) )
				{
					lResults.addError("Name (Version)", "'" + lAsset.getLongName() + "' is not a unique name-version pair.");
				}
				
				// ensure the AssetType is active
                AssetType lType = assetType;
                // A status above ACTIVE counts as not active, so no new asset can be created under
                // that type.
                if (lType != null && lType.getActiveStatus() > ActiveStatus.ACTIVE.getID())
                {
                    lResults.addError(lType.getEntityType(), "Unable to create asset of type \"" + lType.getName() +
                                    "\" because its status is not active");
                }
				
				// ensure ActiveStatus is valid
		    	if ( !ActiveStatus.isValidID( lAsset.getActiveStatus() ) )
		    	{
		    		lResults.addError("ActiveStatus", "Unable to create asset because its active status ("+lAsset.getActiveStatus()+") is invalid");
		    	}
			}
			else
			// otherwise this is an existing asset, make sure it exists
			{
                // ensure the asset name is not already assigned to another asset 
                if ( assetExists( pConn, lAsset.getName(), lAsset.getVersion(), lAsset.getID() ) )
                {
                    lResults.addError("Name (Version)", "Name-value pair must be unique.  '" + lAsset.getLongName() + "' already exists in the Registry.");
                }
                    
				cursor = pConn.getNewCursor();
				
				String lSql = "SELECT COUNT(ID) FROM ASSETS WHERE ID=" + lAsset.getID();
				if ( !cursor.selectOne( lSql ) )
				{
					lResults.addError("AssetID", "The asset with id='"+lAsset.getID()+"' does not exist");
				}
			}
            
			// Enforce cmee.unique-element.enable: the asset's unique element must not be used by another asset
			if ( settingsBroker.getBooleanSetting( "cmee.unique-element.enable" ) && lAsset.getUniqueElement() != null )
			{
                if ( assetUniqueElementExists( pConn, lAsset ) )
                {
                    // The editor node mapped to the unique element is used only to name the field
                    // in the message. Without it the message says "specified". If its parent is a
                    // "tab" node, the tab name is added too, e.g. "'Serial' on the 'General' tab".
                    Node lEditorNode = AssetTypeFactory.getInstance().get( pConn, lAsset.getTypeID() )
                                    .findEditorNodeByMapping("/cmee/assets/asset/mandatory-data/unique-element");
                    Node lEditorTab = (lEditorNode != null) ? lEditorNode.getParentNode() : null;

                    String lEditorDisplayName = "specified";
                    if (lEditorNode != null)
                    {
                        lEditorDisplayName = "'"+((Element)lEditorNode).getAttribute("display-name")+"'";
                        if (lEditorTab != null && lEditorTab.getNodeName().equals("tab"))
                        {
                            lEditorDisplayName = lEditorDisplayName + " on the '"+((Element)lEditorTab).getAttribute("name")+"' tab";
                        }
                    }
                    String lError = 
                        "Unable to "+((lAsset.getID() == 0) ? "create" : "save")+" asset because the additional unique element "+
                               lEditorDisplayName+ " has already been used "+
                               "by another asset" + 
                               ( ( settingsBroker.getBooleanSetting( "cmee.unique-element.per-assettype" ) ) ? " of this same type." : ".");
                              
                    lResults.addError("Unique Element", lError);
                }
            }
		} 
		catch ( Exception e ) 
		{
			e.printStackTrace();
			lResults.addError("AssetFactory", "AssetFactory.validate() threw an exception: " + e.getMessage());
		} 
		finally 
		{
            // Either cursor may be null if an exception came first. Both are cleaned up here
            // whichever branch ran.
            if ( cursor != null ) cursor.cleanup();
            if ( lActiveStatusCursor != null ) lActiveStatusCursor.cleanup();			
		}

		return lResults;
	}	
    
	/**
	 * Lifecycle status is ignored, so retired assets are included.
	 */
	public List<Asset> findRelatedAssetsByRule(DBconnection pConn, Asset pAsset, EntityArtifactRule pRule)
	{
		return findRelatedAssetsByRule(pConn, pAsset, pRule, true);
	}
	
    /**
     * Only relationship types whose name matches the rule's type, ignoring case, are searched. A
     * direction of "primary" reads the primary list, and any other value reads the secondary list.
     */
    public List<Asset> findRelatedAssetsByRule(DBconnection pConn, Asset pAsset, EntityArtifactRule pRule, boolean pIgnoreLifecycle)
    {
        Collection relationshipTypes = pAsset._getRelationshipTypes(pConn).values();
        List<Asset> lAssets = new ArrayList<Asset>();
        
        Iterator iterRelationshipTypes = relationshipTypes.iterator();
        while (iterRelationshipTypes.hasNext())
        {
            RelationshipType lType = (RelationshipType)iterRelationshipTypes.next();
            
            List<Asset> lAssetList = new ArrayList<Asset>();
            
            if (pRule.getRelationshipType().getName().equalsIgnoreCase(lType.getName()))
            {
                if (pRule.getRelationshipDirection().equalsIgnoreCase("primary"))
                {
                    lAssetList.addAll(lType._getPrimaryList(pConn));
                }
                else
                {
                    lAssetList.addAll(lType._getSecondaryList(pConn));
                }
            }
            else
            {
                continue;
            }
            
            for (Asset lAsset : lAssetList)
            {
                // If the rule has no related UUID, nothing is added, so the result is empty.
                if (pRule.getRelatedEntityUUID() != null)
                {
                    AssetType lLocalType = AssetTypeFactory.getInstance().get(pConn, lAsset.getTypeID());
                    for (EntityUUID lUUID : lLocalType.getUUIDs())
                    {
                        if (lUUID.getUUID().equals(pRule.getRelatedEntityUUID()))
                        {
                            // The contains() check keeps each related asset once across all
                            // matching relationship types. When pIgnoreLifecycle is false, only
                            // assets whose status is below RETIRED are kept.
                            if (!lAssets.contains(lAsset)) 
                            {
                            	if (pIgnoreLifecycle == true || lAsset.getActiveStatus() < ActiveStatus.RETIRED.getID())
                            	{
                            		lAssets.add(lAsset);
                            	}
                            }
                            // One UUID match on the asset's type is enough, so the rest are not
                            // checked.
                            break;
                        }
                    }                    
                }
            }
        }
        return lAssets;
    }
    
    /**
     * Every element must be a Long, or the cast throws. An empty list gives an empty array.
     */
    private Long[] listOfLongsToArray(List pListOfLongs)
    {
        Long[] lLongArray = new Long[pListOfLongs.size()];
        for (int i=0; i<pListOfLongs.size(); i++)
        {
            lLongArray[i] = (Long)pListOfLongs.get(i);
        }
        return lLongArray;
    }

    /**
     * Finds all CMEESecUsers that subscribe to this Asset.
     * 
     * @param pConn - DBConnection
     * @param pAsset - The Asset
     * @return An array of RbacRegistrySecUserBeans for each subscriber that is an asset-viewer
     * @throws Exception
     */
    public RbacRegistrySecUserBean[] getSubscribers(DBconnection pConn, Asset pAsset) throws Exception
    {
        return getSubscribers(pConn, pAsset, true);
    }
    
    
    /**
     * Finds the subscribers of this Asset who are also viewers of this Asset.
     * 
     * @param pConn dbconnection
     * @param pAsset asset object
     * @param pViewAll not used
     * @return array of RbacRegistrySecUserBeans that subscribe to this Asset
     * @throws Exception
     */
    public RbacRegistrySecUserBean[] getSubscribers(DBconnection pConn, Asset pAsset, boolean pViewAll) throws Exception
    {
        DBcursorEx lCursor = null;
        List lUsers = new ArrayList();
        List lUserIDs = new ArrayList();
        try 
        {
            lCursor = pConn.getNewCursor();
            String lSql =  "SELECT interestedentityid FROM eventhandlers "; 
            lSql += "WHERE originentityid = " + pAsset.getID() + " ";
            lSql += "AND eventtype = 'com.renrevik.cmee.event.asset.RelatedAssetRegisterEvent' ";
            lSql += "AND originentitytype = 'com.renrevik.cmee.entity.asset.Asset' ";
            lSql += "AND interestedentitytype = 'com.renrevik.cmee.secureuser.CMEESecUser' ";    
            boolean rc = lCursor.doSelect( lSql );
            while ( rc && lCursor.fetch() ) 
            {
                long lUserID = lCursor.getLong("interestedentityid");
                // only subscribers who can view the asset, each once
                if ( AssetChecker.getInstance().canView( pConn, lUserID, pAsset ) && !lUserIDs.contains(String.valueOf(lUserID)) )
                {
                    lUserIDs.add( String.valueOf(lUserID) );
                    lUsers.add( new RbacRegistrySecUserBean( CMEESecUserFactory.getInstance().load( pConn, lUserID ) ) );
                }
            }
        }
        finally 
        {
            if (lCursor != null) lCursor.cleanup();
        }
        
        // If there are no subscribers, the array is empty, never null. Query and load exceptions
        // pass through to the caller once the cursor is cleaned up.
        RbacRegistrySecUserBean[] lUsersArray = new RbacRegistrySecUserBean[lUsers.size()];
        lUsers.toArray(lUsersArray);
        return lUsersArray;
    }
     
    /**
     * Builds the file list to save: every file of the new asset, plus each file of the old asset
     * that the user may not download, so those files survive the save even if the user left them
     * out. If anything throws, the exception is logged and pNewAsset comes back with its files
     * unchanged.
     */
    private Asset validateFileInfos( DBconnection pConn, long userid, Asset pOldAsset, Asset pNewAsset)
    {
    	try
        {
        	FileInfo[] lFileInfos = pOldAsset.getFiles();
        	List lApplyFileInfos= new ArrayList();
        	
        	// start with all files of the new asset
        	FileInfo[] newFileInfos = pNewAsset.getFiles();
        	for ( int i=0; i < newFileInfos.length; i++ )
        	{
        		lApplyFileInfos.add( newFileInfos[i] );
        	}
        	
        	for ( int i=0; i < lFileInfos.length; i++ )
        	{
    			// keep the existing files the user is not allowed to download
    			if ( ! AssetChecker.getInstance().canDownload( pConn, userid, pOldAsset, lFileInfos[i].getID()) )
    			{
    				lApplyFileInfos.add(lFileInfos[i]);
    			}
        	}
        	pNewAsset._setFiles( lApplyFileInfos );
        }
        catch(Exception e)
        {
        	DebugLog.getInstance().printStackTrace(e);
        }

        return pNewAsset;
    
    }

    /**
     * For each new file of the asset (ID=0), sets its security settings to the ones
     * already applied to it plus the default file security settings.
     * 
     * @param pAsset
     */
    public void preProcessAssetFileAccessSettings(Asset pAsset) 
    {
    	FileInfo[] lFileInfos = null;
    	FileInfo lFileInfo = null;
    	List lListFileDefaultCas = null;
		String[] lFileDefaultCas = null;
		Iterator lFileDefaultCasIterator = null;
		int i = 0;
		
		// Get File Default CAs
		lListFileDefaultCas= RBACHelper.getInstance().getDefaultSecuritySettings(RBACHelper.ROLECONTEXT_FILE);
		lFileDefaultCas= new String[lListFileDefaultCas.size()];
		lFileDefaultCasIterator = lListFileDefaultCas.iterator();                 
		while ( lFileDefaultCasIterator.hasNext() ) 
		{
			lFileDefaultCas[i++] = ((RoleContext)lFileDefaultCasIterator.next()).getName();
		}

		// If the asset has a null file array, nothing is changed.
		lFileInfos = pAsset.getFiles();
		if (lFileInfos != null )
		{
			for(int j=0; j < lFileInfos.length; j++)
			{
	    		lFileInfo = lFileInfos[j];
			    // Stored files (ID != 0) and null entries keep their settings untouched.
			    if((lFileInfo != null) && (lFileInfo.getID() == 0)) // new files (ID = 0)
			    {
		    		List lFileCasToApply= new ArrayList();
		    		String[] lFileAppliedCas = lFileInfo.getSecuritySettings();
		    		
		    		// keep all CAs already applied to the file
		    		if ((lFileAppliedCas != null) && (lFileAppliedCas.length != 0))
		    		{
		    			for(int k=0; k< lFileAppliedCas.length; k++)
		    			{
		    				lFileCasToApply.add(lFileAppliedCas[k]);
		    			}
		    		}
		    		
	    			// add default CAs
	    			if ((lFileDefaultCas != null) && (lFileDefaultCas.length != 0))
	    			{
		    			for(int z=0; z< lFileDefaultCas.length; z++)
			    		{
	    					if (! lFileCasToApply.contains(lFileDefaultCas[z]))
			    			{
	    						lFileCasToApply.add(lFileDefaultCas[z]);
			    			}
			    		}
	    			}

		    		// now set all the CAs that were applied
		    		lFileInfo.setSecuritySettings((String[])lFileCasToApply.toArray(new String[0]));
			    } // if file did not have an id
			} // for all files in asset
		}
    }

    private void synchCas(DBconnection pConn, Asset pAsset) 
    {
        // refresh the CAs of the asset and its files from the stored settings
        try
        {
            pAsset.setCustomAccessSettings( getInstance().getSecuritySettings( pConn, pAsset ) ); 
            
            FileInfo[] lFileInfos = pAsset.getFiles();
            for ( int i = 0; i < lFileInfos.length; i++ )
            {
                FileInfo lFileInfo = lFileInfos[i];
                // The stored CAs replace the file's current ones rather than being merged. Any
                // exception is swallowed. The file being processed may then be left cleared, and
                // later files keep their earlier settings.
                lFileInfo.clearSecuritySettings();
                lFileInfo.addSecuritySettings( getInstance().getSecuritySettings( pConn, pAsset, lFileInfo.getID() ) ); 
            }
        }
        catch ( Exception e ) 
        {
        }
    }

	public List getAssetsByArtifactSFID(DBconnection pConn, String pArtifactSFID)
	{
		DBcursorEx lCursor = null;
		// don't return hashes for inactive assets
		String sql = "select assetid from assethashes, assets where hashvalue=? and fileinfoid=0 and hashtype='ARTIFACTSFID' and assets.id=assethashes.assetid and assets.activestatus<30";
		List lAssetIDs = new ArrayList();
		List lAssets = new ArrayList();
		
		try 
		{
			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			// use a cursor to get back a list of assetids that corresponds to the passed in hash
			lCursor.setString(1, pArtifactSFID);
			boolean rc = lCursor.doSelect();
			while (rc && lCursor.fetch()) 
			{
				Long lAssetID = new Long(lCursor.getLong("assetid"));
				// Several hash rows can point at one asset, so each ID is kept once, in the order
				// first seen. If the query fails, the IDs read so far are still loaded.
				if (!lAssetIDs.contains(lAssetID))
				{
					lAssetIDs.add(lAssetID);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (lCursor != null) lCursor.cleanup();
		}
		
		// loop through list of assetids constructing assets from them
		for (int i=0; i<lAssetIDs.size(); i++)
		{
			try 
			{
				lAssets.add(get(pConn, ((Long)lAssetIDs.get(i)).longValue()));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return lAssets;
	}
		
	public List getAssetsByHash(DBconnection pConn, String pHash)
	{
		String[] lHashes = new String[1];
		lHashes[0] = pHash;
		return getAssetsByHashes(pConn, lHashes);
	}		

	/**
	 * A single cursor is reused and its parameter rebound for each hash. IDs from all hashes are
	 * merged without repeats, in the order first seen. A null array ends up in the catch and gives
	 * an empty list.
	 */
	public List getAssetsByHashes(DBconnection pConn, String[] pHash)
	{
		DBcursorEx lCursor = null;
		// don't return hashes for inactive assets
		String sql = "select assetid from assethashes, assets where hashvalue=? and assets.id=assethashes.assetid and assets.activestatus<30";
		List lAssetIDs = new ArrayList();
		List lAssets = new ArrayList();
		
		try 
		{
			lCursor = pConn.getNativeConnection().prepareCursor(sql);
			// use a cursor to get back a list of assetids that corresponds to the passed in hash
			for (int i=0; i<pHash.length; i++)
			{
				lCursor.setString(1, pHash[i]);
				boolean rc = lCursor.doSelect();
				while (rc && lCursor.fetch()) 
				{
					Long lAssetID = new Long(lCursor.getLong("assetid"));
					if (!lAssetIDs.contains(lAssetID))
					{
						lAssetIDs.add(lAssetID);
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (lCursor != null) lCursor.cleanup();
		}
		
		// loop through list of assetids constructing assets from them
		for (int i=0; i<lAssetIDs.size(); i++)
		{
			try 
			{
				lAssets.add(get(pConn, ((Long)lAssetIDs.get(i)).longValue()));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return lAssets;
	}
		
	/**
	 * Exceptions are logged and not thrown. A failure partway through returns the assets already
	 * loaded, in name order.
	 */
	public List getBusinessAssets(DBconnection pConn) throws SQLException, Exception
	{
		DBcursorEx cursor = null;
		List lAssets = new ArrayList();
		try
        {
    		cursor = pConn.getNewCursor( "findAsset" );

			String sql = "SELECT id FROM assets WHERE assettypeid IN (SELECT assettypeid FROM assettypearchetype WHERE archetypeid = 200) AND activestatus < 30 ORDER BY name";
			boolean rc = cursor.doSelect( sql );		
			while ( rc && cursor.fetch() )
			{
				lAssets.add(get(pConn, cursor.getLong("id")));
			}
        }
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
        }
        finally
        {
            if ( cursor != null ) cursor.cleanup();
        }
		return lAssets;
	}
}
