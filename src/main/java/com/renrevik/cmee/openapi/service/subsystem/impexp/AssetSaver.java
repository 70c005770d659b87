package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.asset.AssignedUser;
import com.renrevik.cmee.entity.asset.Contact;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.asset.PolicyAssertionResult;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.RegistrationStatusFactory;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleContext;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.log4j.Category;
import com.renrevik.util.ParameterProviderImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Saver for the Asset entity type.
 */
public class AssetSaver extends AbstractEntityTypeSaver implements IDuplicateHandler
{
	private static Category sLog = Category.getInstance(AssetSaver.class);

	/**
	 * No args constructor.
	 */
	public AssetSaver()
	{
		super();
	}

	/**
	 * Param constructor.
	 *
	 * @param	pParams	Parameter provider.
	 */
	public AssetSaver(IParameterProvider pParams)
	{
		super(pParams);
	}

	/**
	 * Save an Asset, without security cas, and with the assertion results and link files unloaded.
	 *
	 * @param		pConn				DB connection.
	 * @param		pJob				Job.
	 * @param		pAsset				Asset
	 * @param		pMoid				Mapper.
     * @param 		pListDefaultAssetCas a list of default asset CAs (unused).
     * @param       pMOE                Map of Entities.
     * @param       pOriginalAssetID    ID of the asset in the bundle, mapped to the saved ID.
	 * @throws		Exception			Generic exception.
	 */
	protected void saveLightAsset(DBconnection pConn, JobBean pJob, Asset pAsset, IDTranslation pMoid, List pListDefaultAssetCas, MapOfEntities pMOE, long pOriginalAssetID)
		throws Exception
	{
      ImpExpUtil.processAssetAndFileCas(getParameters(), pAsset);

		// unload assertion results, in case Asset contains previous info
		pAsset.setPolicyAssertionResults(new PolicyAssertionResult[0]);

		// The ID read before the save is 0 for a new asset, because callers zero it. For an
		// overwrite it is the existing asset's ID. Everything below that depends on "new" tests
		// this value, not the ID after the save.
		long originalID = pAsset.getID();

		// Always set the CreatedByID to the ID of the user that does the import, not the
		// original bundle creator.
		pAsset.setCreatedByID( pJob.getUserID() );

		// Map categorizations and their types to the IDs in this system; unmapped ones are dropped.
		Categorization[] cat = pAsset.getCategorizations();
		for( int i = 0; i < cat.length; i++ )
        {
			try
			{
				// A categorization is dropped if either its own ID or its type ID has no mapping.
				// Its ID may already be rewritten when the type lookup fails.
				cat[i].setID( pMoid.getMappedID( MapOfEntities.calculateEntityHash(Categorization.class), cat[i].getID() ));
				cat[i].setTypeID( pMoid.getMappedID( MapOfEntities.calculateEntityHash(CategorizationType.class), cat[i].getTypeID() ));
			}
			catch( MappedIdNotFoundException midnfe ) {
				cat[i] = null;
			}
		}

		CategorizationType[] cattype = pAsset.getCategorizationTypes();
		for( int i = 0; i < cattype.length; i++ )
        {
			try {
				cattype[i].setID( pMoid.getMappedID(MapOfEntities.calculateEntityHash(CategorizationType.class), cattype[i].getID() ));
			}
			catch( MappedIdNotFoundException midnfe ) {
				cattype[i] = null;
			}
		}

		if (cat != null)
			pAsset.setCategorizations(cat);
		if (cattype != null)
			pAsset.setCategorizationTypes(cattype);

		// No relationships
		RelationshipType[] reltype = pAsset.getRelationshipTypes();
		// Relationships are held back during this save and restored at the end. They are saved in
		// pass two, once every asset in the bundle exists and has a mapped ID.
		pAsset.setRelationshipTypes(new RelationshipType[] {});

		// No actual files being transferred
		FileInfo[] file = pAsset.getFiles();
		for( int i = 0; i < file.length; i++ )
        {
			// File entries are kept, but their security settings are emptied.
			file[i].setSecuritySettings(new String[] {});
		}

		// No contacts
		pAsset.setContacts( new Contact[] {} );

		// No projects
		pAsset.setProducingProjectsIDs( new long[] {} );

		// No assigned users
		pAsset.setAssignedUsers( new AssignedUser[] {} );

		// Strip forum stuff out of customdata
		stripForumInfo( pAsset );

		// No applied profiles
		pAsset.setAppliedComplianceTemplateProjectsIDs( new long[] {} );

		// If a vendor or asset type has no mapping, the bundle's ID is left in place unchanged.
		try
		{
			pAsset.setVendorID( pMoid.getMappedID( MapOfEntities.calculateEntityHash( Vendor.class ), pAsset.getVendorID() ));
		}
		catch( MappedIdNotFoundException midnfe )
        {
		}

		try
		{
			pAsset.setTypeID( pMoid.getMappedID( MapOfEntities.calculateEntityHash( AssetType.class ), pAsset.getTypeID() ));
		}
		catch( MappedIdNotFoundException midnfe )
        {
		}

		// The requested status is captured before the save; the workflow calls below bring a new
		// asset up to it.
		int lRegistrationStatus = pAsset.getRegistrationStatus();
				AssetFactory.getInstance().saveAsset( pConn, pAsset,
													  pJob.getUserID(), false, false); // no validation

		// new submits/accepts/registers always will be lowest level state
		boolean lFireEvents = false;
		// Only a brand-new asset with status 0 takes this branch, and it is submitted and
		// accepted. Status 0 on an overwrite falls to the else branch and the in-progress check.
		// lFireEvents is false, so none of these transitions fire events.
		if (lRegistrationStatus == 0 &&
			originalID == 0)
		{
			AssetFactory.getInstance().submit(pConn, pAsset.getID(), pJob.getUserID(),
											  pJob.getUserID(), lFireEvents);
			AssetFactory.getInstance().accept(pConn, pAsset.getID(), pJob.getUserID(),
											  lFireEvents);
		}
		else
		{
			// With the in-progress setting off, any status at or below PENDING_REVIEW is rejected
			// with 7045. This applies to overwrites as well as new assets.
			if (!SettingsBroker.getInstance().getBooleanSetting( "cmee.asset.in-progress") &&
				lRegistrationStatus <= RegistrationStatusFactory.PENDING_REVIEW.intValue())
			{
				throw new ImportExportException( 7045 );
			}

			// only for newly created assets; overwrites keep the existing asset's status
			if (originalID == 0)
			{
				// The checks cascade so that transitions run in order. A REGISTERED status passes
				// all three checks and is submitted, accepted and registered. UNDER_REVIEW stops
				// after accept.
				if (lRegistrationStatus >= RegistrationStatusFactory.PENDING_REVIEW.intValue())
					AssetFactory.getInstance().submit(pConn, pAsset.getID(), pJob.getUserID(),
												 pJob.getUserID(), lFireEvents);
				if (lRegistrationStatus >= RegistrationStatusFactory.UNDER_REVIEW.intValue())
					AssetFactory.getInstance().accept(pConn, pAsset.getID(), pJob.getUserID(),
													  lFireEvents);
				if (lRegistrationStatus >= RegistrationStatusFactory.REGISTERED.intValue())
					AssetFactory.getInstance().register(pConn, pAsset.getID(), pJob.getUserID(),
														lFireEvents);
			}
		}

		// The bundle ID is mapped to the saved ID so that pass-two relationship translation finds
		// it. Nothing is recorded when there is no positive bundle ID or the ID did not change.
		if (pOriginalAssetID > 0 &&
			pOriginalAssetID != pAsset.getID())
		{
			pMoid.mapNewID(MapOfEntities.calculateEntityHash(Asset.class), pOriginalAssetID, pAsset.getID());
		}

		// restore relationships; they still hold bundle IDs, and setRelationshipTypes drops a type
		// that names only the asset itself, so they are set back under the asset's bundle ID
		long lNewID = pAsset.getID();
		if (pOriginalAssetID > 0)
			pAsset.setID(pOriginalAssetID);
		pAsset.setRelationshipTypes( reltype );
		pAsset.setID(lNewID);
	}

