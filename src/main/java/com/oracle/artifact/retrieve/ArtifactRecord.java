/*
 * Wraps one Asset and the first FileInfo of its files as a record for download processing. Name,
 * dates, version and ID are read from the asset, and the URI from the file info. Paths fall back
 * in a chain: the download bundle path falls back to the root-relative path, and that falls back
 * to the relative URI. The relative URI is read from the file info on first use and then cached.
 * The download state starts as DOWNLOADABLE and can be replaced only by a non-null state. Equality
 * and hash code both use the download URI, name and relative URI.
 */
package com.oracle.artifact.retrieve;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.log4j.Category;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ArtifactRecord
{
	//--------------------------------------------------------------------------
	// PUBLIC class attributes
	//--------------------------------------------------------------------------
	
    public static Category logger = Category.getInstance(ArtifactRecord.class);


    //--------------------------------------------------------------------------
    // Public enumerations
    //--------------------------------------------------------------------------
    
    public enum DownloadableState
    {
    	/**
    	 * Indicates that an ArtifactRecord can be successfully downloaded.
    	 */
    	DOWNLOADABLE,

    	/**
    	 * Indicates that the download of an ArtifactRecord was unsuccessful
    	 * because of credentials.
    	 */
    	NO_PERMISSION,
    	
    	/**
    	 * Indicates that the download of an ArtifactRecord was unsuccessful
    	 * because no download URI was provided.
    	 */ 
    	NO_DOWNLOAD_URI,

    	/**
    	 * Indicates that an ArtifactRecord's download failed as a result of
    	 * an invalid downloadable URI.
    	 */
    	INVALID_DOWNLOAD_URI,

    	/**
    	 * Indicates that an ArtifactRecord's download failed because of the 
    	 * record's local SCM specification.
    	 */
    	LOCAL_SCM_SPEC,
    	
    	/**
    	 * Indicates that an ArtifactRecord's download failed because a relative
    	 * URI was not provided.
    	 */
    	NO_RELATIVE_URI,
    	
    	/**
    	 * Indicates that an ArtifactRecord's download failed because it
    	 * has an improper active state.
    	 */
    	IMPROPER_ACTIVE_STATUS,
    	
    	/**
    	 * Indicates that an ArtifactRecord's download failed because of a
    	 * missing logical URI.  
    	 */
    	NO_LOGICAL_URI,
    	
    	/**
    	 * Indicates that an ArtifactRecord's download failed because of an
    	 * absolute or remote reference.
    	 */
    	ABSOLUTE_OR_REMOTE_REF_URI;
    }


	//---------------------------------------------------------
	// PRIVATE instance attributes
	//---------------------------------------------------------

    /** Download state */
	private DownloadableState downloadableState;

	/** AMP Asset instance */
	private Asset artifactAsset;
	
	/**
	 * The first FileInfo of the asset, chosen in the constructor; getURI and the lazy relative URI
	 * both read from it.
	 */
	private FileInfo fileInfo;
	
	/** List of parent asset IDs */
	private List<Long> parentAssetIDs;

	/** Relative URI */
	private String relativeURI;

	/** Root-relative path */
	private String relativePathFromRoot;

	/**
	 * Override for getDownloadBundlePath; while null, that getter falls back to the root-relative
	 * path.
	 */
	private String downloadBundlePath;

	/** References an absolute URI (file://{path} for example). */
	private String absolutePath;

	/** Location directly from which a file can be downloaded. */
	private String downloadURI;
	
	/** Indicates whether this set of data is subscribed. */
	private boolean subscribe;
	
	/** Indicates whether this set of data represents the root resource. */
	private boolean isRoot;
    
 
    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    
    /**
     * Construct an ArtifactRecord around an AMP Asset.
     * 
     * @param artifactAsset The Asset element.
     */
    public ArtifactRecord(Asset artifactAsset)
    {
    	// The null check must come first, because the steps below call getFiles and getName on the
    	// asset.
    	if (artifactAsset == null)
		{
			throw new IllegalArgumentException("The Asset reference may not be null.");
		}
    	
    	FileInfo[] files = artifactAsset.getFiles();
    	if (files == null || files.length == 0)
    	{
    		throw new IllegalArgumentException("The Asset '" + 
    										   artifactAsset.getName() + 
    										   "' must have an associated FileInfo reference.");
    	}
		else
		{
			this.artifactAsset = artifactAsset;
			// Only the first FileInfo is kept; any further files of the asset play no part in this
			// record.
			this.fileInfo = files[0];
			this.downloadableState = DownloadableState.DOWNLOADABLE;
			this.isRoot = false;
		}
    }


    //--------------------------------------------------------------------------
    // Public getters
    //--------------------------------------------------------------------------
    
    public String getName()
    {
    	return this.artifactAsset.getName();
    }
    
    public String getDisplayName()
    {
    	return this.artifactAsset.getDisplayName();
    }
    
    public Date getCreatedDate()
    {
    	return this.artifactAsset.getCreatedDate();
    }
    
    public Date getUpdatedDate()
    {
    	return this.artifactAsset.getUpdatedDate();
    }
    
    public Date getIntrospectionDate()
    {
    	// Prefers the updated date and falls back to the created date; returns null if the asset
    	// has neither.
    	if (this.artifactAsset.getUpdatedDate() != null)
		{
			return this.artifactAsset.getUpdatedDate();
		}
    	else
		{
			return this.artifactAsset.getCreatedDate();
		}    	
    }
    
    public String getVersion()
    {
    	return this.artifactAsset.getVersion();
    }
    
    public String getDescription()
    {
    	return this.artifactAsset.getDescription();
    }
    
    
    public long getAssetID()
    {
    	return this.artifactAsset.getID();
    }


	public long getMetadataEntryID()
	{
		// -1 is returned for any URI that is not a metadata-entry URI.
		long metadataEntryID = -1;
		
		String url = this.getURI();
		// For a URI starting with FileInfo.PROTOCOL plus METADATAENTRY, the ID is the text after
		// the last '/', so a URI ending in "/42" gives 42. A non-numeric last segment throws
		// NumberFormatException.
		if (url.startsWith(FileInfo.PROTOCOL + "METADATAENTRY"))
		{
			url = url.substring(url.lastIndexOf('/') + 1);
			metadataEntryID = Long.parseLong(url);
		}
		
		return metadataEntryID;
	}
    
    
    public DownloadableState getDownloadableState()
	{
		return this.downloadableState;
	}


	public void setDownloadableState(DownloadableState state)
	{
		// A null argument is ignored, so the state can never become null after construction.
		if (state != null)
		{
			this.downloadableState = state;
		}
	}
	
	
	public boolean isDownloadable()
	{
		return (this.getDownloadableState() == DownloadableState.DOWNLOADABLE);
	}

	public boolean isRoot()
	{
		return this.isRoot;
	}


	public void setRoot(boolean isRoot)
	{
		this.isRoot = isRoot;
	}


	public String getURI()
	{
		return this.fileInfo.getURI();
	}
	
	
	public String getRelativeURI()
	{
		// Reads the file info only while the field is null. After a non-null setRelativeURI, the
		// file info is no longer consulted. Setting the field to null brings the lazy read back.
		if (this.relativeURI == null)
		{
			this.relativeURI = this.fileInfo.getRelativeUri();
		}
		
    	return this.relativeURI;
	}


	public void setRelativeURI(String relativeURI)
	{
		this.relativeURI = relativeURI;
	}


	public String getDownloadURI()
	{
		return this.downloadURI;
	}


	public void setDownloadURI(String downloadURI)
	{
		this.downloadURI = downloadURI;
	}


	public String getRelativePathFromRoot()
	{
		// Falls back to the relative URI, so the result is null only if neither value is
		// available.
		if (this.relativePathFromRoot == null)
		{
			return this.getRelativeURI();
		}
		else
		{
			return this.relativePathFromRoot;
		}
	}


	public void setRelativePathFromRoot(String relativePathFromRoot)
	{
		this.relativePathFromRoot = relativePathFromRoot;
	}
	
	public String getDownloadBundlePath() 
	{
		// This is the top of the fallback chain: bundle path, then root-relative path, then
		// relative URI.
		if (this.downloadBundlePath == null)
		{
			return this.getRelativePathFromRoot();
		}
		else
		{
			return this.downloadBundlePath;
		}
	}


	public void setDownloadBundlePath(String downloadRelativePath)
	{
		this.downloadBundlePath = downloadRelativePath;
	}
	
	
    public long[] getParentAssetIDs()
	{
		// Builds a new array on each call; it is empty if addParentAssetID was never called.
		return toPrimitiveArray(this.parentAssetIDs);
	}


	public String getAbsolutePath()
	{
		return this.absolutePath;
	}


	public void setAbsolutePath(String absolutePath)
	{
		this.absolutePath = absolutePath;
	}
	
	
	public void subscribe()
	{
		this.subscribe = true;
	}
	
	
	public boolean isSubscribed()
	{
		return this.subscribe;
	}


	public boolean isAbsoluteURI(String uri)
	{
		// Does not use this record's state. It returns true only for a non-empty string that
		// parses as a URI with a scheme. For example, "file:/a" is absolute and "a/b" is not.
		boolean bool = false;
        if (uri != null && uri.length() > 0)
        {
        	try
	        {
	            URI theURI = URI.create(uri);
	            if (!theURI.isAbsolute())
	            {
	                bool = false;
	            }
	            else
	            {
	                bool = true;
	            }
	        }
	        catch (RuntimeException e)
	        {
	            // URI.create reports bad syntax with an IllegalArgumentException, which is caught
	            // here as a RuntimeException. The failure is logged and the URI counts as not
	            // absolute.
	            logger.error("The URI, '" + uri + "', violates RFC 2396 conventions.", e);
	            bool = false;
	        }
       	}

        return bool;
	}
	
	
	public FileInfo getFileInfo()
	{
		return this.fileInfo;
	}
	
	
	public Asset getAsset()
	{
		return this.artifactAsset;
	}

	//---------------------------------------------------------
	// Public methods
	//---------------------------------------------------------        

	
	public void addParentAssetID(long assetID)
	{
		Long id = new Long(assetID);

		// The list is created on the first call, and IDs keep their insertion order.
		if (parentAssetIDs == null)
		{
			this.parentAssetIDs = new ArrayList<Long>();
		}
		// A duplicate ID is skipped, so each parent asset ID appears at most once.
		if (!this.parentAssetIDs.contains(id))
		{
			this.parentAssetIDs.add(id);
		}
	}
	
	
	@Override
	public String toString()
	{
		// Every present value except the absolute path is followed by ", ". Because the path
		// getters fall back to one another, the same path can appear up to three times.
		StringBuffer sb = new StringBuffer();
		
		if (getName() != null)
		{
			sb.append(getName());
			sb.append(", ");
		}
		if (getRelativeURI() != null)
		{
			sb.append(getRelativeURI());
			sb.append(", ");
		}
		if (getRelativePathFromRoot() != null)
		{
			sb.append(getRelativePathFromRoot());
			sb.append(", ");
		}
		if (getDownloadBundlePath() != null)
		{
			sb.append(getDownloadBundlePath());
			sb.append(", ");
		}
		if (getAbsolutePath() != null)
		{
			sb.append(getAbsolutePath());
		}
		
		return sb.toString();
	}
	
	
	@Override
	public int hashCode()
	{
		// Uses the same three values as equals, so equal records get equal hashes. ObjectUtil
		// supplies a fixed value for each null position.
		return ObjectUtil.hashCodeWithNull(getDownloadURI(), getRelativeURI(), getName());
	}
	
	
    @Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes exactly means a subclass instance never equals an ArtifactRecord.
		if (getClass() != obj.getClass())
			return false;
		final ArtifactRecord other = (ArtifactRecord) obj;
		// Each of the three values is compared null-safely. The relative URI is read through its
		// getter, so the cached value is filled in from the file info before the comparison.
		if (getDownloadURI() == null)
		{
			if (other.getDownloadURI() != null)
				return false;
		}
		else if (!getDownloadURI().equals(other.getDownloadURI()))
			return false;
		if (getName() == null)
		{
			if (other.getName() != null)
				return false;
		}
		else if (!getName().equals(other.getName()))
			return false;
		if (getRelativeURI() == null)
		{
			if (other.getRelativeURI() != null)
				return false;
		}
		else if (!getRelativeURI().equals(other.getRelativeURI()))
			return false;
		return true;
	}


    /**
     * A null list becomes an empty array rather than null, so callers can loop over the result
     * without a check.
     */
    private static long[] toPrimitiveArray(List<Long> longObjs)
	{
		long[] longs = null;
		if (longObjs == null)
		{		
			longs = new long[0];
		}
		else
		{
			longs = new long[longObjs.size()];
			
			int index = 0;
			for (Iterator<Long> i = longObjs.iterator(); i.hasNext();)
			{
				longs[index] = i.next().longValue();
				index++;
			}
		}
		
		return longs;
	}
}
