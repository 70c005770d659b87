package com.renrevik.cmee.entity.asset;

import com.renrevik.cmee.util.DebugLog;
import com.renrevik.cmee.util.DownloadUtil;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleContext;
import com.renrevik.util.formatter.Formatter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FileInfo implements IEntity, Cloneable
{
	long   ID       		= 0;
	String name     		= "";
	String description     		= "";
        String URI              	= "";
	int activestatus		= 0;
	String mFileStorage		= "";
	String mFileTypeId		= "";
	/**
	 * Set only by setFileType; XML, clone and reset do not fill it.
	 */
	FileType mFileType		= null;
	
	/** logical separate security settings list */
	protected List securitySettings;

	/** Protocol prefix for building up the URIs of the various files we want to access. */
	public static String PROTOCOL = "rep://";
	/** The worked-out prefix for all metadata URLs */
	public static String METADATA_URL_PREFIX = PROTOCOL + "METADATAENTRY" + "/asset/";

	/**
	 * Not written to XML and not touched by reset, though clone copies it.
	 */
	String mRelativeUri = "";
	
        /** Constructor */
	public FileInfo()
	{
		// Created here so reset and the add, remove and clear methods can use the list without a
		// null check.
		securitySettings = new ArrayList();
	}

	public void reset()
	{
		ID 			= 0;
		securitySettings.clear();
		name 			= null;
		description 			= null;
		URI 			= null;
		activestatus 	= 0;
		mFileStorage = null;
		mFileTypeId = null;
		mFileType = null;
	}

	public void setID(long ID)
	{
		this.ID = ID;
	}

	public long getID()
	{
		return ID;
	}

	public void setFileTypeID(String pFileTypeId)
	{
		mFileTypeId = pFileTypeId;
	}

	public String getFileTypeID()
	{
		return mFileTypeId;
	}

	public void setFileType(FileType pFileType)
	{
		mFileType = pFileType;
	}

	public FileType getFileType()
	{
		return mFileType;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
	
	public void setFileStorage(String pFileStorage)
	{
		mFileStorage = pFileStorage;
	}

	public String getFileStorage()
	{
		return mFileStorage;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public void setURI(String URI)
	{
		this.URI = URI;
	}

	public String getURI()
	{
		return URI;
	}


	public void setRelativeUri(String pRelativeUri)
	{
		mRelativeUri = pRelativeUri;
	}
	
	public String getRelativeUri()
	{
		return mRelativeUri;
	}
	
    /**
     * Opens its own connection and always cleans it up in finally; a SQLException while opening it
     * is printed and gives null.
     */
    public String getDownloadURI()
    {
    	DBconnection lConn = null;
    	try
    	{
	    	lConn = new DBconnection("FileInfo.getDownloadURI");
	    	return getDownloadURI( lConn );
    	}
    	catch (SQLException lSQLEx )
    	{
    		lSQLEx.printStackTrace();
    		return null;
    	}
    	finally
    	{
    		if (lConn!=null)
    		{
    			lConn.cleanup();
    		}
    	}
    }
    
	public String getDownloadURI(DBconnection pConn)
	{
		String ret = null;

            try{

                if(URI.startsWith("local://"))
                    {
                        ret="";
                    }
                else
                {
                    ret=DownloadUtil.getDownloadPath( pConn, getURI());
                }
            }
            catch(NullPointerException npe)
            {
                DebugLog.getInstance().printStackTrace( npe );
            }
		return ret;
	}

	public void setActiveStatus(int activestatus)
	{
		this.activestatus = activestatus;
	}

	public int getActiveStatus()
	{
		return activestatus;
	}

	public boolean isInactive()
	{
		return (activestatus != 0);
	}


        public boolean fromXML(String xml) throws Exception
	{
		com.quanevik.xml.XQLTool xql = new com.quanevik.xml.XQLTool();
		xql.setXML(xml);
		return fromXML(xql);
	}

	/**
	 * Reads absolute paths under file-information; relative URI and active status are not read, so
	 * status stays at the 0 that reset set.
	 */
	public boolean fromXML(com.quanevik.xml.XQLTool xql) throws Exception
	{
		reset();
		setID(xql.getLong("file-information/@id"));
                setDescription(xql.getString("file-information/file-description"));
                setFileStorage(xql.getString("file-information/file-configfile"));
                setFileTypeID(xql.getString("file-information/file-typeid"));
		setURI(xql.getString("file-information/file-url"));
		setName(xql.getString("file-information/file-name"));

                // Queries security-setting[i] for i from 0 to the count minus 1, and
                // addSecuritySetting drops duplicate names.
                int len = xql.getNodeCount("file-information/security-settings/security-setting");
		for (int i=0;i<len;i++) {
			addSecuritySetting(xql.getString("file-information/security-settings/security-setting["+i+"]"));
		}
	
                return true;
	}

	/**
	 * Writes the element that fromXML reads. The security-settings wrapper appears only when at
	 * least one setting exists, and relative URI, status and file type are left out.
	 */
	public String toXML()
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<file-information id=\"" + ID + "\">");
		xml.append("\r\n");
                xml.append("<file-description>"  + Formatter.formatForXML(description) + "</file-description>");
		xml.append("\r\n");
		xml.append("<file-configfile>"  + Formatter.formatForXML(mFileStorage) + "</file-configfile>");
		xml.append("\r\n");
		xml.append("<file-typeid>"  + Formatter.formatForXML(mFileTypeId) + "</file-typeid>");
		xml.append("\r\n");
		xml.append("<file-url>"  + Formatter.formatForXML(URI) + "</file-url>");
		xml.append("\r\n");
		xml.append("<file-name>"  + Formatter.formatForXML(name) + "</file-name>");
		xml.append("\r\n");
                                                                                                                                                                                                                        
		// security settings
		if (securitySettings!=null && securitySettings.size()>0) {
			xml.append("<security-settings>");
			xml.append("\r\n");
			for (int i=0;i<securitySettings.size();i++) {
				xml.append("<security-setting>" + Formatter.formatForXML((String)securitySettings.get(i)) + "</security-setting>");
				xml.append("\r\n");
			}
			xml.append("</security-settings>");
			xml.append("\r\n");
		}
                xml.append("</file-information>");
		xml.append("\r\n");
		return xml.toString();
	}


	/**
	 * Only the ID decides the result, so all instances with ID 0 are equal to one another.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof FileInfo) {
			FileInfo otherFile = (FileInfo)obj;
			if (otherFile.getID()==this.ID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A fresh instance gives the copy its own list, so later changes to either list's settings do
	 * not reach the other; the file type is not copied.
	 */
	public Object clone()
	{
		FileInfo fileInfo = new FileInfo();
		fileInfo.setID(this.getID());
		fileInfo.setFileTypeID(this.getFileTypeID());
		fileInfo.setName(this.getName());
                fileInfo.setDescription(this.getDescription());
                fileInfo.setFileStorage(this.getFileStorage());
		fileInfo.setURI(this.getURI());
		fileInfo.setRelativeUri(this.getRelativeUri());
		fileInfo.setActiveStatus(this.getActiveStatus());
		fileInfo.clearSecuritySettings();
		fileInfo.addSecuritySettings(this.securitySettings);
		return fileInfo;
	}

	public void setEntityType(String entitytype) {
	}

	public String getEntityType() {
		return("fileinfo");
	}

	public String getKey()
	{
		return String.valueOf(getID());
	}

        public void setKey(String pKey)
	{
		setID(Long.parseLong(pKey));
	}
	
	/**
	 * Appends every entry, including names already present, unlike addSecuritySetting.
	 */
	public void addSecuritySettings(List securitySettings) {
		this.securitySettings.addAll(securitySettings);
	}

	public void addSecuritySetting(String securitySetting) {
		if (!this.securitySettings.contains(securitySetting)) {
			this.securitySettings.add(securitySetting);
		}
	}

	/**
	 * Removes the first matching entry; an absent name changes nothing.
	 */
	public void removeSecuritySettings(String securitySetting) {
		if (this.securitySettings.contains(securitySetting)) {
			this.securitySettings.remove(securitySetting);
		}
	}

	public void clearSecuritySettings() {
		this.securitySettings.clear();
	}

	/**
	 * Returns the live list, so changes made by the caller alter this entity; getSecuritySettings
	 * returns a new array.
	 */
	public List _getSecuritySettings() {
		return securitySettings;
	}
	
        public String[] getSecuritySettings() {
		String[] securitySettingsArray = new String[securitySettings.size()];
		securitySettings.toArray(securitySettingsArray);
		return securitySettingsArray;
	}

	public void setSecuritySettings(String[] securitySettingsArray) {
          // copied into a resizable list so settings can still be added, removed or cleared
          this.securitySettings = new ArrayList(Arrays.asList(securitySettingsArray));
	}

	/**
	 * Adds the name of each default role context for files through addSecuritySetting, so names
	 * already present are skipped; a null list adds nothing.
	 */
	public void addDefaultCustomAccessSetting() {
		List lListDefaultAccessSettings = RBACHelper.getInstance().getDefaultSecuritySettings( RBACHelper.ROLECONTEXT_FILE );
		Iterator lIteratorDefaultAccessSettings = null;
		if (lListDefaultAccessSettings!=null) {
			lIteratorDefaultAccessSettings = lListDefaultAccessSettings.iterator();
			while (lIteratorDefaultAccessSettings.hasNext()) {
				addSecuritySetting( ((RoleContext)lIteratorDefaultAccessSettings.next()).getName() );
			}
		}
	}

        public void setUpdatedDate(java.util.Date pDate)
        {

        }

        public java.util.Date getUpdatedDate()
        {
             return( null );
        }

	public boolean getOverWriteFlag()
	{
		return true;
	}

	public void setOverWriteFlag( boolean pFlag)
	{
	}

	public String getDisplayName()
	{
		return name;
	}

	/*****************************************************************************
	 * Build the URI for a file submitted for an asset as follows:
	 * <p>
	 * 	PROTOCOL&lt;uploadRepository&gt;/&lt;assetId&gt;/&lt;fileName&gt;
	 *****************************************************************************/
	public static String buildUrlSubmissionFile( long pAssetID, String pFileName )
	{
		String ret = "";
		String pUploadRepositoryName = com.renrevik.enterprise.settings.SettingsBroker.getInstance().
			getStringSetting("cmee.server.paths.upload-repository");
		ret = PROTOCOL + pUploadRepositoryName + "/" + pAssetID + "/" + pFileName;
		return ret;
	}
	
	/*****************************************************************************
	 * Build a URI to a metadata field entry.
	 * 
	 * @returns  The full URL to the metadata value.
	 *****************************************************************************/
	public static String buildUrlMetadataEntry( long pAssetID, long pEntryID )
	{
		String ret = "";
		ret = METADATA_URL_PREFIX + pAssetID + "/" + pEntryID;
		return ret;
	}
	

}