	/**
	 * Only assigned users whose ID loads a user are kept, in their original order. Empty input
	 * gives an empty array.
	 */
	private void removeUnknownAssignedUsers( DBconnection pConn,
										     Asset        pAsset )
	{
		AssignedUser[] assigneduser = pAsset.getAssignedUsers();

		List list = new ArrayList();
		for( int i = 0; i < assigneduser.length; i++ )
		{
			CMEESecUser user = CMEESecUserFactory.getInstance().load( pConn, assigneduser[i].getUserID() );
			if( user != null )
				list.add( assigneduser[i] );
		}

		pAsset.setAssignedUsers( (AssignedUser[]) list.toArray(new AssignedUser[] {}) );
	}

	/**
	 * Only direct children of /custom-data named "forum" are removed. Null or empty custom data is
	 * left as it is.
	 */
	private void stripForumInfo( Asset pAsset ) throws Exception
	{
		String CustomData = pAsset.getCustomData();

		if( CustomData != null && !CustomData.equals("") )
		{
			XQLTool xql = new XQLTool();
			xql.setXML( CustomData );

			Node root = xql.getNode( "/custom-data" );

			NodeList nl = root.getChildNodes();

			for( int i = 0; i < nl.getLength(); i++ )
			{
				Node n = nl.item( i );
				if( n.getNodeName().equals("forum") )
				{
					root.removeChild( n );
					// the node list is live, so stay on the same index
					i--;
				}
			}

			// The custom data is rewritten from the edited root node.
			pAsset.setCustomData( xql.getXML(root) );
		}
	}

	/**
	 * Save an asset with a generic preconfigured load strategy.
	 *
	 * @param		pDB		DBconnection.
	 * @param		pJob	Job.
	 * @param		pAsset	Asset.
     * @param       pMoid   Mapper.
     * @throws		Exception
	 */
	protected void saveAsset(DBconnection pDB, JobBean pJob, Asset pAsset, IDTranslation pMoid)
		throws Exception
	{
		// Relationship merging is off here, so no unmapped IDs are carried over.
		saveAsset(pDB, pJob, pAsset, pMoid, false);
	}

