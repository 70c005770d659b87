package com.renrevik.enterprise.deltav.store.cc;

import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.model.DAVCollectionResource;
import com.renrevik.enterprise.deltav.model.DAVProperty;
import com.renrevik.enterprise.deltav.model.DAVResource;
import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVProperty;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IResourceFactory;
import com.renrevik.enterprise.deltav.model.IStoreRequest;
import com.renrevik.enterprise.deltav.model.PropertyNameImpl;
import com.renrevik.enterprise.deltav.model.cache.IResourceCache;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.enterprise.deltav.store.cc.exec.CCPath;
import com.renrevik.enterprise.deltav.store.cc.exec.DescCommand;
import com.renrevik.enterprise.deltav.store.cc.exec.LsCommand;
import com.renrevik.enterprise.deltav.store.cc.exec.LsvtreeCommand;
import com.renrevik.log4j.Category;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

 /**
 * This class is the responsible for interfacing with the Version Object Base
 * and converting objects to DeltaVResource.  This is where most of the
 * processing occurs.
 * <p>
 * Some of the DeltaV properties have to be calculated since there is no
 * analog to them in ClearCase.  The version name is used as the
 * version-name property.
 * <p>
 * The checked-in property is taken from the latest version that lsvtree
 * reports for a named object.
 * <p>
 * Resources are not populated with every property possible.  You must request
 * a property been the property element in the xml file.
 * 
 * In addition to the loadResource method, many of the methods also take a list
 * of properties to load.  This list represents the properties that should be 
 * loaded.  However, the loading of these properties is optional.  If the
 * property has already been set then this factory will not attempt to set.
 */
