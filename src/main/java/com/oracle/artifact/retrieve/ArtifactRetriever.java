package com.oracle.artifact.retrieve;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.log4j.Category;
import com.renrevik.util.StringUtils;
import com.oracle.artifact.download.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A utility class for retrieving the root, or top level, artifact linked to the given
 * asset and its artifacts with an instance graph rooted in the data model's asset reference
 * relationships.
 */
public class ArtifactRetriever
{

    // Logging
    public static Category logger = Category.getInstance(ArtifactRetriever.class);

    /**
     * Name of the metadata entry type that holds a parent's manifest XML.
     */
    public static final String ENTRY_TYPE_INTROSPECTOR_MANIFEST = "internal.introspector.manifest.store";

    /**
     * Name of the metadata entry type whose presence marks an asset as an artifact.
     */
    public static final String ENTRY_TYPE_INTERNAL_ARTIFACT_STORE = "internal.artifact.store";

    private static final String SYNC_MANIFEST_NS = "http://www.oracle.com/oer/sync/manifest";

    // OER Manifest Children XML Element Tags
    private static final String MAN_CHILD_PATH = "childPath";

    private static final String MAN_CHILD_SFID = "childSfid";

    private static final String MAN_CHILD_NAME = "childName";

    private static final String MAN_ABS_PATH = "absolutePath";

    private static final String MAN_ENTRY = "entry";

    // Prefix for the artifact asset type names
    private static final String ARTIFACT_ASSET_TYPE_PREFIX = "Artifact:";

    /**
     * Looked up lazily and cached per instance; see getArtifactStoreEntryType.
     */
    private IMetadataEntryType artifactStoreType;

    private IMetadataEntryType introspectorManifestStoreType;

    // Relationship types that link an asset to its root artifacts.
    private static final String[] DEFINES_TYPE_NAMES = { "Sync-Defines", "Policy-Applied" };

    // Relationship types that link an artifact to its dependent artifacts.
    private static final String[] ARTIFACT_RELATIONSHIPS = { "Artifact-References", "Policy-Attached" };

    // Stores the relationship type name/ID mappings for future use.
    private Map<String, String> relationshipTypesMap = new HashMap<String, String>();

    // Stores the OER Manifest entries by the associated child asset ID
    private Map<Long, ManifestEntry> entryMap = new HashMap<Long, ManifestEntry>();

    /**
     * Gets a <code>java.util.Set</code> of <code>ArtifactRecord</code> instances
     * associated to the given asset
     * @param pConn The <code>DBconnection</code>
     * @param userID The ID of the user making the call
     * @param assetID The asset ID
     * @return The result <code>java.util.Set</code>
     * @throws Exception If any error is encountered.
     */
    public Set<ArtifactRecord> getRootArtifacts( final DBconnection pConn, final long userID,
            final long assetID ) throws Exception
    {
        IArtifactFilter noPermissionFilter = new IArtifactFilter() {
            public boolean filter( DBconnection pConn, long pUserID, ArtifactRecord pRecord )
                    throws Exception
            {
                Asset asset = pRecord.getAsset();
                FileInfo file = pRecord.getFileInfo();

                // && binds tighter than ||, so a record is rejected when view is denied, or when
                // it has a file and download of that file is denied. Returning true here means the
                // record is left out of the result.
                if( (file != null)
                        && !AssetChecker.getInstance().canDownload( pConn, userID, asset,
                                file.getID() )
                        || !AssetChecker.getInstance().canView( pConn, userID, asset ) )
                {
                    return true;
                }
                return false;
            }
        };

        // Rejected records never reach the result. Since updateDownloadableState uses the same
        // test, roots returned by this overload never carry NO_PERMISSION.
        return getRootArtifacts( pConn, userID, assetID, noPermissionFilter );
    }

    /**
     * Gets a <code>java.util.Set</code> of <code>ArtifactRecord</code> instances
     * associated to the given asset using the provided <code>IArtifactFilter</code>
     * @param pConn The <code>DBconnection</code>
     * @param userID The ID of the user making the call
     * @param assetID The asset ID
     * @param filter The <code>IArtifactFilter</code> to use
     * @return The result <code>java.util.Set</code>
     * @throws Exception If any error is encountered.
     */
    public Set<ArtifactRecord> getRootArtifacts( DBconnection pConn, long userID, long assetID,
            IArtifactFilter filter ) throws Exception
    {
        // A null type name means both DEFINES_TYPE_NAMES relationships are searched.
        return getRootArtifacts( pConn, userID, assetID, filter, null );
    }

    /** Gets a <code>java.util.Set</code> of <code>ArtifactRecord</code> instances
     * associated to the given asset using the provided <code>IArtifactFilter</code> and uses the
     * specified Relationship Type name to restrict the search
     * @param pConn The <code>DBconnection</code>
     * @param userID The ID of the user making the call
     * @param assetID The asset ID
     * @param filter The <code>IArtifactFilter</code> to use
     * @param pDefineRelationshipTypeName The name of the Relationship Type used to restrict the Relationships retrieved
     * to those of that type only.  If null or empty, all Relationships of the <code>DEFINES_TYPE_NAMES</code> types will
     * be retrieved.
     * @return The result <code>java.util.Set</code>
     * @throws Exception If any error is encountered.
     */
    public Set<ArtifactRecord> getRootArtifacts( DBconnection pConn, long userID, long assetID,
            IArtifactFilter filter, String pDefineRelationshipTypeName ) throws Exception
    {
        List<Long> definesTypeIDs = new ArrayList<Long>();
        if( (pDefineRelationshipTypeName != null) && (pDefineRelationshipTypeName.length() > 0) )
        {
            boolean exists = checkRelationshipTypeExists( pConn, pDefineRelationshipTypeName );
            if( exists )
            {
                // The ID was cached under the type's name by checkRelationshipTypeExists. An
                // unknown name adds nothing, so no relationship is followed and only an asset that
                // is itself an artifact can be returned.
                definesTypeIDs.add( Long.parseLong( relationshipTypesMap
                        .get( pDefineRelationshipTypeName ) ) );
            }
        }
        else
        {
            // A null or empty name falls back to every DEFINES_TYPE_NAMES type that exists. Types
            // missing from the repository are skipped silently.
            for( int i = 0; i < DEFINES_TYPE_NAMES.length; i++ )
            {
                boolean exists = checkRelationshipTypeExists( pConn, DEFINES_TYPE_NAMES[i] );
                if( exists )
                {
                    definesTypeIDs.add( Long.parseLong( relationshipTypesMap
                            .get( DEFINES_TYPE_NAMES[i] ) ) );
                }
            }
        }
        // The lookups give boxed IDs, but the traversal takes a primitive array.
        long[] definesTypeIDArray = new long[definesTypeIDs.size()];
        for( int i = 0; i < definesTypeIDs.size(); i++ )
        {
            definesTypeIDArray[i] = definesTypeIDs.get( i ).longValue();
        }
        return getRootArtifacts( pConn, userID, assetID, definesTypeIDArray, filter );
    }