	/**
	 * Save an asset.
	 *
	 * @param		pConn				DB connection.
	 * @param		pJob				Job.
	 * @param		pAsset				Asset
	 * @param		pMoid				Mapper.
	 * @param		pMergeRelationships	Flag for merging behavior for externally referenced assets.
     * @throws		Exception
	 */
	protected void saveAsset(DBconnection pConn, JobBean pJob, Asset pAsset, IDTranslation pMoid,
		boolean pMergeRelationships)
		throws Exception
	{
		RelationshipType[] reltype = pAsset.getRelationshipTypes();
		for( RelationshipType lRelType : reltype )
		{
			List<Long> lFinalPrimaryList = new ArrayList<Long>();
			List<Long> lFinalSecondaryList = new ArrayList<Long>();

			// If the relationship type itself has no mapping, both lists stay empty, and the type
			// is saved with no related assets. Mapped IDs are deduplicated, and IDs with no
			// mapping never reach the final lists.
			try {
				lRelType.setID( pMoid.getMappedID(MapOfEntities.calculateEntityHash(RelationshipType.class), lRelType.getID() ));

				Long[] primaryids = lRelType.getPrimaryIDs();
				for( Long lPrimaryID : primaryids)
        {
					Long id = lPrimaryID;
					try {
						lPrimaryID = new Long( pMoid.getMappedID(MapOfEntities.calculateEntityHash(Asset.class), id.longValue() ));
						if (!lFinalPrimaryList.contains(lPrimaryID))
							lFinalPrimaryList.add(lPrimaryID);
					}
					catch (MappedIdNotFoundException midnfe) {
						if( pMergeRelationships == false ) { lPrimaryID = null; }
					}
				}

				Long[] secondaryids = lRelType.getSecondaryIDs();
				for( Long aValue : secondaryids )
        {
					Long id = aValue;
					try {
						aValue = new Long( pMoid.getMappedID( MapOfEntities.calculateEntityHash(Asset.class), id.longValue() ));
						if (!lFinalSecondaryList.contains(aValue))
							lFinalSecondaryList.add(aValue);
					}
					catch(MappedIdNotFoundException midnfe ) {
						if( pMergeRelationships == false ) { aValue = null; }
					}
				}
			} catch (MappedIdNotFoundException reltypemidnfe) {
				//do nothing
			}

			// set up new lists from original relationships
			lRelType.setPrimaryIDs(lFinalPrimaryList.toArray(new Long[lFinalPrimaryList.size()]));
			lRelType.setSecondaryIDs(lFinalSecondaryList.toArray(new Long[lFinalSecondaryList.size()]));
		}
		pAsset.setRelationshipTypes( reltype );

		AssetFactory.getInstance().saveAsset(pConn, pAsset, pJob.getUserID(), false, false); // no validation
		pJob.log(1200, new String[]{ pAsset.getLongName() }, "", pJob.getUserID());
	} // end saveAsset

