/*
 * Represents one extraction, which ties an asset to a project and a user with a lifecycle status,
 * dates, rejection details and a growing log of events. Most members are plain accessors. Helper
 * methods resolve the user, the asset, the type icon and the rejection reason through factory
 * singletons, on either a caller's connection or one they open and clean up themselves. It
 * converts to and from a flat XML element whose name defaults to "extraction". It satisfies
 * IEntity with the id as key and fixed or no-op answers for the other members.
 */
package com.renrevik.cmee.entity.extraction;

import com.quanevik.xml.TextNode;
import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.util.StringUtils;
import com.renrevik.util.formatter.Formatter;

import java.sql.SQLException;
import java.util.Date;

public class Extraction implements IEntity
{
	
	/**
	 * These are the values getSurveyStatus compares against to choose its label.
	 */
	public static final String STATUS_IN_PROCESS = "IN PROCESS";
	public static final String STATUS_ACCEPT = "ACCEPT";
	public static final String STATUS_REJECTED = "REJECTED";
	public static final String STATUS_DEPLOYED = "DEPLOYED";
	
	long id = 0;
	long projectID = 0;
	long assetID = 0;
	long userID = 0;
	/**
	 * Only the value 1 counts as inactive in _isInactive.
	 */
	int mIsInactive  = 0;
	Asset mAsset = null;
	String mAssetTypeIcon = null;

	String assetName = null;
	String assetVersion = null;
	String projectName = null;
	String status = null;
	Date extractionDate = null;
	Date acceptedDate = null;
	Date deploymentDate = null;
	Date rejectionDate = null;
	long rejectionReason = 0;
	String comments = null;
	String certifiedSource = "";
	
    int mAssetActiveStatus = 0;
    int mAssetRegistrationStatus = 0;

    ExtractionLogEvent[] mExtractionLogEvents = null;
	/**
	 * Start as empty arrays rather than null, so callers can iterate them without checks. reset
	 * does not touch them.
	 */
	String[] mPermittedUserIDs = new String[0];
	CMEESecUser[] mPermittedUsers = new CMEESecUser[0];

	/**
	 * Empty constructor
	 */
	public Extraction()
	{
		super();
		// Running reset after the field initializers leaves certifiedSource null instead of "".
		reset();
			
	}
	
    /**
     * Creates a instance and initializes the instance variables
     * @param id
     * @param pIsInactive
     * @param assetID
     * @param assetName
     * @param assetVersion
     * @param projectID
     * @param projectName
     * @param userID
     * @param status
     * @param extractionDate
     * @param acceptedDate
     * @param deploymentDate
     * @param rejectionDate
     * @param rejectionReason
     * @param comments
     * @param certifiedSource
     */
	public Extraction (long id, int pIsInactive, long assetID, String assetName,
								String assetVersion, long projectID,
								String projectName, long userID, String status,
								Date extractionDate, Date acceptedDate, Date deploymentDate,
								Date rejectionDate, long rejectionReason, String comments, String certifiedSource)
	{
		// This constructor does not call reset, so the log events and icon keep their initializer
		// value of null.
		super();
		
		this.id = id;
		this.assetID = assetID;
		this.assetName = assetName;
		this.assetVersion = assetVersion;
		this.projectID = projectID;
		this.projectName = projectName;
		this.userID = userID;
		this.status = status;
		this.extractionDate = extractionDate;
		this.acceptedDate = acceptedDate;
		this.deploymentDate = deploymentDate;
		this.rejectionDate = rejectionDate;
		this.rejectionReason = rejectionReason;
		this.comments = comments;
		this.certifiedSource = certifiedSource;
		mIsInactive = pIsInactive;
	}

    /**
     * resets all the instance variables
     *
     */
	public void reset()
	{
		// reset leaves the inactive flag, cached asset, asset status ints and permitted users
		// unchanged, so those survive a fromXML reload.
		id = 0;
		assetID = 0;
		assetName = null;
		assetVersion = null;
		projectID = 0;
		projectName = null;
		userID = 0;
		status = null;
		extractionDate = null;
		acceptedDate = null;
		deploymentDate = null;
		rejectionDate = null;
		rejectionReason = 0;
		comments = null;
		certifiedSource = null;
		mExtractionLogEvents = null;
		mAssetTypeIcon = null;
	}
		
	public boolean _isInactive()
	{
		if (mIsInactive == 1)
			return true;
		return false;
	}
		
	public void _setInactive(boolean pIsInactive)
	{
		if (pIsInactive)
			mIsInactive = 1;
		else
			mIsInactive = 0;
	}