    /**
     * Gets the latest root or top level artifact linked to the given asset
     * @param pConn The <code>DBconnection</code>
     * @param userID The ID of the user making the call
     * @param assetID The asset ID
     * @return The latest root or top level <code>ArtifactRecord</code> or <code>null</code> if none found
     * @throws Exception If any error is encountered.
     */
    public ArtifactRecord getLatestRootArtifact( DBconnection pConn, long userID, long assetID )
            throws Exception
    {
        ArtifactRecord latestRoot = null;
        for( ArtifactRecord root : getRootArtifacts( pConn, userID, assetID ) )
        {
            if( latestRoot == null )
            {
                latestRoot = root;
            }
            // On the first pass this compares the record with itself and is false. Ties keep
            // whichever record came first, and a HashSet does not fix that order.
            if( root.getIntrospectionDate().after( latestRoot.getIntrospectionDate() ) )
            {
                latestRoot = root;
            }
        }
        return latestRoot;
    }

    /**
     * Gets the latest root or top level artifact linked to the given asset using
     * the provided <code>IArtifactFilter</code>
     * @param pConn The <code>DBconnection</code>
     * @param userID The ID of the user making the call
     * @param assetID The asset ID
     * @param filter The <code>IArtifactFilter</code> to use
     * @return The latest root or top level <code>ArtifactRecord</code> or <code>null</code> if none found
     * @throws Exception If any error is encountered.
     */
    public ArtifactRecord getLatestRootArtifact( DBconnection pConn, long userID, long assetID,
            IArtifactFilter filter ) throws Exception
    {
        ArtifactRecord latestRoot = null;
        for( ArtifactRecord root : getRootArtifacts( pConn, userID, assetID, filter ) )
        {
            if( latestRoot == null )
            {
                latestRoot = root;
            }
            // Same selection as above: the first record seeds the result and only a strictly later
            // date replaces it.
            if( root.getIntrospectionDate().after( latestRoot.getIntrospectionDate() ) )
            {
                latestRoot = root;
            }
        }
        return latestRoot;
    }

    /**
     * Performs a depth first traversal filling the returned <code>java.util.List</code>
     * with the root artifact and all sub-artifacts
     * @param pConn The <code>DBconnection</code>
     * @param userID The ID of the user making the call
     * @param root The <code>ArtifactRecord</code> to start with
     * @return The result <code>java.util.List</code>
     */
    public List<ArtifactRecord> getArtifacts( DBconnection pConn, long userID, ArtifactRecord root )
            throws Exception
    {
        // A visitor that does nothing, so the traversal only collects records.
        IArtifactVisitor lNOOPCallback = new IArtifactVisitor() {
            public void visit( DBconnection pConn, long pUserID, ArtifactRecord pRecord )
            {

            }
        };

        return getArtifacts( pConn, userID, root, lNOOPCallback );
    }

    /**
     * Performs a depth first traversal filling the returned <code>java.util.List</code>
     * with the root artifact and all sub-artifacts.  This method accepts a
     * IArtifactVisitor object to provide the ability to perform additional processing
     * on each artifact record being visited.
     * @param pConn The <code>DBconnection</code>
     * @param userID The ID of the user making the call
     * @param root The <code>ArtifactRecord</code> to start with
     * @param pCallback The visitor called for each artifact record
     * @return The result <code>java.util.List</code>
     */
    public List<ArtifactRecord> getArtifacts( DBconnection pConn, long userID,
            ArtifactRecord root, IArtifactVisitor pCallback ) throws Exception
    {

        // Relationship types missing from the repository are skipped. If none exist, the array is
        // empty and the result holds only the root.
        List<Long> refTypeIDList = new ArrayList<Long>();
        for( int i = 0; i < ARTIFACT_RELATIONSHIPS.length; i++ )
        {
            String artifactRelName = ARTIFACT_RELATIONSHIPS[i];
            boolean relFound = checkRelationshipTypeExists( pConn, artifactRelName );
            if( relFound )
            {
                String refTypeString = relationshipTypesMap.get( artifactRelName );
                if( refTypeString != null )
                {
                    long refTypeID = Long.parseLong( refTypeString );
                    refTypeIDList.add( refTypeID );
                }
            }
        }
        long[] refTypeIDArray = new long[refTypeIDList.size()];
        for( int i = 0; i < refTypeIDList.size(); i++ )
        {
            refTypeIDArray[i] = refTypeIDList.get( i ).longValue();
        }
        List<ArtifactRecord> records = getArtifacts( pConn, userID, root, refTypeIDArray, pCallback );

        // Update the relative path from root values
        updateRelativePathFromRoot( root, records );

        // Update the download bundle path values for this list of records...
        updateDownloadBundlePath( root, records );

        return records;
    }