	/**
	 * Entry point for saving all asset objects.
	 *
	 * @param		pConn	DB connection.
	 * @param		pJob	Job.
	 * @param		pMOE	Map of Entities.
     * @param		pMoid	Mapper.
	 * @throws		ImportExportCanceledException
	 * @throws		Exception
	 */
	@Override
	public void save(DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IDTranslation pMoid)
		throws ImportExportCanceledException, Exception
	{
		// When the map holds no assets, nothing is logged or saved.
		List<Asset> entities = (List<Asset>)pMOE.getEntities(MapOfEntities.calculateEntityHash(Asset.class));
		
		// Since we don't want to mess with swapping out the null objects'
		// originalIDs to equal zero, cache up all the assets that are dups
		// and ignore those in second pass
		Map<Asset, Boolean> lDuplicates = new IdentityHashMap<Asset, Boolean>();

		if (entities != null)
		{
			pJob.log(1201, null, "", pJob.getUserID() );
			// Pass 1. ensure all assets are in the database before adding the relationships between them.
			for (Iterator<Asset> it = entities.iterator(); it.hasNext() ; )
			{
				// Cancellation is checked before each asset in both passes.
				if (pJob._isCancelled())
					throw new ImportExportCanceledException();

				Asset lAsset = it.next();
				boolean lIsDuplicate = false;
				
				lIsDuplicate = isDuplicate( pConn, pJob, pMOE, lAsset, pMoid );
				sLog.debug( "Asset duplicate status for asset [" + lAsset.getLongName() + "] = [" + lIsDuplicate + "]" );
				if( lIsDuplicate )
				{
					// Handle the duplicate as specified
					handleDuplicate( pConn, pJob, pMOE, lAsset, pMoid );
					// Resolved from the map property, then the saver parameter; failing both,
					// PreserveUUIDs true gives ignore, otherwise create new version. Values are compared without regard to case.
					String lHandling = pMOE.getProperty( "Standard.saver.asset.props.duplicate.handling" );
					if( lHandling == null )
						lHandling = ((ParameterProviderImpl)getParameters()).getParameter("duplicate.handling");
					String lSaveRelationshipsOnly = pMOE.getProperty( "Standard.saver.asset.props.relationships.only" ) == null ?
							"false" : pMOE.getProperty( "Standard.saver.asset.props.relationships.only" );
					String lPreserveUUIDs = pMOE.getProperty("PreserveUUIDs");
					if (lHandling == null && lPreserveUUIDs != null &&
						lPreserveUUIDs.equalsIgnoreCase("true"))
						lHandling = "ignore";
					else if( lHandling == null )
						lHandling = "create new version";
					else
						lHandling = lHandling.trim();
					
					// Ignored duplicates and relationship-only saves are skipped in the second pass
					// and handed to handleDuplicatePassTwo() instead.
					if( lHandling != null && lHandling.equalsIgnoreCase( "ignore" ) ||
						lSaveRelationshipsOnly.equalsIgnoreCase( "true" )
					  )
					{
						// The key is the asset object itself; pass two
						// looks it up the same way.
						lDuplicates.put(lAsset, Boolean.TRUE);
					}

					// Duplicates skip the save below, because handleDuplicate already saved or
					// mapped them.
					continue;
				}
				else
				{
					// A non-duplicate by UUID may still clash with an existing asset by name and version.
					String lMatching = getMatching(pMOE);
					// A UUID-unmatched asset whose name and version already exist is renamed, so
					// the save below does not clash.
					if (lMatching.equalsIgnoreCase( "UUID" ) )
					{
						try {
							Asset lExistingAsset = AssetFactory.getInstance().findAsset(pConn, lAsset.getName(), lAsset.getVersion());
							if (lExistingAsset != null)
							{
								// Hopefully we'll hit a version where there is no conflict of name & version
								versionAsset(pConn, lAsset, pJob);
							}
						} catch (Exception e) {
							throw new ImportExportException(e);
						}
					}
				}
				String lPreserveUUIDs = pMOE.getProperty("PreserveUUIDs");
				String lUUID = lAsset.getUUID();
				// The bundle ID is kept for mapping, and the ID is zeroed so saveLightAsset
				// creates a new asset.
				long lOriginalAssetID = lAsset.getID();
				lAsset.setID(0);
				if (lPreserveUUIDs != null && lPreserveUUIDs.equalsIgnoreCase("true"))
					lAsset.setUUID(lUUID);
				sLog.debug( "AssetSaver detected a NON-duplicate.  Calling saveLightAsset()" );

				pJob.log(1105,
					new String[]{ lAsset.getEntityType(), lAsset.getLongName() }, "", pJob.getUserID() );					
				
				saveLightAsset(pConn, pJob, lAsset, pMoid, null, pMOE, lOriginalAssetID);
			}
			
			// This is logged only when not every asset was recorded as a duplicate.
			if ( lDuplicates.size() != entities.size() )
				pJob.log(1202,
					null, "", pJob.getUserID() );
			// Pass 2. Now save the relationships.
			int lCount = 0;
			for (Iterator<Asset> it = entities.iterator(); it.hasNext() ; )
			{
				// lCount is the 1-based position shown in log 1203, and it counts duplicates too.
				lCount++;
				
				if (pJob._isCancelled())
					throw new ImportExportCanceledException();
        
				Asset lAsset = it.next();
				
				if (lDuplicates.containsKey(lAsset))
				{
					handleDuplicatePassTwo( pConn, pJob, pMOE, lAsset, pMoid );
					// Each asset is counted complete once, and only in this second pass.
					pJob.addNumComplete( 1 );
					pJob.save();
				}
				else {
					pJob.log(1203,
						new String[]{ lAsset.getLongName(), lCount + "", entities.size() + ""  }, "", pJob.getUserID() );
					saveAsset(pConn, pJob, lAsset, pMoid);
					pJob.addNumComplete( 1 );
					pJob.save();
				}
			}
		}
	} // end save

	/**
	 * This tries the name as given, then "name v2", "name v3", and so on, until no asset with that
	 * name and the same version exists. For example, with "Foo" and "Foo v2" taken the result is
	 * "Foo v3".
	 */
	private void versionAsset(DBconnection pConn, Asset pAsset, JobBean pJob)
		throws ImportExportException
	{
		String lName = pAsset.getName();
		String lVer = pAsset.getVersion();

		int lVersion = 2;

		boolean done = false;
		String lVersionedName = lName;

		try
		{
			do
			{
				Asset lAsset = AssetFactory.getInstance().findAsset(pConn, lVersionedName, lVer);
				if (lAsset != null)
				{
					// Truncate name if it will exceed maximum.
					if (lName.length() > 123)
						lName = lName.substring(0, 123);

					lVersionedName = lName + " v" + lVersion;
					lVersion++;
				}
				else
				{
					done = true;
				}
			} while(!done);
		}
		catch (Exception e)
		{
			throw new ImportExportException(e);
		}
		pAsset.setName(lVersionedName);
		// The UUID is cleared so the renamed asset does not carry the bundle's UUID.
		pAsset.setUUID(null);
		// lVersion still 2 means the first lookup found no clash and the name is unchanged, so log
		// 1105 is written. Otherwise log 1106 records the old and new names.
		if (lVersion == 2)
			pJob.log(1105,
				new String[]{ pAsset.getEntityType(), pAsset.getLongName() }, "", pJob.getUserID() );
		else
			pJob.log(1106,
				new String[]{ pAsset.getEntityType(), lName, pAsset.getName()}, "", pJob.getUserID() );
	}