public class ClearCaseResourceFactory 
        implements IResourceFactory 
{
    private static Category sLog =
        Category.getInstance( ClearCaseResourceFactory.class );

    private static final String PROP_VERSION_NAME = "version-name";
    private static final String PROP_RESORCETYPE = "resourcetype";
    private static final String PROP_DISPLAYNAME = "displayname";
    private static final String PROP_GETLASTMODIFIED = "getlastmodified";
    private static final String PROP_VERSION_HISTORY = "version-history";
    private static final String PROP_COMMENT = "comment";
    private static final String PROP_ROOT_VERSION = "root-version";

    /**
     * This collection is used to prevent properties that have not been
     * configure as necessary.
     */
    private Map mAllowedProperties = null;
    private String mCleartoolPath = null;
    private String mViewDir = null;
    private String mRoot = null;
    private String mTmpDir = null;
    private IStore mStore = null;
    
    /**
     * The constructor
     *
     * @param pStore the store supplying the ClearCase parameters
     */
    public ClearCaseResourceFactory( IStore pStore )
    {
        super();
        
        // This runs before mStore is assigned, so an override of setupAllowedProperties sees
        // mStore as null and cannot read store parameters.
        setupAllowedProperties();
        
        mStore = pStore;
        
        // Store parameters are read once, here. A later change to the store's parameters does not
        // reach an existing factory.
        mViewDir = mStore.getParameter ( "view.dir" );
        mRoot = mStore.getParameter( "vob.path" );
        mTmpDir = mStore.getParameter( "tmp.dir" );
        mCleartoolPath = mStore.getParameter( "cleartool.path" );
    }

    /**
     * Tells this factory what properies are acceptable.  Properties not
     * included in this collection will be treated as unknowns.
     */
    protected void setupAllowedProperties()
    {
    	// The map is used as a set: each key maps to itself, and only containsKey is ever
    	// consulted. Version-name is deliberately absent, so loadProperties treats it as unknown.
    	mAllowedProperties = new HashMap();
    	mAllowedProperties.put( PROP_RESORCETYPE, PROP_RESORCETYPE );    	
    	mAllowedProperties.put( "displayname", "displayname" );    	    	    	
    	mAllowedProperties.put( "getlastmodified", "getlastmodified" );
    	mAllowedProperties.put( "version-history", "version-history" );
    	mAllowedProperties.put( "comment", "comment" );
    	mAllowedProperties.put( "root-version", "root-version" );
    }
    
    /**
     * Loading members is not supported by this factory; returns null.
     */
    public IDAVCollectionResource loadMembers( IDAVCollectionResource pCol,
            IStoreRequest pReq, IResourceCache pCache)
    {
        return null;
    }
  
    /**
     * Loading members with properties is not supported by this factory;
     * returns null.
     */
    public IDAVCollectionResource loadMembers(
            IDAVCollectionResource pCol, List pProps, IStoreRequest pReq, IResourceCache pCache)
    {
        return null;
    }
  
    /**
     * Loads only the specified properties.
     */
    public IDAVResource loadProperties(IDAVResource pResource, List pProps,
    	    List pDefaults, IStoreRequest pReq, IResourceCache pCache)
    {
      Iterator lIterator = null;
      
      // A null list returns the resource unchanged. Every entry must be a PropertyNameImpl, or the
      // cast below throws ClassCastException.
      if (pProps != null)
      {
      	lIterator = pProps.iterator();
      
      	while( lIterator.hasNext() )
      	{
      	    PropertyNameImpl lPropNameImpl = (PropertyNameImpl) lIterator.next();
      	    
      	    IDAVProperty lDavProperty = null;
      	    
      	    /*
      	     * Checks to see if this is a known property.
      	     */
      	    if ( pResource.getProperty(lPropNameImpl.getName()) == null &&
      	            mAllowedProperties.containsKey( lPropNameImpl.getName() ) )
      	    {
          	    // Only allowed names that the resource does not carry yet reach this branch.
          	    // Neither branch overwrites a property that is already set or downgrades it to
          	    // 404, so callers can preload values and this loop only fills the gaps.
          	    if ( lPropNameImpl.getName().equals("version-history") )
          	    {	    
  	    	        	
  	    	        	loadVersionHistory( pReq, new CCPath(mStore, pResource.getHRef()), 
  	    	        	        pResource, pResource.getHRef() );
          	    	}    	    
          	    else
          	    if ( lPropNameImpl.getName().equals( PROP_GETLASTMODIFIED ) )
          	    {
          	    	// ignore this one since it is automatically loaded
          	    }
          	    else
          	    if ( lPropNameImpl.getName().equals( PROP_RESORCETYPE ) )
          	    {
          	    	// ignore this one since it is automatically loaded
          	    }
          	    else
          	    {      	    	
          	    	// other allowed properties get a placeholder value
          	        lDavProperty = new DAVProperty( lPropNameImpl.getName(), "VALUE_NOT_SET" );
          	        // Every other allowed property (comment, displayname, root-version) is
          	        // answered with status 200 and the literal text "VALUE_NOT_SET" instead of a
          	        // real value.
          	        lDavProperty.setStatus( 200 );
          	        pResource.setProperty( lDavProperty );
          	    }
      	    }
      	    else
      	    if ( pResource.getProperty(lPropNameImpl.getName()) == null &&
      	            !mAllowedProperties.containsKey( lPropNameImpl.getName() ) )
      	    {
      	    	// A name that is not in mAllowedProperties and not already set gets an empty
      	    	// property with status 404. PROP_VERSION_NAME is not in the allowed map, so a
      	    	// request for an unset version-name ends up here.
      	    	sLog.debug( "rejected [" + lPropNameImpl.getName() + "]" );

      	        lDavProperty = new DAVProperty( lPropNameImpl.getName() );
      	        lDavProperty.setStatus( 404 );
      	        pResource.setProperty( lDavProperty );
      	    }
    	}
      }
    	
    	return pResource;
    }
  
    /**
     * Loading a single property is not supported by this factory; returns
     * null.
     */
    public IDAVResource loadProperty(IDAVResource pResource, String pProp,
            String pDefault, IStoreRequest pReq, IResourceCache pCache)
    {
        return null;
    }
  
    /**
     * Loading references is not supported by this factory; returns null.
     */
    public IDAVProperty loadReferences(IDAVProperty pProp, IStoreRequest pReq,
            IResourceCache pCache)
    {
        return null;
    }
  
    /**
     * Loads a resource from persistence.  Depending on whether the path is a
     * directory and whether it is a history path, a collection, a file or a
     * version history resource is built.
     */
  
    public IDAVResource loadResource( String pUrl, IStoreRequest pReq,
            IResourceCache pCache)
    {
    	IDAVResource lResource = null;
      
    	String lPath = pUrl;
    	
        CCPath lCCPath = new CCPath( mStore, pUrl );
		        
        // The describe runs first because isDirectory throws ObjectNotFound on a nonzero status. A
        // path that describe cannot find therefore never reaches any of the load methods below.
        DescCommand.CommandResults lDescCommandResults = execDesc( lPath );
								
        /*
         * The load*() methods do all the work.  The conditional block is
         * simply deciding which one it is.
         */
        if ( isDirectory( lDescCommandResults )  )
        {    	
            // Whether the path is a history path is decided independently of the kind. A directory
            // or a file can each yield either a version history or a plain resource, which gives
            // four outcomes.
            if ( lCCPath.isHistoryPath() )
            {
                lResource = loadCollectionVhr( pReq, lDescCommandResults, lPath );
            }
        	else
        	{
        	    lResource = loadCollection( pReq, lDescCommandResults, lPath );
        	}
        }
        else
        {
            if ( lCCPath.isHistoryPath() )
            {
                lResource = loadFileVhr( pReq, lDescCommandResults, lPath );
            }
            else
            {
                lResource = loadFile( pReq, lDescCommandResults, lPath );
            }
        }
		
        return lResource;
    }
  
    /**
     * Loading a resource with properties is not supported by this factory;
     * returns null.
     */
	public IDAVResource loadResource(
			String pUrl, List pProps, IStoreRequest pReq, IResourceCache pCache) 
	{		
		return null;
	}

    /**
     * Creates a Version History Resource for a VersionController.
     * <p>
     * <i>This method is normally used when the path is for a file.</i>
     */
    private IDAVResource loadFileVhr( IStoreRequest pReq, DescCommand.CommandResults pDescCommandResults,
            String pPath )
    {
        IDAVResource lDavResource = null;
        CCPath lCCPath = null;

        IDAVResource lVerHistRes = null;
        IDAVResource lRootVerson = null;
        
	    LsvtreeCommand.CommandResults lLsvtreeCommandResults = null;
	    List lVersions = null;
	    
        Iterator lIterator = null;
	
	    IDAVProperty lVerSet = null;        
	        
        lDavResource = new DAVResource();
        lCCPath = new CCPath( mStore, pPath );        
        
        // The href is the history path, not the element path, because this resource stands for the
        // version history itself.
        lDavResource.setResourceType( "<d:version-history/>" );
        lDavResource.setHRef( lCCPath.getAbsoluteHistoryPath() );

        lVerSet = new DAVProperty();
        lVerSet.setName( "version-set" );
        
        /*
         * The version history comes from the version set.  This is accessed
         * by using the lsvtree command.
         */ 
        lLsvtreeCommandResults = execLsvtree( pPath );
        
        /*
         * Each version is added to the version set with its comment and
         * last modified date.
         */
        lVersions = lLsvtreeCommandResults.getVersions();
        
        lIterator = lVersions.iterator();
        while ( lIterator.hasNext() )
        {            
            LsvtreeCommand.Version lVersion = (LsvtreeCommand.Version) lIterator.next();                        
            
            // Passing true forces a describe for every version whatever the request asked for. A
            // history of 5 versions therefore runs 5 describes here, plus 1 more for the root
            // version.
            addVersion( pReq, lCCPath, lVerSet, lVersion, true, "" );
        }

        lDavResource.setProperty( lVerSet );
        
        /* 
         * Set the root-version.  Since the resource contains a collection of
         * all the versions and where at the root then the root version is 
         * set to the first item in the list.
         */
        lRootVerson = convert2IDavversion(
                (LsvtreeCommand.Version) lVersions.get(0), lCCPath );
        // lVersions.get(0) just above requires lsvtree to have reported at least one version; with
        // an empty list it throws IndexOutOfBoundsException before this line. The root version is
        // a separate resource, built by convert2IDavversion with one more describe run.
        lDavResource.setProperty( PROP_ROOT_VERSION, lRootVerson );

        return lDavResource;
    }
    
    private IDAVResource loadFile( IStoreRequest pReq, DescCommand.CommandResults pDescCommandResults,
            String pPath )
    {
        IDAVResource lDavResource = null;
        CCPath lCCPath = null;
        IDAVProperty lVerSet = null;
        
        lDavResource = new DAVResource();
        lCCPath = new CCPath( mStore, pPath );
        
        lDavResource.setHRef( lCCPath.getAbsolutePath() );        
        lDavResource.setDisplayName( wrapWithinCData( pDescCommandResults.getName()) );
        lDavResource.setProperty( PROP_COMMENT, 
                wrapWithinCData( pDescCommandResults.getComment() ) );
        lDavResource.setProperty( PROP_GETLASTMODIFIED, 
                pDescCommandResults.getFormattedLastModifiedDate() );
                
        // version-name is set only when the URL is a version path and describe confirms the object
        // is a version. A plain path to a versioned element gets no version-name.
        if ( lCCPath.isVersionPath() && pDescCommandResults.isVersion() )
        {
            lDavResource.setProperty( PROP_VERSION_NAME, 
                    wrapWithinCData(pDescCommandResults.getVerId()) );
        }
        
        /*
         * Load the version history if it was requested.      
         */
        if ( pReq.getRequestedPropertyNames().hasNested( 
                new String[]{ PROP_VERSION_HISTORY, "version-set" }, true ) )
        {
            // This block is reached only when the request nests version-set under version-history,
            // because it costs an lsvtree run and possibly one describe per version.
            sLog.debug( "load file version history" );

            IDAVResource lFileVersionHistoryResource = new DAVResource();

            lFileVersionHistoryResource.setDisplayName( 
                    wrapWithinCData("VHR [" + lCCPath.getAbsoluteHistoryPath() + "]") );
            
            lFileVersionHistoryResource.setHRef( lCCPath.getAbsoluteHistoryPath() );
            
            lVerSet = new DAVProperty();
            lVerSet.setName( "version-set" );            
            
            LsvtreeCommand.CommandResults lFileVersions = 
                execLsvtree( PathHelper.getStoreRelativePath( mStore, 
                pPath), lCCPath.getAbsolutePath() );
                        
            Iterator lFileVersionsIterator = lFileVersions.getVersions().iterator();
            
            LsvtreeCommand.Version lFileVersion = null;            
            LsvtreeCommand.Version lFileLatestVersion =  null;
            
            while ( lFileVersionsIterator.hasNext() )
            {
                lFileVersion = (LsvtreeCommand.Version) lFileVersionsIterator.next();
                
                addVersion( pReq, lCCPath, lVerSet, lFileVersion, "" );
            }
            
            lFileVersionHistoryResource.setProperty( lVerSet );
            
            lFileLatestVersion =  lFileVersions.getLatestVersion();
            
            // checked-in is set only when lsvtree reported a latest version. Otherwise the
            // property is left unset rather than emptied.
            if ( lFileLatestVersion != null )
            {
                lDavResource.setProperty( "checked-in", 
                        lCCPath.getAbsoluteVersionPath( lFileLatestVersion.getEncodedPath() ) );
            }
            
            lDavResource.setProperty( "version-history", lFileVersionHistoryResource );            
        }
        
        return lDavResource;
    }
    
    /**
     * Loads a collection.  The client has subdirectories and files mixed
     * within the collection.
     */ 
    private IDAVResource loadCollection( IStoreRequest pReq, DescCommand.CommandResults pDescCommandResults,
            String pPath )
    {           
        Iterator lIterator = null;
        List lVersions = null;
        LsvtreeCommand.CommandResults lLsvtreeCommandResults = null;

        IDAVResource lVersionHistory = null;

        CCPath lCCPath = null;
        IDAVCollectionResource lDavCollectionResource = null;
        
        LsCommand.CommandResults lLsCmdResults = null;

        LsvtreeCommand.Version lLsvtreeVersion = null;

        LsvtreeCommand.Version lLatestVersion = null;
        IDAVProperty lVerSet = null;

        lCCPath = new CCPath( mStore, pPath );
        
        lDavCollectionResource = new DAVCollectionResource();
        
        /*
         * The CCPath facilities the path generation for collections and
         * versions.
         * 
         * The sub-paths will be generated from the collection
         * resource. 
         */
        if ( lCCPath.isVersionPath() && pDescCommandResults.isVersion() )
        {
            // The same condition is tested again when building child hrefs, so a versioned listing
            // links members through appendAbsoluteVersionPath and a plain listing through
            // appendAbsolutePath.
            lDavCollectionResource.setHRef( lCCPath.getAbsoluteVersionPath() );
        }
        else
        {
            lDavCollectionResource.setHRef( lCCPath.getAbsolutePath() );        
        }

        if ( lCCPath.isVersionPath() && pDescCommandResults.isVersion() )
        {
            lDavCollectionResource.setProperty( "version-controlled-binding-set", 
                    "<version-controlled-binding><binding-name>abc</binding-name>" +
                    "<version-history>/vh11</version-history></version-controlled-binding>" +
                    "<version-controlled-binding><binding-name>def</binding-name>" + 
                    "<version-history>/vh12</version-history></version-controlled-binding>" );
        } 
        
        /*
         * The display name is generated slightly differently when a 
         * version is asked for.  In this case the version specifier is
         * used as the name.
         */
        lDavCollectionResource.setDisplayName( wrapWithinCData(getDisplayName( pPath )) );
        lDavCollectionResource.setResourceType( "<d:collection/>" );     
        
        // The version history is built only when the request nests version-set under
        // version-history. The same test is repeated for every child below, so an unrequested
        // history costs no lsvtree runs at all.
        if ( pReq.getRequestedPropertyNames().hasNested( 
                new String[] { PROP_VERSION_HISTORY, "version-set" }, true ) )
        {
            lVersionHistory = new DAVResource();
            
            lVerSet = new DAVProperty();
            lVerSet.setName( "version-set" );
            
            /*
                * Iterate through all the versions reported by lsvtree.  Each
                * version is placed into the version set.
                */
            lLsvtreeCommandResults = execLsvtree( PathHelper.getStoreRelativePath( 
                    mStore, pPath), pPath );
            lVersions = lLsvtreeCommandResults.getVersions();
            lIterator = lVersions.iterator();
            while ( lIterator.hasNext() )
            {            
                lLsvtreeVersion = (LsvtreeCommand.Version) lIterator.next();                        
                
                addVersion( pReq, lCCPath, lVerSet, lLsvtreeVersion, "<d:collection/>" );
            }
            
            lLatestVersion = lLsvtreeCommandResults.getLatestVersion();          
            
            if ( lLatestVersion != null )
            {
                lDavCollectionResource.setProperty( "checked-in",
                        lCCPath.getAbsoluteVersionPath( lLatestVersion.getEncodedPath() ) );
            }
            
            lVersionHistory.setDisplayName( 
                    wrapWithinCData( "VHR [" + lCCPath.getAbsoluteHistoryPath() + "]" ) );
            
            lVersionHistory.setHRef( lCCPath.getAbsoluteHistoryPath() );
            
            lVersionHistory.setProperty( lVerSet );
            
            lDavCollectionResource.setProperty( PROP_VERSION_HISTORY, lVersionHistory );			
        }

        // Subdirectories are added before files, so the collection always lists all directories
        // first and then all files.
        lLsCmdResults = execLs( pPath );
        lIterator = lLsCmdResults.getDirectories().iterator();
        
        /*
         * Go through any subdirectories and add them to this collection.
         */
        while ( lIterator.hasNext() )
        {
            DAVResource lSubDirResource = null;
            
            String lSubDir = (String) lIterator.next();
            
                lSubDirResource = new DAVResource();
            
            // The display name is the last segment after an encode/decode round trip, while the
            // href below uses the encoded last segment.
            lSubDirResource.setDisplayName( 
                    wrapWithinCData( PathHelper.getLastPathSegment( 
                    PathHelper.decode( PathHelper.encode( lSubDir ) ) ) ) );
            
            if ( lCCPath.isVersionPath() && pDescCommandResults.isVersion() )
            {
                lSubDirResource.setHRef( lCCPath.appendAbsoluteVersionPath( 
                    PathHelper.encode( PathHelper.getLastPathSegment( lSubDir ) ) ) );
            }
            else
            {
                lSubDirResource.setHRef( lCCPath.appendAbsolutePath( 
                    PathHelper.encode( PathHelper.getLastPathSegment( lSubDir ) ) ) );
            }

            lSubDirResource.setResourceType( "<d:collection/>" );                             
            
            /*
             * Versions can exist on directories.  Fill out the version set.
             */
            if ( pReq.getRequestedPropertyNames().hasNested( 
                    new String[] { PROP_VERSION_HISTORY, "version-set" }, true ) )
            {
                IDAVResource lDirectoryVersionHistoryResource = new DAVResource();
    
                lDirectoryVersionHistoryResource.setDisplayName( 
                        wrapWithinCData( "VHR [" + 
                        lCCPath.getAbsoluteHistoryPath( lCCPath.getStoreRelativePath() + "/" + 
                        PathHelper.getLastPathSegment( lSubDir ) ) + "]" ) );
                
                lDirectoryVersionHistoryResource.setHRef( 
                        lCCPath.getAbsoluteHistoryPath( lCCPath.getStoreRelativePath() +
                        "/" + PathHelper.getLastPathSegment( lSubDir ) ) );
                
                // A new version-set property is created for each child, so siblings never share a
                // set. lVerSet is only a reused variable.
                lVerSet = new DAVProperty();
                lVerSet.setName( "version-set" );            
                
                LsvtreeCommand.CommandResults lFileVersions = 
                    execLsvtree( PathHelper.getStoreRelativePath( mStore, 
                    pPath ), pPath + "/" + 
                    PathHelper.encode(PathHelper.getLastPathSegment( lSubDir )) );
                            
                Iterator lDirectoryVersionsIterator =  lFileVersions.getVersions().iterator();
                
                LsvtreeCommand.Version lDirectoryVersion = null;        
                LsvtreeCommand.Version lDirectoryLatestVersion = null;
                
                while ( lDirectoryVersionsIterator.hasNext() )
                {
                    lDirectoryVersion = (LsvtreeCommand.Version) lDirectoryVersionsIterator.next();
                    
                    addVersion( pReq, lCCPath, lVerSet, lDirectoryVersion, "<d:collection/>" );
                }
                
                lDirectoryVersionHistoryResource.setProperty( lVerSet );   
                
                lDirectoryLatestVersion =  lFileVersions.getLatestVersion();
                
                // Without a latest version from lsvtree the subdirectory gets no checked-in
                // property, but version-history is still attached below.
                if ( lDirectoryLatestVersion != null )
                {
                lSubDirResource.setProperty( "checked-in", 
                        lCCPath.getAbsoluteVersionPath( lDirectoryLatestVersion.getEncodedPath() ) );
                }
                
                lSubDirResource.setProperty( "version-history", lDirectoryVersionHistoryResource );                         
            }
            
            lDavCollectionResource.addResource( lSubDirResource );
        }

        lIterator =  lLsCmdResults.getFiles().iterator();
        
        /*
         * Iterate through all the files that are in the collection and 
         * insert them as children.
         */
        while ( lIterator.hasNext() )
        {
            DAVResource lMember = null;
            
            String lFilePath = (String) lIterator.next();
            sLog.debug( "loadDirectory:file [" + lFilePath + "]" );
            
            lMember = new DAVResource();
            
            lMember.setDisplayName( 
                    wrapWithinCData( PathHelper.getLastPathSegment(
                    PathHelper.decode( PathHelper.encode( lFilePath ) ) ) ) );
            
            // An empty resource type marks the member as a plain file, unlike the <d:collection/>
            // given to subdirectories.
            lMember.setResourceType( "" ); 
            
            if ( lCCPath.isVersionPath() && pDescCommandResults.isVersion() )
            {
                lMember.setHRef( lCCPath.appendAbsoluteVersionPath( 
                    PathHelper.encode( PathHelper.getLastPathSegment( lFilePath ) ) ) );
            }
            else
            {
                lMember.setHRef( lCCPath.appendAbsolutePath( 
                    PathHelper.encode( PathHelper.getLastPathSegment( lFilePath ) ) ) );
            }           
            
            /*
             * Versions can exist on files.  Fill out the version set.
             */
            if ( pReq.getRequestedPropertyNames().hasNested( 
                    new String[] { PROP_VERSION_HISTORY, "version-set" }, true ) )
            {
                IDAVResource lFileVersionHistoryResource = new DAVResource();
    
                lFileVersionHistoryResource.setDisplayName( 
                        wrapWithinCData( "VHR [" + lCCPath.getAbsoluteHistoryPath( 
                        lCCPath.getStoreRelativePath() + "/" + 
                        PathHelper.getLastPathSegment( lFilePath ) ) + "]" ) );
                
                lFileVersionHistoryResource.setHRef( 
                        lCCPath.getAbsoluteHistoryPath( lCCPath.getStoreRelativePath() +
                        "/" + PathHelper.getLastPathSegment( lFilePath ) ) );
                
                lVerSet = new DAVProperty();
                lVerSet.setName( "version-set" );            
                
                LsvtreeCommand.CommandResults lFileVersions = 
                    execLsvtree( PathHelper.getStoreRelativePath( mStore, 
                    pPath), pPath + "/" + 
                    PathHelper.encode(PathHelper.getLastPathSegment( lFilePath )) );
                            
                Iterator lFileVersionsIterator = lFileVersions.getVersions().iterator();
                
                LsvtreeCommand.Version lFileVersion = null;     
                LsvtreeCommand.Version lFileLatestVersion =  null;
                
                while ( lFileVersionsIterator.hasNext() )
                {
                    lFileVersion = (LsvtreeCommand.Version) lFileVersionsIterator.next();
                    
                    addVersion( pReq, lCCPath, lVerSet, lFileVersion, "" );
                }
                
                lFileVersionHistoryResource.setProperty( lVerSet );
                
                lFileLatestVersion = lFileVersions.getLatestVersion();
                
                if ( lFileLatestVersion != null )
                {
                    lMember.setProperty( "checked-in", 
                        lCCPath.getAbsoluteVersionPath( lFileLatestVersion.getEncodedPath() ) );
                }
                
                lMember.setProperty( "version-history", lFileVersionHistoryResource );                         
            }
            
            lDavCollectionResource.addResource( lMember );
        }

        return lDavCollectionResource;
    }

    /**
     * Tells whether the described object is a directory or a VOB root
     * directory.
     * 
     * @param pDescCommandResults the results of the describe command
     * @return true if the object is a directory
     */
    private boolean isDirectory( DescCommand.CommandResults pDescCommandResults )
    {
        boolean lIsDirectory = false;
        
        // Any nonzero status, not just a specific error, is treated as "not found" and raised with
        // the describe error message instead of returning false.
        if ( pDescCommandResults != null && pDescCommandResults.getStatus() == 0 )
        {
            // Kinds 0 and 2 both count as a directory. Every other kind, including an unrecognized
            // one, is treated as a file.
            if ( pDescCommandResults.getKind() == DescCommand.CommandResults.KIND_DIRECTORY_VERSION )
            {
                lIsDirectory = true;
            }
            else 
            if ( pDescCommandResults.getKind() == DescCommand.CommandResults.KIND_DIRECTORY_ELEMENT )
            {
                lIsDirectory = true;
            }
            else
            {
                lIsDirectory = false;
            }
        }
        else    // path was not found
        {
            throw new ObjectNotFound( pDescCommandResults.getErrorMsg() );
        }
        
        return lIsDirectory;
    }
    
    private IDAVResource createVersionHistory(CCPath pCCPath )
    {
    	IDAVResource lVerHistRes = null;
    	IDAVResource lVersion = null;
    	IDAVProperty lVerSet = null;
    	
    	lVerHistRes = new DAVResource();
    	
    	lVerHistRes.setHRef( pCCPath.getAbsoluteHistoryPath() );
        
        lVerSet = new DAVProperty();
        lVerSet.setName( "version-set" );
                
        /*
         * The version history set will be
         * populated with links to the versions.
         */
        lVerHistRes.setProperty( lVerSet );
        
        return lVerHistRes;
    }
    
    /**
     * 
     * Creates a version object from the specified path and adds it to the
     * appropriate version history.
     * 
     * @param pVerHist the version history object.
     * @return the created version
     */
    private IDAVResource addVersion( IStoreRequest pReq, CCPath pCCPath, 
            IDAVResource pVerHist, LsvtreeCommand.Version pVersion,
            String pResourceType )
    {
    	DescCommand.CommandResults lDescCommandResults = null;
    	IDAVResource lVersion = null;
    	
        /*
         * Create a version object and populate it with the version
         * information.
         */
        lVersion = new DAVResource();
        
        lVersion.setHRef( pCCPath.getAbsoluteVersionPath( pVersion.getEncodedPath() ) );
        lVersion.setProperty( PROP_VERSION_NAME, wrapWithinCData(pVersion.getName()) );
        lVersion.setProperty( PROP_DISPLAYNAME, wrapWithinCData(pVersion.getName()) );        
        lVersion.setResourceType( pResourceType );
		
        /*
         * Check pReq to see if we have requested comment or the last mod
         * date.  Then we have to run the describe command and set the
         * values.
         */
        if (  pReq.getRequestedPropertyNames().hasNested( 
                new String[]{ PROP_VERSION_HISTORY, "version-set", PROP_COMMENT }, true ) ||
              pReq.getRequestedPropertyNames().hasNested( 
                new String[]{ PROP_VERSION_HISTORY, "version-set", PROP_GETLASTMODIFIED }, true ) )
        {
                // The describe runs only when comment or getlastmodified is requested under
                // version-history/version-set, one describe per version. This overload describes
                // the version by its unencoded path.
                lDescCommandResults = execDesc( pCCPath.getAbsolutePath( pVersion.getPath() ) );
                
                lVersion.setProperty( PROP_COMMENT, 
                        wrapWithinCData( lDescCommandResults.getComment() ) );
                
                lVersion.setProperty( PROP_GETLASTMODIFIED, 
                        lDescCommandResults.getFormattedLastModifiedDate() );
        }
        
        // With a null pVerHist the version is built and returned but attached nowhere. A non-null
        // pVerHist must already hold a version-set property, as createVersionHistory provides.
        if ( pVerHist != null )  
        {
        	 pVerHist.getProperty("version-set").addResource( lVersion );
        }
        
        return lVersion;
    }    
    
    /**
     * This delegates with pOverrideRequest set to false, so comment and last-modified are fetched
     * only when the request nests them under version-history/version-set.
     */
    private IDAVResource addVersion( IStoreRequest pReq, CCPath pCCPath, 
            IDAVProperty pVersionSet, LsvtreeCommand.Version pVersion,
            String pResourceType )
    {
        return addVersion( pReq, pCCPath, pVersionSet, pVersion, false, pResourceType );
    }    
    
    /**
     * Creates a version object from the specified path and adds it to the
     * appropriate version set.
     * 
     * @param pVersionSet the version set property.
     * @param pOverrideRequest always load comment and last modified date
     * @return the created version
     */
    private IDAVResource addVersion( IStoreRequest pReq, CCPath pCCPath, 
            IDAVProperty pVersionSet, LsvtreeCommand.Version pVersion,
            boolean pOverrideRequest, String pResourceType )
    {
        DescCommand.CommandResults lDescCommandResults = null;
        IDAVResource lVersion = null;
        
        /*
         * Create a version object and populate it with the version
         * information.
         */
        lVersion = new DAVResource();
        
        lVersion.setHRef( pCCPath.getAbsoluteVersionPath( pVersion.getEncodedPath() ) );
    
        lVersion.setProperty( PROP_VERSION_NAME, wrapWithinCData(pVersion.getName()) );
        lVersion.setProperty( PROP_DISPLAYNAME, wrapWithinCData(pVersion.getName()) );
        
        lVersion.setResourceType( pResourceType );        
        
        /*
         * Check pReq to see if we have requested comment or the last mod
         * date.  Then we have to run the describe command and set the
         * values.
         */
        if ( pOverrideRequest ||
                pReq.getRequestedPropertyNames().hasNested( 
                new String[]{ PROP_VERSION_HISTORY, "version-set", PROP_COMMENT } ) ||
            pReq.getRequestedPropertyNames().hasNested( 
                new String[]{ PROP_VERSION_HISTORY, "version-set", PROP_GETLASTMODIFIED } ) )
        {
                // This runs once per version when forced or requested, and describes the version
                // by its encoded path.
                lDescCommandResults = execDesc( pCCPath.getAbsolutePath( pVersion.getEncodedPath() ) );
                
                lVersion.setProperty( PROP_COMMENT, 
                    wrapWithinCData( lDescCommandResults.getComment() ) );
                
                lVersion.setProperty( PROP_GETLASTMODIFIED, 
                    lDescCommandResults.getFormattedLastModifiedDate() );
        }
        
        // Versions are appended in the order the caller iterates them. Every caller here iterates
        // in the order lsvtree reported.
        pVersionSet.addResource( lVersion );
        
        return lVersion;
    }    
    
    /**
     * 
     * @see com.renrevik.enterprise.deltav.model.IResourceFactory#loadAllProperties(com.renrevik.enterprise.deltav.model.IDAVResource, com.renrevik.enterprise.deltav.model.IStoreRequest, com.renrevik.enterprise.deltav.model.cache.IResourceCache)
     */
    public IDAVResource loadAllProperties(
        IDAVResource pResource, IStoreRequest pReq, IResourceCache pCache) 
    {
        // This always returns null; loading all properties is not provided by this factory.
        return null;
    }
    
    private IDAVResource convert2IDavversion( LsvtreeCommand.Version pVersion, CCPath pCCPath )
    {
        
        IDAVResource lVersion = null;
        DescCommand.CommandResults lDescCommandResults = null;
        
        lVersion = new DAVResource();
        
        // This describe always runs, regardless of the requested properties, so the root version
        // always carries comment and getlastmodified.
        lDescCommandResults = execDesc( pCCPath.getAbsolutePath(pVersion.getPath()) );
        
        lVersion.setHRef( pCCPath.getAbsoluteVersionPath( pVersion.getEncodedPath() ) );
        lVersion.setProperty( PROP_DISPLAYNAME, wrapWithinCData(pVersion.getName()) );        
        lVersion.setProperty( PROP_VERSION_NAME, wrapWithinCData(pVersion.getName()) );
        lVersion.setProperty( PROP_COMMENT, 
            wrapWithinCData(lDescCommandResults.getComment()) );
        lVersion.setProperty( PROP_GETLASTMODIFIED, 
            lDescCommandResults.getFormattedLastModifiedDate() );
        
        return lVersion;
    }    
    
    /**
     * Creates the DescCommand and executes it.
     */
    private DescCommand.CommandResults execDesc( String pPath )
    {
        DescCommand lDesCommand = null;
        DescCommand.CommandResults lDescCommandResults = null;
        
        lDesCommand =
        		new DescCommand( mStore, pPath );
        
        // The cast requires DescCommand.execute to return a DescCommand.CommandResults, or it
        // throws ClassCastException.
        lDescCommandResults = (DescCommand.CommandResults) lDesCommand.execute();
        
        return lDescCommandResults;
    }

    /**
     * Creates the LsCommand and executes it.
     */    
    private LsCommand.CommandResults execLs( String pPath )
    {
        LsCommand lLsCommand = null;
        LsCommand.CommandResults lLsCommandResults = null;
        
        lLsCommand =
        		new LsCommand( mStore, pPath );
        
        lLsCommandResults = (LsCommand.CommandResults) lLsCommand.execute();
        
        return lLsCommandResults;
    }    

    /**
     * Creates the LsvtreeCommand and executes it with only the specified path.
     */        
    private LsvtreeCommand.CommandResults execLsvtree( String pPath )
    {
        LsvtreeCommand lLsvtreeCommand = null;
        LsvtreeCommand.CommandResults lLsvtreeCommandResults = null;
        
        lLsvtreeCommand =
        		new LsvtreeCommand( mStore, pPath );
        
        lLsvtreeCommandResults = (LsvtreeCommand.CommandResults) lLsvtreeCommand.execute();
        
        return lLsvtreeCommandResults;
    }
    
    /**
     * Creates the LsvtreeCommand and executes it with the specified paths.
     * 
     * @param pCurrentPath
     * @param pSubPath
     */
    private LsvtreeCommand.CommandResults execLsvtree( String pCurrentPath, String pSubPath )
    {
        LsvtreeCommand lLsvtreeCommand = null;
        LsvtreeCommand.CommandResults lLsvtreeCommandResults = null;
        
        lLsvtreeCommand =
        		new LsvtreeCommand( mStore, pCurrentPath, pSubPath );
        
        // Both paths go to the command. Callers pass the store-relative path of the current
        // location first and the member path second.
        lLsvtreeCommandResults = (LsvtreeCommand.CommandResults) lLsvtreeCommand.execute();
        
        return lLsvtreeCommandResults;
    }    
    
    /**
     * Loads the version history since it was requested.
     * 
     * @param pReq
     * @param pCCath
     * @param pDavResource
     * @param pPath
     */
    private void loadVersionHistory( IStoreRequest pReq, CCPath pCCath, 
    	    IDAVResource pDavResource, String pPath )
    {
    	IDAVResource lVerHistRes = null;
        Iterator lIterator = null;
        List lVersions = null;
    	LsvtreeCommand.CommandResults lLsvtreeCommandResults = null;

    	// The version history starts with an empty version-set and no resource type. The loop
    	// below fills the set.
    	lVerHistRes = createVersionHistory( pCCath );

        /*
         * The versions are obtained using the lsvtree command.
         */
        lLsvtreeCommandResults = execLsvtree( pPath );
        /*
         * We now have an array of version specifiers to work
         * with.
         */
        lVersions = lLsvtreeCommandResults.getVersions();
        lIterator = lVersions.iterator();
        while ( lIterator.hasNext() )
        {            
            LsvtreeCommand.Version lVersion = (LsvtreeCommand.Version) lIterator.next();                        
            
            // lVerHistRes is declared as IDAVResource, so this call resolves to the addVersion
            // overload that looks up the "version-set" property on the resource. That lookup works
            // only because createVersionHistory set an empty version-set on it just before.
            addVersion( pReq, pCCath, lVerHistRes, lVersion,"" );
        }
        
        // This replaces any version-history value already on the resource. loadProperties calls
        // this only when the property was unset.
        pDavResource.setProperty( PROP_VERSION_HISTORY, lVerHistRes );
    }
    
    /**
     * Loads the version history of a directory.
     * 
     * @param pReq
     * @param pDescCommandResults
     * @param pPath
     */
    private IDAVResource loadCollectionVhr( IStoreRequest pReq, DescCommand.CommandResults pDescCommandResults,
            String pPath )
    {            
        CCPath lCCPath = null;
        Iterator lIterator = null;
        List lVersions = null;
        LsvtreeCommand.CommandResults lLsvtreeCommandResults = null;
        IDAVResource lDavResource = null;
        IDAVResource lRootVerson = null;
        
	    lDavResource = new DAVResource();
	    lCCPath = new CCPath( mStore, pPath );
	    
	    lDavResource.setResourceType( "<d:version-history/>" );
	    lDavResource.setHRef( lCCPath.getAbsoluteHistoryPath() );
	    
	    IDAVProperty lVerSet = null;
	    
	    lVerSet = new DAVProperty();
	    lVerSet.setName( "version-set" );
	    
	    /*
	     * The version history comes from the version set.  This is accessed
	     * by using the lsvtree command.
	     */ 
	    lLsvtreeCommandResults = execLsvtree( pPath );
	    
	    /*
	     * Each version is added to the version set with its comment and
	     * last modified date.
	     */
	    lVersions = lLsvtreeCommandResults.getVersions();
	    
	    lIterator = lVersions.iterator();
	    while ( lIterator.hasNext() )
	    {            
	        LsvtreeCommand.Version lVersion = (LsvtreeCommand.Version) lIterator.next();                        
	        
	        // The override flag is true here as well, so each version is described. Each member
	        // also gets <d:collection/> as its type because these are directory versions.
	        addVersion( pReq, lCCPath, lVerSet, lVersion, true, "<d:collection/>" );
	    }

	    lDavResource.setProperty( lVerSet );
	    
	    /* 
	     * Set the root-version.  Since the resource contains a collection of
	     * all the versions and where at the root then the root version is 
	     * set to the first item in the list.
	     */
	    lRootVerson = convert2IDavversion(
	            (LsvtreeCommand.Version) lVersions.get(0), lCCPath );
	    // As in loadFileVhr, get(0) above requires at least one version from lsvtree, or
	    // IndexOutOfBoundsException is thrown. The root version costs one describe on top of those
	    // done for the version set.
	    lDavResource.setProperty( PROP_ROOT_VERSION, lRootVerson );
	    
		return lDavResource;
    }
    
    /**
     * If the pPath passed in ends with an identifier then the display name is
     * the identifier.  Otherwise, it is the path element.
     * @param pPath
     */
    private String getDisplayName( String pPath )
    {
        String lLastPathSegment = null;
        String lDisplayName = null;
        
        // The segment is decoded before the check, so a version specifier that arrives encoded in
        // the URL is still recognized.
        lLastPathSegment = PathHelper.decode(
        		PathHelper.getLastPathSegment( pPath ));  
        
        // For a version specifier, the name shown is whatever ClearCaseStore.getVersionSpecifier
        // returns. Any other segment is shown unchanged.
        if( ClearCaseStore.isVersionSpecifier(lLastPathSegment) )
        {
            lDisplayName = ClearCaseStore.getVersionSpecifier(lLastPathSegment);
        }
        else
        {
            lDisplayName = lLastPathSegment;
        }
        
        return lDisplayName;
    }
    
    /**
     * Puts the string in CData
     * <p>
     * i.e. this method return: <![CDATA[ pString ]]>
     * 
     * @param pString the string to be wrapped
     * @return the wrapped string
     */
    private String wrapWithinCData ( String pString )
    {
    	// Nothing is added between the markers: "a b" becomes <![CDATA[a b]]>. A null argument
    	// becomes <![CDATA[null]]> through string concatenation.
    	return "<![CDATA[" + pString + "]]>";
    }
}