	public int getAssetActiveStatus() {
		return (mAssetActiveStatus);
	}
	public void setAssetActiveStatus(int pStatus) {
		mAssetActiveStatus = pStatus;
	}
	
	public String getAssetTypeIcon() {
		return mAssetTypeIcon;
	}
	
	public void setAssetTypeIcon(String pIcon) {
		mAssetTypeIcon = pIcon;
	}
		
	public int getAssetRegistrationStatus() {
		return (mAssetRegistrationStatus);
	}
	
	public void setAssetRegistrationStatus(int pStatus) {
		mAssetRegistrationStatus = pStatus;
	}
		
	public long getID()
	{
		return id;
	}

	public long getProjectID()
	{
		return projectID;
	}
	
	public String[] getPermittedUserIDs() {
		return (mPermittedUserIDs);
	}
	
	public void setPermittedUserIDs(String[] pUserIDs) {
		mPermittedUserIDs = pUserIDs;
	}
	
	public CMEESecUser[] getPermittedUsers() {
		return (mPermittedUsers);
	}
	
	public void setPermittedUsers(CMEESecUser[] pUsers) {
		mPermittedUsers = pUsers;
	}

	public long getAssetID()
	{
		return assetID;
	}

	public String getAssetName()
	{
		return assetName;
	}
	
    public String getAssetShortName()
    {
		String lShortName = null;
		
    	// The whole name is kept when there is no namespace, when it starts with "{{", or when it
    	// is nothing but the braced namespace. Otherwise the braced prefix is cut off. For
    	// example, if getNamespace gives "ns" for "{ns}Widget", the substring starts at index 4
    	// and yields "Widget".
    	if (StringUtils.getNamespace(assetName).length() == 0 ||
		   assetName.startsWith ("{{") ||
		   (("{" + StringUtils.getNamespace(assetName) +"}").equals(assetName.trim())))
    		 lShortName = assetName;
    	else
    		 lShortName = assetName.substring(("{" + StringUtils.getNamespace(assetName) +"}").length()); //returns everything after the name space

    	return (lShortName);
    }

	public String getAssetVersion()
	{
		return assetVersion;
	}

	public String getProjectName()
	{
		return projectName;
	}

    public String getSurveyStatus () {
        // An in-process extraction reads as evaluating until it has an accepted date, then as
        // tentatively accepted. Any status other than IN PROCESS or REJECTED, including ACCEPT,
        // falls through to "Deployed".
        if (this.getStatus().equals(STATUS_IN_PROCESS) && this.getAcceptedDate() == null){
            return "Still Evaluating";
        } else if (this.getStatus().equals(STATUS_IN_PROCESS) && this.getAcceptedDate() != null){
            return "Tentatively Accepted for use";
        }else if (this.getStatus().equals(STATUS_REJECTED)){
            return "Reject this Asset";
        }else {
            return "Deployed";
        }
    }
    
    public String getDisplayName()
    {
    	// Name "Lib" with version "2.1" gives "Lib (2.1)". A null or empty version gives just
    	// "Lib".
    	String version = assetVersion != null ? assetVersion : "";
    	return assetName + (version.equals("") ? "" : " (" + version + ")");
    }

	public long getUserID()
	{
		return userID;
	}
	
	public CMEESecUser _getUserInfo(DBconnection pConn)
	{
		// The user is loaded on every call; nothing is cached on the instance.
		return CMEESecUserFactory.getInstance().load(pConn, userID);
	}

	public String getStatus()
	{
		return status;
	}

	/**
	 * Opens and always cleans up its own connection. A SQLException is printed and yields null,
	 * while any other exception propagates to the caller after cleanup.
	 */
	public String getIcon() throws Exception
	{
		String ret = null;
		DBconnection lConn = null;
		
		try {
			lConn = new DBconnection();
			ret = getIcon(lConn);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			if (lConn != null)
				lConn.cleanup();
		}

		return (ret);
	}

	public String getIcon(DBconnection pConn) throws Exception
	{
		// The asset is fetched fresh by assetID, and its type icon is resolved on the same
		// connection.
		return AssetFactory.getInstance().get(pConn, this.assetID).getTypeIcon(pConn);
	}

	public Date getExtractionDate()
	{
		return extractionDate;
	}
	
	public Date getAcceptedDate()
	{
		return acceptedDate;
	}
	
	public Date getDeploymentDate()
	{
		return deploymentDate;
	}

	public Date getRejectionDate()
	{
		return rejectionDate;
	}
	
	public long getRejectionReason()
	{
		return rejectionReason;
	}
	