	public void handleDuplicate(DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IEntity pEntity, IDTranslation pMoid)
	  throws ImportExportException
	{
		sLog.debug( "Invoking default AssetSaver handleDuplicate method" );

		String lPreserveUUIDs = pMOE.getProperty("PreserveUUIDs");

		String lHandling = pMOE.getProperty( "Standard.saver.asset.props.duplicate.handling" );
		if( lHandling == null )
		{
			// if nothing was provided regarding handling, fall back to the saver parameter.
			ParameterProviderImpl lParams = (ParameterProviderImpl)getParameters();
			// Handling is resolved in this order: the map property, then the saver parameter, then
			// ignore when PreserveUUIDs is true, otherwise create new version.
			lHandling = lParams.getParameter("duplicate.handling") != null ?
				lParams.getParameter("duplicate.handling") : null;

			if (lHandling == null && lPreserveUUIDs != null &&
				lPreserveUUIDs.equalsIgnoreCase("true"))
				lHandling = "ignore";
			else if( lHandling == null )
				lHandling = "create new version";
		}
		else {
			lHandling = lHandling.trim();
		}
		Asset lExistingAsset = null;
		String lBaseName = ((Asset)pEntity).getLongName();

		String lMatching = getMatching(pMOE);
		
		// find the assets this is duplicate of, either by name and version or by GUID
		String lSaveRelationshipsOnly = pMOE.getProperty( "Standard.saver.asset.props.relationships.only" ) == null ?
						"false" : pMOE.getProperty( "Standard.saver.asset.props.relationships.only" );
		
		// Under UUID matching, a null or empty UUID leaves lExistingAsset null.
		if (lMatching.equalsIgnoreCase( "uuid" ))
		{
			try {
				if (((Asset)pEntity).getUUID() != null && ((Asset)pEntity).getUUID().length() > 0)
					lExistingAsset = AssetFactory.getInstance().findAssetByUUID(pConn, ((Asset)pEntity).getUUID());
			} catch (Exception e) {
			  throw new ImportExportException(e);
			}
		}
		else if (lMatching.equalsIgnoreCase( "nameversion" )) {
			try {
				lExistingAsset = AssetFactory.getInstance().findAsset(pConn, ((Asset)pEntity).getName(), ((Asset)pEntity).getVersion());
			} catch (Exception e) {
				throw new ImportExportException(e);
			}
		}
		else
			throw new ImportExportException(10003);

		// update the handling based on whether we are simply overwriting, versioning, or ignoring
		String lUUID = ((Asset)pEntity).getUUID();
		((Asset)pEntity).setID(0);
		if (lPreserveUUIDs != null && lPreserveUUIDs.equalsIgnoreCase("true"))
			((Asset)pEntity).setUUID(lUUID);
		
		// Any handling other than create new version, overwrite or ignore ends in error 10002.
		if (lHandling.equalsIgnoreCase( "create new version" ))
		{
			versionAsset(pConn, (Asset)pEntity, pJob);
		}
		else if (lHandling.equalsIgnoreCase( "overwrite" ))
		{
			// set for later
			if( lExistingAsset != null )
			{							
				((Asset)pEntity).setID( lExistingAsset.getID() );
				try {
				
					// because statuses must progress in certain ways, there is a lot of in-between checking
					// to make sure that the asset is not bypassing certain required states
					if (lSaveRelationshipsOnly.equalsIgnoreCase("false"))
					{
						int lRegistrationStatus = ((Asset)pEntity).getRegistrationStatus();
						int lExistingRegistrationStatus = lExistingAsset.getRegistrationStatus();
						
						// Overwrite steps the existing asset down one state at a time: REGISTERED
						// is unregistered, UNDER_REVIEW is unaccepted, PENDING_REVIEW is
						// unsubmitted. After each step the existing asset is re-read, so the next
						// check sees the state that step left. For example, existing REGISTERED
						// with incoming UNSUBMITTED can run all three steps in that order.
						if (lRegistrationStatus < lExistingRegistrationStatus &&
							lExistingRegistrationStatus == RegistrationStatusFactory.REGISTERED.intValue())
						{
							AssetFactory.getInstance().unregister(pConn, ((Asset)pEntity).getID(), false);
							lExistingAsset = AssetFactory.getInstance().get(pConn, ((Asset)pEntity).getID());
							lExistingRegistrationStatus = lExistingAsset.getRegistrationStatus();
						}
						if (lRegistrationStatus < lExistingRegistrationStatus &&
							lExistingRegistrationStatus == RegistrationStatusFactory.UNDER_REVIEW.intValue())
						{
							AssetFactory.getInstance().unaccept(pConn, ((Asset)pEntity).getID(), pJob.getUserID(), false);
							lExistingAsset = AssetFactory.getInstance().get(pConn, ((Asset)pEntity).getID());
							lExistingRegistrationStatus = lExistingAsset.getRegistrationStatus();
						}
						if (lRegistrationStatus < lExistingRegistrationStatus &&
							lExistingRegistrationStatus == RegistrationStatusFactory.PENDING_REVIEW.intValue())
						{
							AssetFactory.getInstance().unsubmit(pConn, ((Asset)pEntity).getID(), pJob.getUserID(), false);
						}
						// The upward path mirrors the downward one: submit, then accept, then
						// register, each gated on the re-read state. The "<" and ">" tests exclude
						// each other, so one asset never goes both down and up.
						if (lRegistrationStatus > lExistingRegistrationStatus &&
							lExistingRegistrationStatus == RegistrationStatusFactory.UNSUBMITTED.intValue())
						{
							AssetFactory.getInstance().submit(pConn, ((Asset)pEntity).getID(), pJob.getUserID(),
														      pJob.getUserID(), false);
							lExistingAsset = AssetFactory.getInstance().get(pConn, ((Asset)pEntity).getID());
							lExistingRegistrationStatus = lExistingAsset.getRegistrationStatus();
						}
						if (lRegistrationStatus > lExistingRegistrationStatus &&
							lExistingRegistrationStatus == RegistrationStatusFactory.PENDING_REVIEW.intValue())
						{
							AssetFactory.getInstance().accept(pConn, ((Asset)pEntity).getID(), pJob.getUserID(),
														      pJob.getUserID(), false);
							lExistingAsset = AssetFactory.getInstance().get(pConn, ((Asset)pEntity).getID());
							lExistingRegistrationStatus = lExistingAsset.getRegistrationStatus();
						}
						if (lRegistrationStatus > lExistingRegistrationStatus &&
							lExistingRegistrationStatus == RegistrationStatusFactory.UNDER_REVIEW.intValue())
						{
							AssetFactory.getInstance().register(pConn, ((Asset)pEntity).getID(), pJob.getUserID(),
														        pJob.getUserID(), false);
						}
					} // end if (!lSaveRelationshipsOnly)
					
					TreeMap<Long, List<Long>> lPrimaryAssetIDs = new TreeMap<Long, List<Long>>();
					TreeMap<Long, List<Long>> lSecondaryAssetIDs = new TreeMap<Long, List<Long>>();
					List<RelationshipType> lRelationshipTypes = new ArrayList<RelationshipType>();
					
					if (lSaveRelationshipsOnly.equalsIgnoreCase("false"))
					{
						// first we get all the relationships from the existing asset
						RelationshipType[] lExistingRelTypes = lExistingAsset.getRelationshipTypes();
						for (RelationshipType lExistingRelType : lExistingRelTypes)
						{
							// first add all primary asset ids for specified relationship type
							List<Long> lIDsToSave = new ArrayList<Long>();
							Long[] lPrimaryIDs = lExistingRelType.getPrimaryIDs();
							for( Long lPrimaryID : lPrimaryIDs )
							{
								// An original ID of 0 means this related asset is not the target
								// of any bundle mapping. Only such relationships from outside the
								// bundle are kept from the existing asset; related assets that
								// come from the bundle are taken from the bundle entity below.
								long lMappedID = pMoid.getOriginalID( MapOfEntities.calculateEntityHash(Asset.class), lPrimaryID );
								if( lMappedID == 0 )
								{
									lIDsToSave.add(lPrimaryID);

									// map the id to itself, so later relationships outside the bundle
									// still resolve to the existing asset
									pMoid.mapNewID( MapOfEntities.calculateEntityHash(Asset.class), lPrimaryID, lPrimaryID);
								}
							}
							
							if (lIDsToSave.size() > 0)
								lPrimaryAssetIDs.put(new Long(lExistingRelType.getID()), lIDsToSave);
							
							// the secondary asset ids
							lIDsToSave = new ArrayList<Long>();
							Long[] lSecondaryIDs = lExistingRelType.getSecondaryIDs();
							for (Long lSecondaryID : lSecondaryIDs)
							{
								long lMappedID = pMoid.getOriginalID(MapOfEntities.calculateEntityHash(Asset.class), lSecondaryID);
								if (lMappedID == 0)
								{
									lIDsToSave.add(lSecondaryID);

									// map the id to itself, so later relationships outside the bundle
									// still resolve to the existing asset
									pMoid.mapNewID(MapOfEntities.calculateEntityHash(Asset.class), lSecondaryID, lSecondaryID);
								}
							}
							
							if (lIDsToSave.size() > 0)
								lSecondaryAssetIDs.put(new Long(lExistingRelType.getID()), lIDsToSave);
							// merge into the list of relationship types to save
							if (lRelationshipTypes.contains(lExistingRelType))
                            {
								lRelationshipTypes.set(lRelationshipTypes.indexOf(lExistingRelType), lExistingRelType);
							}							
							else
								lRelationshipTypes.add(lExistingRelType);
						} // end for ()
					} // end if (!lSaveRelationshipsOnly)

					// in any case, we need to include the relationships from the incoming Entity.
					RelationshipType[] lBundleRelTypes = ((Asset)pEntity).getRelationshipTypes();
					// Bundle IDs are appended to the kept existing IDs for the same relationship
					// type, skipping repeats. A type with no kept IDs and no bundle IDs keeps its
					// own arrays unchanged.
					for (RelationshipType lBundleRelType : lBundleRelTypes)
                    {
						List<Long> lIDsToSave = lPrimaryAssetIDs.get(new Long(lBundleRelType.getID()));
						for (Long lPrimaryID : lBundleRelType.getPrimaryIDs())
						{
							if (lIDsToSave == null) { lIDsToSave = new ArrayList<Long>(); }
							if (!lIDsToSave.contains(lPrimaryID))
								lIDsToSave.add(lPrimaryID);
						}
						if (lIDsToSave != null)
						{
							lPrimaryAssetIDs.put(new Long(lBundleRelType.getID()), lIDsToSave);
							lBundleRelType.setPrimaryIDs(lPrimaryAssetIDs.get(new Long(lBundleRelType.getID()))
								.toArray(new Long[]{}));
						}							
						lIDsToSave = lSecondaryAssetIDs.get(new Long( lBundleRelType.getID()));
						for (Long lSecondaryID : lBundleRelType.getSecondaryIDs())
						{
							if (lIDsToSave == null) { lIDsToSave = new ArrayList<Long>(); }
							if (!lIDsToSave.contains(lSecondaryID))
								lIDsToSave.add(lSecondaryID);
						}
						if (lIDsToSave != null)
						{
							lSecondaryAssetIDs.put(new Long(lBundleRelType.getID()), lIDsToSave);
							lBundleRelType.setSecondaryIDs(lSecondaryAssetIDs.get(new Long(lBundleRelType.getID()))
								.toArray(new Long[]{}));
						}							
						
						// The match relies on RelationshipType equality. A bundle entry replaces
						// the matching existing entry, so the merged ID lists set above are what
						// get saved.
						if (lRelationshipTypes.contains(lBundleRelType))
							lRelationshipTypes.set(lRelationshipTypes.indexOf(lBundleRelType), lBundleRelType);
						else
							lRelationshipTypes.add(lBundleRelType);
					} // end for ()
						
					// reset the relationships in the Entity					
					((Asset)pEntity).setRelationshipTypes(
						lRelationshipTypes.toArray(new RelationshipType[lRelationshipTypes.size()]));
						
					// In relationships-only mode, IDs are translated here and then saved through
					// saveOrUpdate_Relationships. The asset itself is never saved by
					// saveLightAsset in this mode. An ID with no mapping is looked up by the name
					// and version stored on the type; if none is found, that entry becomes null.
					if (lSaveRelationshipsOnly.equalsIgnoreCase( "true" ) )
					{
						((Asset)pEntity).setRelationshipTypes(
							lRelationshipTypes.toArray(new RelationshipType[lRelationshipTypes.size()]));
							
						RelationshipType[] reltype = ((Asset)pEntity).getRelationshipTypes();
						for( int i = 0; i < reltype.length; i++ )
						{
							try
							{
								reltype[i].setID( pMoid.getMappedID(MapOfEntities.calculateEntityHash(RelationshipType.class), reltype[i].getID() ));
		
								Long[] primaryids = reltype[i].getPrimaryIDs();
								for( int j = 0; j < primaryids.length; j++ )
								{
									Long id = primaryids[j];
									try
									{
										primaryids[j] = new Long( pMoid.getMappedID(MapOfEntities.calculateEntityHash(Asset.class), id.longValue() ));
									}
									catch( MappedIdNotFoundException midnfe )
									{
										Asset lAsset = AssetFactory.getInstance().findAsset(pConn, reltype[i].getPrimaryAssetNames().get(id), reltype[i].getPrimaryAssetVersions().get(id));
										if( lAsset != null )
											primaryids[j] = new Long( lAsset.getID() );
										else
											primaryids[j] = null;
									}
								}
		
		
								Long[] secondaryids = reltype[i].getSecondaryIDs();
								for( int j = 0; j < secondaryids.length; j++ )
								{
									Long id = secondaryids[j];
									try
									{
										secondaryids[j] = new Long( pMoid.getMappedID(MapOfEntities.calculateEntityHash(Asset.class), id.longValue()));
									}
									catch( MappedIdNotFoundException midnfe )
									{
										Asset lAsset = AssetFactory.getInstance().findAsset(pConn, reltype[i].getSecondaryAssetNames().get(id), reltype[i].getSecondaryAssetVersions().get(id));
										if( lAsset != null )
											secondaryids[j] = new Long( lAsset.getID() );
										else
											secondaryids[j] = null;
									}
								}
		
							} catch (MappedIdNotFoundException reltypemidnfe) {
								//do nothing
							}
						}
						((Asset)pEntity).setRelationshipTypes( reltype );
							
						AssetFactory.getInstance().saveOrUpdate_Relationships(pConn, (Asset)pEntity, lExistingAsset, pJob.getUserID(), null);
					}						

				} catch (Exception e) {
				  throw new ImportExportException(e);
				}
			}
			else
				((Asset)pEntity).setID( 0 ); // new asset will be created, otherwise
				
			if (lSaveRelationshipsOnly.equalsIgnoreCase( "false" ))
			{
				pJob.log( 1115,
					new String[]
						      { ((Asset)pEntity).getEntityType(), ((Asset)pEntity).getLongName() },
						      "", 
						      pJob.getUserID() );
			}
			else
			{
				pJob.log( 1115,
					new String[]
						      { "relationships on " + ((Asset)pEntity).getEntityType(), ((Asset)pEntity).getLongName() },
						      "", 
						      pJob.getUserID() );
			}
		} // end overwrite
		else if (lHandling.equalsIgnoreCase( "ignore" ))
		{
			/* Do nothing with the entity here; the ids are mapped to the duplicate below. */
		}
		else
		{
			throw new ImportExportException( 10002 );
		}
		
		// now we decide whether to actually save the entity or just map the ids
		if (lSaveRelationshipsOnly.equalsIgnoreCase("false"))
		{
			if( !lHandling.equalsIgnoreCase( "ignore" ) )
			{				
				try {
					// pass it except in case of ignore
					saveLightAsset(pConn, pJob, (Asset)pEntity, pMoid, null, pMOE, lExistingAsset.getID());
					
					// For a new version, map the existing asset's id to the newly created one.
					if( lHandling.equalsIgnoreCase( "create new version" ) )
					{
						// relationships are cleared while the id is mapped and restored afterwards
						RelationshipType[] reltype = ((Asset)pEntity).getRelationshipTypes();
						((Asset)pEntity).setRelationshipTypes( new RelationshipType[] {} );
						// From here on, references to the existing asset translate to the new
						// version's ID.
						pMoid.mapNewID( MapOfEntities.calculateEntityHash(Asset.class), lExistingAsset.getID(), ((Asset)pEntity).getID() );
						((Asset)pEntity).setRelationshipTypes( reltype );
					}
				} catch (Exception e) {
					throw new ImportExportException(e);
				}
			}
			else {
				// With ignore, the bundle ID maps to the existing asset, and nothing is saved.
				pMoid.mapNewID(MapOfEntities.calculateEntityHash(Asset.class), pEntity.getID(), lExistingAsset.getID());
				pJob.log( 1116,
					new String[]
						      { ((Asset)pEntity).getEntityType(), lBaseName }, "", 
						      pJob.getUserID() );
			}
		}
	}

