package com.renrevik.cmee.openapi.databeans;

/**
 * Represents an Artifact Repository at the functional level.
 */
public class ArtifactStoreBean 
{
    private long mId;
    private String mName;
    private String mHost;
    private String mBasePath;
    private String mUrl;
    /**
     * Kept apart from mBasePath and never used to build the URL.
     */
    private String mDownloadBasePath;

    
		
    public ArtifactStoreBean()
    {
    }
    
    public long getId()
    {
        return mId;
    }
    
    public void setId(long id)
    {
        mId = id;
    }
    
    /**
     * Returns the host name in the Artifact repository space.
     * @return
     */
    public String getHost()
    {
        return mHost;
    }
    
    /**
     * Host name in Artifact repository space.
     * @param host
     */
    public void setHost(String host)
    {
        mHost = host;
    }

    /**
     * This name is used to construct Artifact Repository URL
     * @param name
     */
    public void setName(String name)
    {
        mName = name;
    }
    
    /**
     * Name is used in generating Artifact URL, in which case it says "rep://<name>/..."
     * @return
     */
    public String getName()
    {
        return mName;
    }
    
    /**
     * Base path like "/"
     * @param path
     */
    public void setBasePath(String path)
    {
        mBasePath = path;
    }
    
    /**
     * Base Path like "/foo/bar"
     * @return
     */
    public String getBasePath()
    {
        return mBasePath;
    }
    
    public void setDownloadBasePath(String pDownloadBasePath)
    {
        mDownloadBasePath = pDownloadBasePath;
    }
    
    public String getDownloadBasePath()
    {
        return mDownloadBasePath;
    }
    
    /**
     * Returns URL of artifact repository, not actual repository.
     * @return
     */
    public String getUrl()
    {
        StringBuffer lStringBuffer = new StringBuffer();
        lStringBuffer.append("rep://");
        lStringBuffer.append(mName);
        lStringBuffer.append("/");
        return lStringBuffer.toString();

    }
}