	public String getRejectionReasonName(DBconnection pConn)
	{
		// An empty string is returned when no categorization matches the stored reason id.
		Categorization lCat = CategorizationFactory.getInstance().getCategorization(pConn, this.getRejectionReason ());
		if (lCat != null)
			return (lCat.getName());
		
		return ("");
	}

	public String getComments()
	{
		return comments;
	}

	public String getCertifiedSource()
	{
		return certifiedSource;
	}

	public ExtractionLogEvent[] getExtractionLogEvents ()
	{
		return (mExtractionLogEvents);
	}

	public String getExtractionDateString()
	{
		return Formatter.formatDate(getExtractionDate ());
	}

	public String getUserName()
	{
		DBconnection lConn = null;
		
		try {
			lConn = new DBconnection();
			// The finally block still cleans up the connection after this return. A SQLException
			// falls through to return null.
			return _getUserInfo(lConn).getDisplayName();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			if (lConn != null)
				lConn.cleanup();
		}
			
		return (null);
	}

	public String getUserName(DBconnection pConn)
	{
		return _getUserInfo(pConn).getDisplayName();
	}

	public void setID(long id)
	{
		this.id = id;
	}

	public void setProjectID(long id)
	{
		this.projectID = id;
	}
	
	public void setAssetID (long id)
	{
		assetID = id;
	}

	public void setAssetName(String name)
	{
		assetName = name;
	}

	public void setAssetVersion(String version)
	{
		assetVersion = version;
	}

	public void setProjectName(String name)
	{
		projectName = name;
	}
	