	/**
	 * @see IDuplicateHandler#isDuplicate(DBconnection, JobBean, MapOfEntities, IEntity, IDTranslation)
	 */
	public boolean isDuplicate(DBconnection pConn, JobBean pJobBean, MapOfEntities pMOE, IEntity pEntity, IDTranslation pMoid)
		throws ImportExportException
	{
		// Under UUID matching, an empty or null UUID is never a duplicate. An unknown matching
		// value throws 10003.
		Asset lAsset = null;
		String lMatching = getMatching(pMOE);
		
		if (lMatching.equalsIgnoreCase( "uuid" ))
		{
			if( ((Asset)pEntity).getUUID() != null && !((Asset)pEntity).getUUID().equals("") ) {
				try {
					lAsset = AssetFactory.getInstance().findAssetByUUID( pConn, ((Asset)pEntity).getUUID() );
				} catch( Exception e ) {
				  throw new ImportExportException(e);
				}
			}
		}
		else if (lMatching.equalsIgnoreCase( "nameversion" ))
		{					
			try {
				lAsset = AssetFactory.getInstance().findAsset( pConn, ((Asset)pEntity).getName(), ((Asset)pEntity).getVersion() );
			} catch( Exception e ) {
			  throw new ImportExportException(e);
			}
		}
		else
			throw new ImportExportException( 10003 );

		if( lAsset != null )
		{
			// On a match, the bundle ID is mapped to the existing asset's ID.
			pMoid.mapNewID( "asset", pEntity.getID(), lAsset.getID());
		}
		return( lAsset != null );
	}