    /**
     * Convenience method to determine if the provided <code>ArtifactRecords</code>
     * are all downloadable.
     * @param artifacts The <code>java.util.Collection</code> of <code>ArtifactRecords</code>
     * @return <code>true</code> if all records are downloadable, <code>false</code> otherwise
     */
    public boolean isDownloadable( Collection<ArtifactRecord> artifacts )
    {
        // A null collection gives false, while an empty one gives true.
        if( artifacts != null )
        {
            Iterator<ArtifactRecord> iter = artifacts.iterator();
            ArtifactRecord record;
            while( iter.hasNext() )
            {
                record = iter.next();
                if( !record.isDownloadable() )
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    protected Set<ArtifactRecord> getRootArtifacts( DBconnection pConn, long userID, long assetID,
            long[] relationshipTypeIDs, IArtifactFilter filter ) throws Exception
    {
        Set<ArtifactRecord> result = new HashSet<ArtifactRecord>();

        Asset asset = queryAsset( pConn, assetID );
        if( asset != null )
        {
            // First, check if the asset itself is an artifact asset.
            boolean isArtifactAsset = isArtifactAsset( pConn, asset );
            if( isArtifactAsset )
            {
                // An artifact asset is its own root: it has no parent ID, and no manifest lookup
                // is done for it.
                ArtifactRecord record = createArtifactRecord( null, asset, true );

                // Without a filter the record is accepted; otherwise it is
                // run through the callback filter.
                if( filter == null )
                {
                    // Update the downloadable state prior to accepting and adding to
                    // the result collection.
                    updateDownloadableState( pConn, userID, record );
                    result.add( record );
                }
                else if( !filter.filter( pConn, userID, record ) )
                {
                    // Update the downloadable state prior to accepting and adding to
                    // the result collection.
                    updateDownloadableState( pConn, userID, record );
                    result.add( record );
                }
            }
            else
            {
                // The entity asset is not an artifact asset, continue to
                // see if it is a related "parent" to an artifact specified by the
                // provided relationship type(s).
                for( int i = 0; i < relationshipTypeIDs.length; i++ )
                {
                    // Throws a RuntimeException if the ID is no longer in the repository.
                    assertRelationshipTypeExists( pConn, relationshipTypeIDs[i] );
                    // Only assets on the "SECONDARY" side of the relationship are followed.
                    List relatedAssets = asset.getRelatedAssets( pConn, relationshipTypeIDs[i],
                            "SECONDARY" );
                    Iterator iter = relatedAssets.iterator();
                    while( iter.hasNext() )
                    {
                        Asset related = (Asset) iter.next();
                        if( isArtifactAsset( pConn, related ) )
                        {
                            // This must run before createArtifactRecord: it writes the manifest's
                            // relative path into the child's files[0], which createArtifactRecord
                            // reads, and it fills entryMap, which updateDownloadBundlePath needs
                            // later.
                            updateRelativeURI( pConn, asset, related );
                            ArtifactRecord record = createArtifactRecord( asset, related, true );

                            // Without a filter the record is accepted; otherwise it is
                            // run through the callback filter.
                            if( filter == null )
                            {
                                // Update the downloadable state prior to accepting and adding to
                                // the result collection.
                                updateDownloadableState( pConn, userID, record );
                                result.add( record );
                            }
                            else if( !filter.filter( pConn, userID, record ) )
                            {
                                // Update the downloadable state prior to accepting and adding to
                                // the result collection.
                                updateDownloadableState( pConn, userID, record );
                                result.add( record );
                            }
                        }
                    } // end while
                }
            } // end if
        }
        return result;
    }

    protected List<ArtifactRecord> getArtifacts( DBconnection pConn, long userID,
            ArtifactRecord root, long[] relationshipTypeIDs, IArtifactVisitor pCallback )
            throws Exception
    {
        List<ArtifactRecord> result = new ArrayList<ArtifactRecord>();
        if( root != null )
        {
            if( pCallback != null )
            {
                // Call user visitor implementation.
                pCallback.visit( pConn, userID, root );
            }

            // Add the root to the List
            result.add( root );

            // Marked again here because callers may pass any record as the starting point of the
            // traversal.
            root.setRoot( true );

            Asset parent = queryAsset( pConn, root.getAssetID() );
            if( parent != null )
            {
                // Keep track of successfully visited assets.
                Map<Long, Asset> processedArtifacts = new HashMap<Long, Asset>();
                processedArtifacts.put( parent.getID(), parent );

                // The root has a known asset ID so must have an associated asset...
                for( int i = 0; i < relationshipTypeIDs.length; i++ )
                {
                    addDependentArtifacts( pConn, userID, relationshipTypeIDs[i], parent,
                            processedArtifacts, result, pCallback );
                }
            }
        }
        return result;
    }

    /**
     * Recursive helper method to add the related artifacts to the given collection.
     * This method performs a final call to the specified callback object processing method
     * PRIOR to adding to the result collection.
     * @param pConn The <code>DBConnection</code> to the repository
     * @param userID The ID of the user making the call
     * @param relationshipTypeID The ID of the <code>RelationshipType</code> object to use in traversal.
     * @param parent The parent <code>Asset</code> being processed
     * @param processedArtifacts A <code>java.util.Map</code> of successfully visited assets by their IDs
     * used to prevent duplicate processing.
     * @param artifacts The <code>java.util.List</code> to store visited asset results
     * @param pCallback The callback used for visiting each artifact record produced.
     * @throws Exception If any error is encountered.
     */
    protected void addDependentArtifacts( DBconnection pConn, long userID, long relationshipTypeID,
            Asset parent, Map<Long, Asset> processedArtifacts, List<ArtifactRecord> artifacts,
            IArtifactVisitor pCallback ) throws Exception
    {
        if( parent != null )
        {
            assertRelationshipTypeExists( pConn, relationshipTypeID );
            List relatedAssets = parent
                    .getRelatedAssets( pConn, relationshipTypeID, "SECONDARY" );
            Iterator iter = relatedAssets.iterator();
            while( iter.hasNext() )
            {
                Asset related = (Asset) iter.next();
                // Produce artifact record if this is an artifact asset AND
                // it is not already in the processed artifacts map.
                if( isArtifactAsset( pConn, related )
                        && !processedArtifacts.containsKey( related.getID() ) )
                {
                    // Update the processedArtifacts Map
                    processedArtifacts.put( related.getID(), related );
                    // Same order as for roots: the relative URI from the parent's manifest must be
                    // in files[0] before the record is built from it.
                    updateRelativeURI( pConn, parent, related );
                    ArtifactRecord record = createArtifactRecord( parent, related, false );

                    // Update the downloadable state prior to calling the visitor implementation
                    // so that the implementation can properly determine an ArtifactRecord NOT
                    // to add to the output collection.
                    updateDownloadableState( pConn, userID, record );

                    if( pCallback != null )
                    {
                        // Call user visitor implementation.
                        pCallback.visit( pConn, userID, record );
                    }

                    String relativeURI = record.getRelativeURI();
                    if( record.isAbsoluteURI( relativeURI ) )
                    {
                        // Remote content is left out of the artifact bundle.
                        String msg = "The artifact, '" + related.getName()
                                + "', has an absolute or remote URI, '" + record.getRelativeURI()
                                + "', and will not be included in the resultant artifact bundle.";
                        logger.warn( msg );
                        // A skipped remote artifact has already been passed to the visitor, but it
                        // is not in the result and its own dependents are never traversed.
                        continue;
                    }

                    // Finally, add the record to the result List and
                    // recurse...
                    artifacts.add( record );
                    // Depth-first: a child's whole subtree is added before its next sibling. Every
                    // record therefore comes after at least one of its parents, and the path
                    // updates that resolve children against fileMap rely on this order.
                    addDependentArtifacts( pConn, userID, relationshipTypeID, related,
                            processedArtifacts, artifacts, pCallback );
                }
            }
        }
    }

    public ArtifactRecord createArtifactRecord( Asset parent, Asset artifact, boolean isRoot )
            throws Exception
    {
        // Create our artifact record
        ArtifactRecord record = new ArtifactRecord( artifact );
        // The parent ID is only recorded when a parent is given.
        if( parent != null )
        {
            record.addParentAssetID( parent.getID() );
        }
        // Set info as to the relationship of the artifact to the parent (if any).
        record.setRoot( isRoot );

        // Get the associated URI
        FileInfo[] files = artifact.getFiles();

        // Only files[0] is ever used. An artifact with no files is an error, not a
        // non-downloadable record.
        if( (files == null) || files.length == 0 )
        {
            String msg = "Invalid artifact asset, '" + artifact.getName()
                    + "'.  FileInfo references are null or empty.";
            logger.error( msg );
            throw new RuntimeException( msg );
        }

        // Check if the asset is active first
        Asset asset = record.getAsset();
        // Processing continues after this. Later checks here, or updateDownloadableState, can
        // replace this state with another one.
        if( asset.getActiveStatus() != ActiveStatus.ACTIVE.getID() )
        {
            String msg = "The artifact asset, '" + artifact.getName()
                    + "',  must be in an active state for downloading.";
            logger.error( msg );
            record.setDownloadableState( ArtifactRecord.DownloadableState.IMPROPER_ACTIVE_STATUS );
        }

        // check if it is in local scm
        String uri = files[0].getURI();
        // A "local" URI returns at once, so no download or relative URI is set on the record.
        if( (uri != null) && uri.startsWith( "local" ) )
        {
            String msg = "The artifact asset, '" + artifact.getName()
                    + "',  has a URI to a local artifact so there is not SCM info.";
            logger.error( msg );
            record.setDownloadableState( ArtifactRecord.DownloadableState.LOCAL_SCM_SPEC );
            return record;
        }

        String relativeURI = files[0].getRelativeUri();
        if( (relativeURI == null) || (relativeURI.length() == 0) )
        {
            // if logical uri is empty, no download support.
            String logicalURI = files[0].getURI();
            if( (logicalURI == null) || (logicalURI.length() == 0) )
            {
                record.setDownloadableState( ArtifactRecord.DownloadableState.NO_LOGICAL_URI );
                return record;
            }

            // Internal (rep://metadataentry) logical uris skip the download uri checks.
            if( !logicalURI.toLowerCase().startsWith( "rep://metadataentry" ) )
            {
                // check if download uri is none
                String downloadURI = files[0].getDownloadURI();
                if( (downloadURI == null) || (downloadURI.length() == 0) )
                {
                    String msg = "The artifact asset, '" + artifact.getName()
                            + "',  has no download URI.";
                    logger.error( msg );
                    record.setDownloadableState( ArtifactRecord.DownloadableState.NO_DOWNLOAD_URI );
                    return record;
                }

                // check if the download uri is well-formed.
                URL downloadURL = null;
                try
                {
                    // Built only to check the format; the string itself is what gets stored.
                    downloadURL = new URL( downloadURI );
                }
                catch( MalformedURLException e )
                {
                    String msg = "The artifact asset, '" + artifact.getName()
                            + "',  has an invalid download URI.";
                    logger.error( msg );
                    record.setDownloadableState( ArtifactRecord.DownloadableState.INVALID_DOWNLOAD_URI );
                    return record;
                }

                // The download URI is well-formed, use the full url as the default downloadURI
                record.setDownloadURI( downloadURI );

                // Set a default name retrieved from downloadURI
                relativeURI = getFileNameFromURL( new URI( downloadURI ) );
                record.setRelativeURI( relativeURI );
            }

        }

        // Still no relative URI: derive one from the file name, skipping anything in brackets
        // (i.e. schema(1.23), rules(1.23)).
        if( (relativeURI == null) || (relativeURI.length() == 0) )
        {
            relativeURI = StringUtils.getShortBracketName( files[0].getName() );
            // look for the download host files that have a ? and only take the filename up to the ?
            relativeURI = relativeURI.split( "[?]" )[0];
            record.setRelativeURI( relativeURI );
        }

        // A root artifact whose relativeURI is an absolute URI is reduced to a file name.
        if( record.isRoot() && (record.isAbsoluteURI( relativeURI )) )
        {
            relativeURI = getFileNameFromURL( new URI( relativeURI ) );
            record.setRelativeURI( relativeURI );
        }

        return record;
    }

    protected void updateDownloadableState( DBconnection pConn, long userID, ArtifactRecord record )
            throws Exception
    {
        Asset asset = record.getAsset();
        FileInfo file = record.getFileInfo();
        // && binds tighter than ||, so NO_PERMISSION is set when view is denied, or when download
        // of an existing file is denied. Any earlier state is replaced.
        if( (file != null)
                && !AssetChecker.getInstance().canDownload( pConn, userID, asset, file.getID() )
                || !AssetChecker.getInstance().canView( pConn, userID, asset ) )
        {
            record.setDownloadableState( ArtifactRecord.DownloadableState.NO_PERMISSION );
        }
    }

    protected RelationshipType queryRelationshipType( DBconnection pConn, String relationshipTypeName )
    {
        return RelationshipFactory.getInstance().getRelationshipType( pConn, relationshipTypeName );
    }

    protected RelationshipType queryRelationshipType( DBconnection pConn, long relationshipTypeID )
    {
        return RelationshipFactory.getInstance().getRelationshipType( pConn, relationshipTypeID );
    }

    protected Asset queryAsset( DBconnection pConn, long assetID ) throws Exception
    {
        return AssetFactory.getInstance().get( pConn, assetID );
    }

    protected IMetadataEntry[] queryMetadataEntries( DBconnection pConn, Asset asset )
            throws Exception
    {
        IMetadataFactory fac = MetadataFactory.getInstance();
        IMetadataEntryType type = getIntrospectorManifestStoreEntryType( pConn );

        // Never returns null: a missing type, a null asset, a null connection or no stored
        // metadata all give an empty array. Only the first two are logged.
        if( (pConn != null) && (type != null) && (asset != null)
                && fac.hasMetadata( pConn, asset, type ) )
        {
            return fac.getMetadata( pConn, asset, type );
        }
        else
        {
            if( type == null )
            {
                logger
                        .error( "Repository does not contain the MetadataEntryType 'internal.introspector.manifest.store'." );
            }
            else if( asset == null )
            {
                logger.error( "Call made to queryMetadataEntries() with a null Asset reference." );
            }
            return new IMetadataEntry[0];
        }
    }

    /**
     * Updates the relative URI of the child artifact from the parent's introspector manifest.
     * For each SFID of the child, the first manifest entry with a matching SFID and a relative
     * path supplies the child's relative URI, and that entry is stored by the child's asset ID.
     *
     * @param pConn The <code>DBconnection</code>
     * @param parentArtifact The parent asset holding the manifest
     * @param childArtifact The child artifact asset to update
     * @throws Exception If any error is encountered
     */
    void updateRelativeURI( DBconnection pConn, Asset parentArtifact, Asset childArtifact )
            throws Exception
    {
        // Check for the asset and artifact records
        if( (parentArtifact != null) && (childArtifact != null) )
        {
            // The child's FileInfo is changed in place, and createArtifactRecord later reads that
            // same object.
            FileInfo[] files = childArtifact.getFiles();

            if( (files == null) || (files.length == 0) )
            {
                return;
            }

            // 1) Gather the child artifacts SFID info
            SFIDInfo[] sfidInfos = childArtifact.getSFIDInfos();
            // The break below only leaves the entry loop. A later SFID with a match overwrites the
            // relative URI and the entryMap entry, so the last matching SFID wins.
            for( SFIDInfo sfidInfo : sfidInfos )
            {
                String sfidValue = (sfidInfo != null ? sfidInfo.getSFIDValue() : null);

                // 2) Compare it against the parent manifest XML SFIDs for a match
                List<ManifestEntry> entries = getManifestEntries( pConn, parentArtifact );
                if( sfidValue != null )
                {
                    for( ManifestEntry entry : entries )
                    {
                        if( sfidValue.equals( entry.getSfid() ) )
                        {
                            // Only entries with a relative path are used.
                            if( entry.getRelativePath() != null )
                            {
                                // 3) If found, get the relative path and set this as the Asset record files relative URI
                                files[0].setRelativeUri( entry.getRelativePath() );

                                // Needed in getting the download bundle relative path
                                entry.setAssetID( childArtifact.getID() );

                                // Add the manifest entry to the entry mapping
                                entryMap.put( childArtifact.getID(), entry );
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the relative path from root property of each record
     * @param root The root of the <code>ArtifactRecord</code>
     * @param records The result <code>java.util.List</code> of <code>ArtifactRecord</code> elements
     */
    void updateRelativePathFromRoot( ArtifactRecord root, List<ArtifactRecord> records )
    {

        // Real files are created so getCanonicalFile can resolve "..". For example, root
        // "a/main.wsdl" gives rootDir tmp/a and path "main.wsdl". A child "xsd/t.xsd" gives
        // "xsd/t.xsd", but a child "../t.xsd" falls outside rootDir and gets no path.
        File tmpDir = null;
        try
        {
            // Create a temporary directory to process the relative directory
            // structure.
            tmpDir = FileUtils.createTempDir();

            // Create the directory and file for the root record.
            File rootFile = new File( tmpDir, root.getRelativeURI() ).getCanonicalFile();
            File rootDir = rootFile.getParentFile();
            if( getRelativePathFromRoot( tmpDir, rootFile ) != null )
            {
                rootDir.mkdirs();
                rootFile.createNewFile();
            }

            // Assign the root the relative path from its temp directory
            root.setRelativePathFromRoot( getRelativePathFromRoot( rootDir, rootFile ) );

            // Assign the root its file and directory
            Map<Long, File> fileMap = new HashMap<Long, File>();
            // fileMap maps an asset ID to the directory of its file, and each child is resolved
            // against its parent's directory. This only works because the records list starts with
            // the root and parents come before children.
            fileMap.put( root.getAssetID(), rootFile.getParentFile() );

            // For each record that is not the root, add its file to the appropriate
            // parent directory and compute its relative path from the root's
            // directory.
            for( ArtifactRecord record : records )
            {
                // A record with several parents is resolved once per parent, and the last parent
                // found in fileMap decides its directory and relative path.
                for( long parentID : record.getParentAssetIDs() )
                {
                    File parentDir = fileMap.get( parentID );
                    if( parentDir != null )
                    {
                        File childFile = new File( parentDir, record.getRelativeURI() )
                                .getCanonicalFile();
                        File childDir = childFile.getParentFile();
                        if( getRelativePathFromRoot( tmpDir, childFile ) != null )
                        {
                            childDir.mkdirs();
                            childFile.createNewFile();
                        }
                        fileMap.put( record.getAssetID(), childDir );

                        String relativePathFromRoot = getRelativePathFromRoot( rootDir, childFile );
                        if( relativePathFromRoot == null )
                        {
                            logger.warn( "Unable to compute the relative path between '"
                                    + rootDir + "' and '" + childFile + "'" );
                        }
                        else
                        {
                            record.setRelativePathFromRoot( relativePathFromRoot );
                        }
                    }
                    else
                    {
                        logger.error( "Parent directory not found for ArtifactRecord '"
                                + record.getRelativeURI() + "'" );
                    }
                }
            }

        }
        catch( Exception e )
        {
            // Failures are only logged, and records keep whatever relative paths were already
            // assigned.
            logger.error( "Exception encountered computing relative path from root", e );
        }
        finally
        {
            try
            {
                // The temp tree is always removed, and failure to remove it is ignored.
                FileUtils.deleteRecursive( tmpDir );
            }
            catch( IOException e )
            {
                ; // Ignore
            }
        }
    }

    /**
     * Update the download bundle relative path property of each record
     * @param root The root of the <code>ArtifactRecord</code>
     * @param records The result <code>java.util.List</code> of <code>ArtifactRecord</code> elements
     */
    void updateDownloadBundlePath( ArtifactRecord root, List<ArtifactRecord> records )
    {
        try
        {

            // The root's own file location is taken from the manifest entry of its first direct
            // child that has one. If the root has no child with a manifest entry, no bundle paths
            // are set.
            String rootFilePath = null;
            ManifestEntry entry;
            for( ArtifactRecord record : records )
            {
                // Look-up the manifest entry for the current entity
                entry = entryMap.get( record.getAssetID() );
                if( entry != null )
                {
                    // Iterate over the current record's parents to find root
                    for( long parentID : record.getParentAssetIDs() )
                    {
                        if( parentID == root.getAssetID() )
                        {
                            // The manifest entry of a direct child of the root gives
                            // the root's file path.
                            rootFilePath = entry.getParentAbsolutePath();
                            break;
                        }
                    }

                    if( rootFilePath != null )
                    {
                        break;
                    }
                }
                else
                {
                    logger.error( "Unable to lookup ManifestEntry for ArtifactRecord '"
                            + record.getName() + "'" );
                }
            }

            if( rootFilePath != null )
            {
                // Nothing is created on disk here; getCanonicalFile only normalizes the path.
                File rootFile = new File( rootFilePath ).getCanonicalFile();

                // Build a List of all record files and the root's file
                List<File> files = new ArrayList<File>();
                files.add( rootFile );

                // Create mappings to reflect parent-child relationship
                Map<Long, File> fileMap = new HashMap<Long, File>();
                fileMap.put( root.getAssetID(), rootFile.getParentFile() );

                // For each record that is not the root, resolve its file against the
                // appropriate parent directory.
                for( ArtifactRecord record : records )
                {
                    for( long parentID : record.getParentAssetIDs() )
                    {
                        File parentDir = fileMap.get( parentID );
                        if( parentDir != null )
                        {
                            File childFile = new File( parentDir, record.getRelativeURI() )
                                    .getCanonicalFile();
                            File childDir = childFile.getParentFile();
                            fileMap.put( record.getAssetID(), childDir );
                            // Skips duplicates when several parents resolve a record to the same
                            // file.
                            if( !files.contains( childFile ) )
                            {
                                files.add( childFile );
                            }
                        }
                        else
                        {
                            logger.error( "Parent directory not found for ArtifactRecord '"
                                    + record.getRelativeURI() + "'" );
                        }
                    }
                }

                // Determine the root directory of the download bundle as well as the root
                // download bundle path.
                File rootDir = FileUtils.findRootDirectory( files );
                String downloadBundlePath = getRelativePathFromRoot( rootDir, rootFile );
                if( downloadBundlePath == null )
                {
                    logger.warn( "Unable to compute the download bundle path between '" + rootDir
                            + "' and '" + rootFile + "'" );
                }
                else
                {
                    root.setDownloadBundlePath( downloadBundlePath );
                }

                if( rootDir != null )
                {
                    // Update the relative download bundle path for each record based on root.
                    for( ArtifactRecord record : records )
                    {
                        for( long parentID : record.getParentAssetIDs() )
                        {
                            File parentDir = fileMap.get( parentID );
                            if( parentDir != null )
                            {
                                File childFile = new File( parentDir, record.getRelativeURI() );
                                downloadBundlePath = getRelativePathFromRoot( rootDir, childFile );
                                if( downloadBundlePath == null )
                                {
                                    logger.warn( "Unable to compute the download bundle path between '"
                                            + rootDir + "' and '" + childFile + "'" );
                                }
                                else
                                {
                                    record.setDownloadBundlePath( downloadBundlePath );
                                }
                            }
                            else
                            {
                                logger.error( "Parent directory not found for ArtifactRecord '"
                                        + record.getRelativeURI() + "'" );
                            }
                        }
                    }
                }
            }
            else
            {
                logger
                        .error( "Unable to determine work directory path for computing download bundle paths." );
            }

        }
        catch( IOException e )
        {
            // Only IOException is caught; runtime exceptions reach the caller.
            logger.error( "Exception encountered computing download bundle path", e );
        }
    }

    /**
     * Check for an asset to be an artifact asset.
     * @param pConn The <code>DBconnection</code>
     * @param asset The asset to check
     * @return <code>true</code> if the asset is an artifact, <code>false</code> otherwise
     */
    public boolean isArtifactAsset( DBconnection pConn, Asset asset )
    {
        // First, check for an asset type name that begins with the prefix "Artifact:"
        if( ((asset != null) && (asset.getTypeName() != null))
                && (asset.getTypeName().startsWith( ARTIFACT_ASSET_TYPE_PREFIX )) )
        {
            return true;
        }

        // If that returns false, check for the internal metadata store
        if( (pConn != null) && (asset != null) )
        {
            IMetadataEntryType type = getArtifactStoreEntryType( pConn );
            if( type != null )
            {
                return MetadataFactory.getInstance().hasMetadata( pConn, asset, type );
            }
        }

        return false;
    }

    /**
     * A null lookup result is not cached, so it is retried on the next call. With a null
     * connection this returns only what is already cached.
     */
    private IMetadataEntryType getArtifactStoreEntryType( DBconnection pConn )
    {
        // cached instance not available, create one...
        if( (artifactStoreType == null) && (pConn != null) )
        {
            artifactStoreType = MetadataFactory.getInstance().getMetadataEntryType( pConn,
                    ENTRY_TYPE_INTERNAL_ARTIFACT_STORE );
        }
        return artifactStoreType;
    }

    private IMetadataEntryType getIntrospectorManifestStoreEntryType( DBconnection pConn )
    {
        // cached instance not available, create one...
        if( (introspectorManifestStoreType == null) && (pConn != null) )
        {
            introspectorManifestStoreType = MetadataFactory.getInstance().getMetadataEntryType(
                    pConn, ENTRY_TYPE_INTROSPECTOR_MANIFEST );
        }
        return introspectorManifestStoreType;
    }

    /**
     * Gets a list of ManifestEntry object instances read from the introspector manifest entries attached to an asset
     *
     * @param pConn The <code>DBconnection</code>
     * @param asset The asset
     * @return The list of manifest entries
     * @throws Exception If any error is encountered
     */
    private List<ManifestEntry> getManifestEntries( DBconnection pConn, Asset asset )
            throws Exception
    {
        List<ManifestEntry> manifestEntries = new ArrayList<ManifestEntry>();

        if( asset != null )
        {
            IMetadataEntry[] entries = queryMetadataEntries( pConn, asset );
            if( (entries != null) && (entries.length > 0) )
            {
                // Only entry elements in this namespace are read; elements with no namespace are
                // ignored.
                Namespace ns = Namespace.getNamespace( ArtifactRetriever.SYNC_MANIFEST_NS );

                // There could be multiple metadata entries. Scan all to populate list of manifest
                // entries.
                for( IMetadataEntry entry : entries )
                {
                    // Each metadata entry is parsed as its own document, and entries from all of
                    // them are collected into one list.
                    Document doc = JDOMUtil.createDocument( entry.getBlobAsString() );
                    Element root = doc.getRootElement();

                    Iterator iter = root.getChildren( ArtifactRetriever.MAN_ENTRY, ns )
                            .iterator();
                    while( iter.hasNext() )
                    {
                        Element e = (Element) iter.next();
                        ManifestEntry manifestEntry = new ManifestEntry();
                        manifestEntry.setParentAssetID( asset.getID() );
                        manifestEntry.setParentEntryID( entry.getID() );
                        manifestEntry.setSfid( JDOMUtil.getChildElementText( e,
                                ArtifactRetriever.MAN_CHILD_SFID, ns ) );
                        manifestEntry.setRelativePath( JDOMUtil.getChildElementText( e,
                                ArtifactRetriever.MAN_CHILD_PATH, ns ) );
                        manifestEntry.setArtifactName( JDOMUtil.getChildElementText( e,
                                ArtifactRetriever.MAN_CHILD_NAME, ns ) );
                        String absolutePath = JDOMUtil.getChildElementText( e,
                                ArtifactRetriever.MAN_ABS_PATH, ns );
                        if( (absolutePath != null) && (absolutePath.length() > 0) )
                        {
                            // The absolute path is parsed as a URI and only its path part is kept.
                            URI uri = URI.create( absolutePath );
                            String path = uri.getPath();
                            // Only the URI's path is kept, without its leading slash. For example,
                            // "file:/work/app/a.wsdl" gives "work/app/a.wsdl".
                            if( path.charAt( 0 ) == '/' )
                            {
                                // Trim the leading slash
                                path = path.substring( 1 );
                            }
                            manifestEntry.setParentAbsolutePath( path );
                        }
                        manifestEntries.add( manifestEntry );
                    }
                }
            }
        }

        return manifestEntries;
    }

    // Utility method that computes the path from the root to the given terminal file.  It also makes
    // sure that the path begins with the given root.  If the given root is null, this method could
    // return null.
    private String getRelativePathFromRoot( File rootDir, File file ) throws IOException
    {
        String relativePathFromRoot = null;
        if( (rootDir != null) && (file != null) )
        {
            // The trailing separator stops a sibling such as /w/ab from counting as inside /w/a.
            // It also means a file equal to rootDir gives null.
            String dirPath = rootDir.getCanonicalPath() + File.separator;
            String filePath = file.getCanonicalPath();
            if( !filePath.startsWith( dirPath ) )
            {
                // Bad news - file does not start with root directory!!!
                return null;
            }

            // For example, rootDir /w/a and file /w/a/x/b.xsd give "x/b.xsd". Backslashes become
            // '/', so the result has the same form on every platform.
            relativePathFromRoot = filePath.substring( dirPath.length() );
            relativePathFromRoot = relativePathFromRoot.replace( '\\', '/' );
        }
        return relativePathFromRoot;
    }

    /*
     * Utility method that derives a file name from the URI's path, turning a "?wsdl" query
     * into a ".wsdl" extension.
     */
    private String getFileNameFromURL( URI uri )
    {
        URI lUri = uri;
        // a wsdl file request looks like /aaa/aaa.wsdl?wsdl
        try
        {
            if( uri.toString().toLowerCase().indexOf( "?wsdl" ) > 0 )
                lUri = new URI( uri.toString().replaceAll( "(?i)\\?wsdl", ".wsdl" ) );
        }
        catch( Exception e )
        {
            // If the rewritten string is not a valid URI, the original is used unchanged.
            lUri = uri;
        }

        String urlFileName = lUri.getPath();
        urlFileName = ArtifactRetriever.replaceString( urlFileName, "%20", " " );
        // Only the last path segment is kept. For example, "/repo/x/b.xsd" gives "b.xsd", and a
        // path ending in '/' gives an empty name.
        if( urlFileName.indexOf( "/" ) >= 0 )
        {
            urlFileName = urlFileName.substring( urlFileName.lastIndexOf( "/" ) + 1 );
        }
        return urlFileName;

    }

    /*
     * Utility method to replace every literal (non-regular expression) occurrence of a string
     */
    private static String replaceString( String string, String find, String replace )
    {

        // find must not be empty: indexOf of an empty string matches at start on every pass, so
        // the loop would never end. The capacity is only a starting size.
        StringBuffer newBodyBuffer = new StringBuffer( find.length() * 2 );
        char[] chars = string.toCharArray();
        int start = 0;
        while( true )
        {
            int index = string.indexOf( find, start );
            if( index == -1 )
            {
                newBodyBuffer.append( chars, start, chars.length - start );
                break;
            }
            newBodyBuffer.append( chars, start, index - start );
            newBodyBuffer.append( replace );
            // The search resumes after the match, so replaced text is never rescanned. For
            // example, "a%20%20b" becomes "a  b".
            start = index + find.length();
        }
        return newBodyBuffer.toString();
    }

    // Helper method that will assert the existence of a relationship type
    // with the given name.  If unable to assert, throws a RuntimeException.
    private void assertRelationshipTypeExists( DBconnection pConn, String relationshipTypeName )
    {
        if( !checkRelationshipTypeExists( pConn, relationshipTypeName ) )
        {
            throw new RuntimeException( "The relationship type with name '" + relationshipTypeName
                    + "' does not exist in the repository." );
        }
    }

    // Helper method that will check for the existence of a relationship type
    // with the given name.
    private boolean checkRelationshipTypeExists( DBconnection pConn, String relationshipTypeName )
    {
        // Only found types are cached, so a missing type is queried again on every call, while a
        // found type is never queried again by this instance.
        if( relationshipTypesMap.containsKey( relationshipTypeName ) )
        {
            return true;
        }

        RelationshipType rt = queryRelationshipType( pConn, relationshipTypeName );
        if( rt != null )
        {
            String typeName = rt.getName();
            String typeID = new Long( rt.getID() ).toString();

            // Store both name/ID and ID/name mappings
            relationshipTypesMap.put( typeName, typeID );
            relationshipTypesMap.put( typeID, typeName );
            return true;
        }
        return false;
    }

    // Helper method that will assert the existence of a relationship type
    // with the given ID.  If unable to assert, throws a RuntimeException.
    private void assertRelationshipTypeExists( DBconnection pConn, long relationshipTypeID )
    {
        // The cache is keyed by the decimal string of the ID, the same form stored by
        // checkRelationshipTypeExists.
        if( relationshipTypesMap.containsKey( new Long( relationshipTypeID ).toString() ) )
        {
            return;
        }

        RelationshipType rt = queryRelationshipType( pConn, relationshipTypeID );
        if( rt != null )
        {
            String typeName = rt.getName();
            String typeID = new Long( rt.getID() ).toString();

            // Store both name/ID and ID/name mappings
            relationshipTypesMap.put( typeName, typeID );
            relationshipTypesMap.put( typeID, typeName );
            return;
        }
        throw new RuntimeException( "The relationship type with ID '" + relationshipTypeID
                + "' does not exist in the repository." );
    }

    /**
     * This is an inner class, so each instance holds its ArtifactRetriever. assetID stays 0 until
     * updateRelativeURI matches the entry to a child.
     */
    public class ManifestEntry
    {
        private long assetID;

        private long parentAssetID;

        private long parentEntryID;

        private String sfid;

        private String relativePath;

        private String artifactName;

        /**
         * Stored without a leading slash; see getManifestEntries.
         */
        private String parentAbsolutePath;

        public String getArtifactName()
        {
            return artifactName;
        }

        public void setArtifactName( String childName )
        {
            this.artifactName = childName;
        }

        public String getRelativePath()
        {
            return relativePath;
        }

        public void setRelativePath( String childPath )
        {
            this.relativePath = childPath;
        }

        public String getSfid()
        {
            return sfid;
        }

        public void setSfid( String childSfid )
        {
            this.sfid = childSfid;
        }

        public long getParentAssetID()
        {
            return parentAssetID;
        }

        public void setParentAssetID( long assetID )
        {
            this.parentAssetID = assetID;
        }

        public long getParentEntryID()
        {
            return parentEntryID;
        }

        public void setParentEntryID( long entryID )
        {
            this.parentEntryID = entryID;
        }

        public String getParentAbsolutePath()
        {
            return parentAbsolutePath;
        }

        public void setParentAbsolutePath( String absolutePath )
        {
            this.parentAbsolutePath = absolutePath;
        }

        public long getAssetID()
        {
            return assetID;
        }

        public void setAssetID( long assetID )
        {
            this.assetID = assetID;
        }
    }

}