	public void setUserID(long id)
	{
		this.userID = id;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setExtractionDate(Date extractionDate)
	{
		this.extractionDate = extractionDate;
	}

	public void setAcceptedDate(Date acceptedDate)
	{
		this.acceptedDate = acceptedDate;
	}

	public void setDeploymentDate(Date pDeploymentDate)
	{
		this.deploymentDate = pDeploymentDate;
	}

	public void setRejectionDate(Date rejectionDate)
	{
		this.rejectionDate = rejectionDate;
	}

	public void setRejectionReason(long rejectionReason)
	{
		this.rejectionReason = rejectionReason;
	}

	public void setComments(String comments)
	{
		this.comments = comments;
	}

	public void setCertifiedSource(String source)
	{
		this.certifiedSource = source;
	}

	public void setExtractionLogEvents (ExtractionLogEvent[] pExtractionLogEvents)
	{
		mExtractionLogEvents = pExtractionLogEvents;
	}

	/**
	 * Wraps the text in a new event and appends it through the same array-growing path.
	 */
	public void addExtractionEvent (String pExtractionEvent)
	{
		ExtractionLogEvent lExtractionLogEvent = new ExtractionLogEvent ();
		lExtractionLogEvent.setEvent (pExtractionEvent);
		
		addExtractionLogEvent (lExtractionLogEvent);	
	}

	/**
	 * Grows the array by one on every call by copying. For example, with 2 existing events a
	 * 3-slot array is built, slots 0 and 1 are copied, and the new event goes into slot 2. A null
	 * array becomes a single-slot array.
	 */
	public void addExtractionLogEvent (ExtractionLogEvent pExtractionLogEvent)
	{
		int lNewArraySize = 0;
		
		if (mExtractionLogEvents != null)
			lNewArraySize = mExtractionLogEvents.length;
			
		lNewArraySize++;
		ExtractionLogEvent[] lExtractionLogEvents = new ExtractionLogEvent[lNewArraySize];

		for (int i = 0; mExtractionLogEvents != null && i < mExtractionLogEvents.length; i++)
			lExtractionLogEvents[i] = mExtractionLogEvents[i];
		
		// Pre-decrementing turns the new size back into the index of the last slot.
		lExtractionLogEvents[--lNewArraySize] = pExtractionLogEvent;
		
		mExtractionLogEvents = lExtractionLogEvents;		
	}

	public String toString()
	{
		return getDisplayName();
	}
	
	
	// ***********
	// XML Methods
	// ***********
	
	public boolean fromXML (String xml) throws Exception
	{
		return (fromXML (xml, null));
	}

	public boolean fromXML (String xml, String baseName) throws Exception
	{
		XQLTool xql = new XQLTool();
		
		xql.setXML(xml);
		
		return (fromXML (xql, baseName));
	}

	public boolean fromXML(XQLTool xql) throws Exception
	{	
		return (fromXML (xql, null));
	}

	/**
	 * Always returns true. reset runs first, so any field not read here ends up at its reset
	 * value; certifiedSource, for instance, is neither read here nor written by toXML. The id is
	 * read with the full baseName path before setBaseNode, and the child reads that follow are
	 * then relative to that node.
	 */
	public boolean fromXML(XQLTool xql, String baseName) throws Exception
	{
		reset();
	
		if (baseName == null || baseName.equals (""))
			baseName = "extraction";
			
		setID(xql.getLong(baseName + "/@id"));
		xql.setBaseNode(baseName);

		setAssetID(xql.getLong("assetID"));
		setAssetName(xql.getString("assetName"));
		setAssetVersion(xql.getString("assetVersion"));
		setProjectID(xql.getLong("projectID"));
		setProjectName(xql.getString("projectName"));
		setUserID(xql.getLong("userID"));
		setStatus(xql.getString("status"));
		setExtractionDate(xql.getDate("extractionDate"));
		setAcceptedDate(xql.getDate("acceptedDate"));
		setDeploymentDate(xql.getDate("deploymentDate"));
		setRejectionDate(xql.getDate("rejectionDate"));
		setRejectionReason(xql.getLong("rejectionReason"));
		setComments(xql.getString("comments"));
	
		
		return true;
	}
	
	public String toXML ()
	{
		return (toXML (null));
	}

	/**
	 * Text fields are escaped, while ids, status and dates are appended as they are. StringBuffer
	 * writes a null date using Date.toString form or as "null".
	 */
	public String toXML (String baseName)
	{
		StringBuffer xml = new StringBuffer ();
		// Each element line ends with CRLF.
		String newline = "\r\n";
	
		if (baseName == null || baseName.equals (""))
			baseName = "extraction";
		
		xml.append ("<").append(baseName).append(" id=\"").append(getID ()).append("\">").append (newline);
		xml.append ("  <assetID>").append (getAssetID ()).append ("</assetID>").append (newline);
		xml.append ("  <assetName>").append (TextNode.escapeCharacters(getAssetName ())).append ("</assetName>").append (newline);
		xml.append ("  <assetVersion>").append (TextNode.escapeCharacters(getAssetVersion ())).append ("</assetVersion>").append (newline);
		xml.append ("  <projectID>").append (getProjectID ()).append ("</projectID>").append (newline);
		xml.append ("  <projectName>").append (TextNode.escapeCharacters(getProjectName ())).append ("</projectName>").append (newline);
		xml.append ("  <userID>").append (getUserID ()).append ("</userID>").append (newline);
		xml.append ("  <status>").append (getStatus ()).append ("</status>").append (newline);
		xml.append ("  <extractionDate>").append (getExtractionDate ()).append ("</extractionDate>").append (newline);
		xml.append ("  <acceptedDate>").append (getAcceptedDate ()).append ("</acceptedDate>").append (newline);
		xml.append ("  <deploymentDate>").append (getDeploymentDate ()).append ("</deploymentDate>").append (newline);
		xml.append ("  <rejectionDate>").append (getRejectionDate ()).append ("</rejectionDate>").append (newline);
		xml.append ("  <rejectionReason>").append (getRejectionReason ()).append ("</rejectionReason>").append (newline);
		xml.append ("  <comments>").append (TextNode.escapeCharacters(getComments ())).append ("</comments>").append (newline);

		xml.append ("</").append (baseName).append(">").append (newline);
			
		return (xml.toString ());
	}

	
	// *****************
	// IEntity Interface
	// *****************
	
	public void setEntityType(String entitytype) {
		return;
	}
	
	/**
	 * A non-numeric key makes Long.parseLong throw NumberFormatException.
	 */
	public void setKey(String pKey) {
		setID(Long.parseLong(pKey)); 
	}

	public String getKey() { return (String.valueOf(getID())); }
	
	public String getEntityType() { return ("extraction"); }
	
	/**
	 * Active status and updated date are fixed answers here, and their setters have no effect.
	 */
	public int getActiveStatus() {
		return (0);
	}
	
	public void setActiveStatus(int activeStatus) {
		return;
	}
	
	public void setUpdatedDate(Date pDate) {
		return;
	}

	public Date getUpdatedDate() {
		return (null);
	}
	
	/**
	 * Always reports true; the setter below does nothing.
	 */
	public boolean getOverWriteFlag() {
	    return (true);
	}
	
	public void setOverWriteFlag(boolean pFlag) {
	    return;
	}

	/**
	 * Fetches the asset on every call and caches it in mAsset. On any exception the cache is
	 * cleared and null is returned.
	 */
	public Asset _getAsset(DBconnection pConn)
	{
		try {
			mAsset = AssetFactory.getInstance().get(pConn, this.getAssetID ());
		} catch (Exception e) {
			e.printStackTrace();
			mAsset = null;
		}
		
		return (mAsset);
	}
		
}