	/**
	 * @see IDuplicateHandler#handleDuplicatePassTwo(DBconnection, JobBean, MapOfEntities, IEntity, IDTranslation)
	 */
	public void handleDuplicatePassTwo(DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IEntity pEntity, IDTranslation pMoid)
		throws ImportExportException
	{
		// All duplicate work happens in the first pass, so this only logs.
		sLog.debug("Invoking default AssetSaver handleDuplicatePassTwo method");
		
		//default duplicate handling is already done in first pass
	}

	/**
	 * Matching comes from the map property, then the saver parameter, then "uuid". Callers compare
	 * it without regard to case.
	 */
	private String getMatching(MapOfEntities pMOE)
	{
		String lMatching = pMOE.getProperty( "Standard.saver.asset.props.duplicate.matching" );
		if( lMatching == null )
		{
			// if nothing was provided regarding search, fall back to the saver parameter, then to UUID.
			ParameterProviderImpl lParams = (ParameterProviderImpl)getParameters();
			lMatching = lParams.getParameter("duplicate.matching");
			if (lMatching == null)
				lMatching = "uuid";
		}
		
		return lMatching;
	}
	
	/**
	 * This collects role context names from the default security settings. A null settings list
	 * gives an empty list.
	 */
	private List getDefaultAssetCas()
	{
		List lListDefaultAssetCas = new LinkedList();
        List lListDefaultAccessSettings = RBACHelper.getInstance().getDefaultSecuritySettings(RBACHelper.ROLECONTEXT_ASSET);
        Iterator lIteratorDefaultAccessSettings = null;
        if (lListDefaultAccessSettings != null)
        {
            lIteratorDefaultAccessSettings = lListDefaultAccessSettings.iterator();
            while (lIteratorDefaultAccessSettings.hasNext())
				lListDefaultAssetCas.add(((RoleContext) lIteratorDefaultAccessSettings.next()).getName());        
		}
        return lListDefaultAssetCas;
    }
}
