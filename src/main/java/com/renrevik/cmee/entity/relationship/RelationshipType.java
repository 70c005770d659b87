package com.renrevik.cmee.entity.relationship;

import com.quanevik.xml.TextNode;
import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPortable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * The <code>RelationshipType</code> class defines the way in which two assets
 * are related. Each unique relationship type is defined once and can be used
 * with multiple pairs of assets. Multiple instances of a particular relationship
 * are possible. For example, two <code>Assets</code> may contain a single relationship
 * as a "causes" relationship, but also as a "caused by" relationship.
 *
 * @see com.renrevik.cmee.entity.asset.Asset
 * @see Relationship
 */
public class RelationshipType implements IEntity, Cloneable, IPortable {

  /**
   * Values are stored and written to XML as given; setDirection does not check them against these
   * constants.
   */
  public static final String DIRECTION_PRIMARY = "PRIMARY";
  public static final String DIRECTION_SECONDARY = "SECONDARY";
  public static final String DIRECTION_ORDERED_BIDIRECTIONAL = "ORDERED-BIDIRECTIONAL";
  public static final String DIRECTION_BIDIRECTIONAL = "BIDIRECTIONAL";
  public static final String DIRECTION_UNIDIRECTIONAL = "UNIDIRECTIONAL";

  /**
   * An ID of 0 never counts as equal in equals, not even when an object is compared with itself.
   */
  private long id = 0;
  private String name = "";
  private String displayPrimary = "";
  private String displaySecondary = "";
  private String direction = "";
  private boolean handledByPlugin = false;
  private String entityType = "relationshipType";
  private boolean promptNotifyPrimary = false;
  private boolean promptNotifySecondary = false;
  /**
   * empty() sets both arrays to empty arrays. When they are set from an asset list, a deleted
   * asset leaves a null slot.
   */
  private Long[] primaryIDs = null;
  private Long[] secondaryIDs = null;
  boolean extractable = true;

  //Caches for asset names and versions
  private TreeMap<Long, String> mPrimaryAssetNames = null;
  /**
   * Only fromXML fills these maps from the name and version attributes. toXML looks the assets up
   * again and does not read them.
   */
  private TreeMap<Long, String> mSecondaryAssetNames = null;
  private TreeMap<Long, String> mPrimaryAssetVersions = null;
  private TreeMap<Long, String> mSecondaryAssetVersions = null;

  /**
   * isDeleted treats 10 as deleted; empty() resets this to 0.
   */
  int activeStatus = 0;
  boolean immutable = false;


  /**
   * Constructs the object.
   */
  public RelationshipType() {
    // Sets direction to BIDIRECTIONAL, replacing the "" from the field initializer.
    empty();
  }


  /**
   * Initializes all fields to their default values.
   */
  public void empty() {
    // handledByPlugin and entityType are not reset here and keep their current values.
    id = 0;
    name = "";
    direction = DIRECTION_BIDIRECTIONAL;
    displayPrimary = "";
    displaySecondary = "";
    promptNotifyPrimary = false;
    promptNotifySecondary = false;
    primaryIDs = new Long[0];
    secondaryIDs = new Long[0];
    extractable = true;
    activeStatus = 0;
    immutable = false;

    // New maps are created instead of clearing the old ones, so a clone that shares the old maps
    // keeps its entries.
    mSecondaryAssetVersions = new TreeMap<Long, String>();
    mSecondaryAssetNames = new TreeMap<Long, String>();
    mPrimaryAssetVersions = new TreeMap<Long, String>();
    mPrimaryAssetNames = new TreeMap<Long, String>();
  }

  
  /**
   * Returns the entity type.
   * 
   * @return entity type
   */
  public String getEntityType(){
  	return entityType;
  }
  
  /**
   * Sets the entity type.
   * 
   * @param entityType the entity type
   */
  public void setEntityType(String entityType){
  	this.entityType = entityType;
  } 

  
  /**
   * Returns the value of a primary key.
   * <p>
   * @return  the value of the primary key
   */
  public String getKey() {
  	// The key is the ID as text: ID 42 gives "42", and an unset ID gives "0".
  	return String.valueOf(id);
  }
  
  
  /**
   * Sets the value of a primary key.
   * 
   * <p>
   * @param key the new key
   */
  public void setKey(String key) {
  	// Throws NumberFormatException for null or non-numeric text. The result round-trips with
  	// getKey.
  	id = Long.parseLong(key);
  }

  
  /**
   * Sets the ID.
   *
   * @param id   the ID
   */
  public void setID( long id ) {
    this.id = id;
  }


  /**
   * Returns the ID for this object.
   *
   * @return  the ID for this object
   */
  public long getID() {
    return id;
  }


  /**
   * Sets the relationship name.
   *
   * @param name   the relationship name
   */
  public void setName( String name ) {
    this.name = name;
  }


  /**
   * Returns the relationship name.
   *
   * @return  the relationship name
   */
  public String getName() {
    return name;
  }



  /**
   * Sets the direction for this relationship.
   * The allowed values are:<br>
   * <ul>
   * <li>RelationshipType.DIRECTION_PRIMARY</li>
   * <li>RelationshipType.DIRECTION_SECONDARY</li>
   * <li>RelationshipType.DIRECTION_ORDERED_BIDIRECTIONAL</li>
   * <li>RelationshipType.DIRECTION_BIDIRECTIONAL</li>
   * <li>RelationshipType.DIRECTION_UNIDIRECTIONAL</li>
   * </ul>
   *
   * @param direction   the value of the direction
   */
  public void setDirection( String direction ) {
    this.direction = direction;
  }


  /**
   * Returns the direction for this relationship.
   *
   * @return  the direction for this relationship
   */
  public String getDirection() {
    return direction;
  }


  /**
   * Set/clear the flag that indicates that this relationship type is handled
   * by one or more plugins.
   *
   * @param pHandledByPlugin <code>true</code> if one or more plugins handle this
   *                         relationship type, otherwise <code>false</code>
   */
  public void setHandledByPlugin( boolean pHandledByPlugin ) {
    handledByPlugin = pHandledByPlugin;
  }


  /**
   * Determines whether this relationship type is handled by one or more plugins.
   *
   * @return <code>true</code> if this relationship is handled by one or more
   *         plugins, otherwise <code>false</code>
   */
  public boolean isHandledByPlugin() {
    return handledByPlugin;
  }


  /**
   * Sets the description for the primary side of this relationship.
   *
   * @param displayPrimary   the description of the primary side of the relationship
   */
  public void setDisplayPrimary( String displayPrimary ) {
    this.displayPrimary = displayPrimary;
  }


  /**
   * Returns the description for the primary side of this relationship.
   *
   * @return  the description for the primary side of this relationship
   */
  public String getDisplayPrimary() {
    // setDisplayPrimary accepts null, but null is read back as "", so toXML never writes "null".
    return (displayPrimary == null) ? "" : displayPrimary;
  }


  /**
   * Sets the display name for the secondary side of this relationship.
   *
   * @param displaySecondary   the description of the secondary side of the relationship
   */
  public void setDisplaySecondary( String displaySecondary ) {
    this.displaySecondary = displaySecondary;
  }


  /**
   * Returns the description for the secondary side of this relationship.
   *
   * @return  the description for the secondary side of this relationship
   */
  public String getDisplaySecondary() {
    return (displaySecondary == null) ? "" : displaySecondary;
  }

  //-----------------------------------------------------------------------------
  /**
   * Sets a Map linking primary asset ID's with primary asset names
   * @param pMap the map of primary asset IDs to names
   */
  public void setPrimaryAssetNames(TreeMap<Long, String> pMap) {
  	
  	// The map is kept by reference, not copied; clone relies on this to share maps.
  	mPrimaryAssetNames = pMap;
  }
  
  /**
   * Returns Map with primary asset ID's to primary asset names
   * @return the map of primary asset IDs to names
   */
  public TreeMap<Long, String> getPrimaryAssetNames() {
  	
  	return mPrimaryAssetNames;
  }

  /**
   * Sets a Map linking primary asset ID's with primary asset versions
   * @param pMap the map of primary asset IDs to versions
   */
  public void setPrimaryAssetVersions(TreeMap<Long, String> pMap) {
  	
  	mPrimaryAssetVersions = pMap;
  }
  
  /**
   * Returns Map with primary asset ID's to primary asset versions
   * @return the map of primary asset IDs to versions
   */
  public TreeMap<Long, String> getPrimaryAssetVersions() {
  	
  	return mPrimaryAssetVersions;  	
  }

  /**
   * Sets a Map links secondary asset ID's with secondary asset names
   * @param pMap the map of secondary asset IDs to names
   */
  public void setSecondaryAssetNames(TreeMap<Long, String> pMap) {
  	
  	mSecondaryAssetNames = pMap;
  }
  
  /**
   * Returns the Map linking secondary asset IDs to secondary asset names
   * @return the map of secondary asset IDs to names
   */
  public TreeMap<Long, String> getSecondaryAssetNames() {
  	
  	return mSecondaryAssetNames;
  }
  
  /**
   * Sets a Map linking secondary asset ID's with secondary asset versions
   * @param pMap the map of secondary asset IDs to versions
   */
  public void setSecondaryAssetVersions(TreeMap<Long, String> pMap) {
  	mSecondaryAssetVersions = pMap;
  }
  
  /**
   * Returns the Map linking secondary asset IDs to secondary asset versions
   * @return the map of secondary asset IDs to versions
   */
  public TreeMap<Long, String> getSecondaryAssetVersions() {
  	
  	return mSecondaryAssetVersions;
  }
  
  
  //----------------------------------------------------------------------------
  /**
   * Sets the collection of assets that are on the primary side of this relationship.
   *
   * @param primaryList   the list of assets that are on the primary side of this relationship
   */
  public void _setPrimaryList(List primaryList) {
  	// A deleted asset keeps its position as a null slot instead of being dropped.
  	this.primaryIDs = convertAssetsToIDs(primaryList);
  }
  
  /**
   * Sets the IDs for the assets that are on the primary side of this relationship.
   *
   * @param primaryListArray   the IDs for the assets whose relationship is being specified.
   */
  public void setPrimaryIDs( Long[] primaryListArray ) throws Exception {
    // The array is kept by reference, so later changes made by the caller show through. Nothing
    // here throws despite the declaration.
    this.primaryIDs = primaryListArray;
  }


  /**
   * Returns the collection of assets that are on the <i>from</i> side of this relationship.
   *
   * @param pConn  the database connection used to look up the assets
   * @return returns all assets involved in this side of the relationship.
   */
  public List _getPrimaryList(DBconnection pConn) {
  	// Returns null instead of throwing when the lookup fails as a whole, for example when the ID
  	// array is null. Single missing IDs are only skipped.
  	List primary = null;
  	try {
  		primary = convertIDsToAssets(pConn, primaryIDs);
  	} catch (Exception e) {
  		DebugLog.getInstance().printStackTrace(e);
  	}
    return primary;
  }
  
  
  /**
   * Returns the IDs for the assets whose relationship is being specified.
   *
   * @return  the IDs for the assets whose relationship is being specified
   */
  public Long[] getPrimaryIDs() {
    return this.primaryIDs;
  }

  
/**
 * Helper method to resolve the asset IDs to a list of Asset objects.
 * Deleted assets and IDs that cannot be found are left out.
 * 
 * @param pConn the database connection used to look up the assets
 * @param IDs the asset IDs
 * @return the assets found for the given IDs
 * @throws Exception if the IDs cannot be read
 */
  private List convertIDsToAssets( DBconnection pConn, Long[] IDs) throws Exception {
    // Per-ID failures, including null slots, are logged and skipped. The result can be shorter
    // than IDs, and its positions need not match.
    List assets = new ArrayList();
    for (int i = 0; i < IDs.length; i++) {
    	try{
      Asset myAsset = AssetFactory.getInstance().get(pConn, IDs[i].longValue());

      // Deleted assets are dropped without logging.
      if(!myAsset.isDeleted()) {  
        assets.add(myAsset);
      }
    	} catch(Exception e) {
    		DebugLog.getInstance().log("Asset with ID " + IDs[i] + " not found.");
    	}
    }
    return assets;
  }
  
  
/**
 * Helper method to resolve the collection of assets to an array of asset IDs.
 * 
 * @param assets the assets to convert
 * @return the IDs of the assets
 */
  private Long[] convertAssetsToIDs(List assets) {  	
    Long[] IDs = new Long[assets.size()];
    for (int i = 0; i < assets.size(); i++) {
      Asset myAsset = (Asset) assets.get(i);
      // only position the ID if the asset is not deleted
      if (!myAsset.isDeleted())  
        IDs[i] = new Long(myAsset.getID());
    }
    return IDs;
  }
  

  /**
   * Sets the collection of assets that are on the <i>to</i> side of this relationship.
   *
   * @param secondaryList   the list of assets that are on the <i>to</i> side of this relationship
   */
  public void _setSecondaryList(List secondaryList) {
  	this.secondaryIDs = convertAssetsToIDs(secondaryList);
  }


  /**
   * Sets the IDs for the assets that are on the secondary side of this relationship.
   *
   * @param secondaryListArray   the <i>to</i> side asset IDs to be set
   */
  public void setSecondaryIDs( Long[] secondaryListArray ) throws Exception {
    this.secondaryIDs = secondaryListArray;
  }


  /**
   * Returns the collection of assets that are on the <i>to</i> side of this relationship.
   *
   * @param pConn  the database connection used to look up the assets
   * @return  the list of assets that are on the <i>to</i> side of this relationship
   */
  public List _getSecondaryList(DBconnection pConn) {
  	// Behaves like _getPrimaryList: null when the lookup fails as a whole, and missing IDs are
  	// skipped.
  	List secondary = null;
  	try {
  		secondary = convertIDsToAssets(pConn, secondaryIDs);
  	} catch (Exception e) {
  		DebugLog.getInstance().printStackTrace(e);
  	}
    return secondary;
  }


  /**
   * Returns the IDs for the secondary assets whose relationship is being specified.
   *
   * @return  the IDs for the secondary assets
   */
  public Long[] getSecondaryIDs() {
    return this.secondaryIDs;
  }


  /**
   * Sets the flag that indicates whether a notification should be sent when one of the links
   * in this relationship fires.
   *
   * @param promptNotifyPrimary  <code>true</code> for enabling the notification
   *                             <code>false</code> for disabling the notification
   */
  public void setPromptNotifyPrimary( boolean promptNotifyPrimary ) {
    this.promptNotifyPrimary = promptNotifyPrimary;
  }


  /**
   * Determines whether a notification is sent when one of the links in this relationship fires.
   *
   * @return <code>true</code> if the notification is enabled, otherwise <code>false</code>
   */
  public boolean isPromptNotifyPrimary() {
    return promptNotifyPrimary;
  }


   /**
   * Sets the flag that indicates whether the <i>to</i> or <i>from</i> users
   * should be notified when one of the links in this relationship fires.
   *
   * @param promptNotifySecondary <code>true</code> for enabling the notification
   *                             <code>false</code> for disabling the notification
   */
  public void setPromptNotifySecondary( boolean promptNotifySecondary ) {
    this.promptNotifySecondary = promptNotifySecondary;
  }


  /**
   * Determines whether the <i>to</i> or <i>from</i> is notified when a
   * relationship link fires.
   *
   * @return <code>true</code> if a notification is enabled, otherwise <code>false</code>
   */
  public boolean isPromptNotifySecondary() {
    return promptNotifySecondary;
  }


  /**
   * Sets the 'extractable' flag.
   *
   * @param extractable   the value of the extractable flag
   */
  public void setExtractable( boolean extractable ) {
    this.extractable = extractable;
  }


  /**
   * For more information about the 'extractable' flag see setExtractable(...).
   *
   * @return  the value of the 'extractable' flag
   */
  public boolean isExtractable() {
    return extractable;
  }

  /**
   * Implements the IPortable interface.
   * Sets the value for Updated Date. This method does nothing.
   *
   * @param pDate  ignored
   */

   public void setUpdatedDate(Date pDate) {}

   /**
   * Returns the Relationship Type flag for overwriting duplicates in the database.
   *
   * @return always <code>true</code>
   */
   public boolean getOverWriteFlag() {
     // Fixed at true; setOverWriteFlag cannot change it.
     return true;
   }

   /**
   * Sets the Relationship Type flag for overwriting duplicates in the database.
   * This method does nothing.
   *
   * @param pFlag  ignored
   */
   public void setOverWriteFlag(boolean pFlag) {}

   /**
   * Returns the Update Date for this Relationship Type.
   *
   * @return Returns null.
   */
   public Date getUpdatedDate() {
     // Always null, because setUpdatedDate discards its argument.
     return null;
   }

    /**
   * Returns the Relationship Type name as the display name.
   *
   * @return Returns the Relationship Type name.
   */
  public String getDisplayName() {
    return name;
  }


  /**
   * Sets the Activestatus for this object.
   *
   * @param activeStatus   the value for the Activestatus
   */
  public void setActiveStatus( int activeStatus ) {
    this.activeStatus = activeStatus;
  }


  /**
   * Returns the Activestatus for this object.
   *
   * @return  the Activestatus for this object
   */
  public int getActiveStatus() {
    return this.activeStatus;
  }


  /**
   * Determines whether the object is retired.
   *
   * @return
   * <code>true</code> if the object is retired, otherwise <code>false</code>
   */
  public boolean isDeleted() {
    // status 10 marks a deleted relationship type
    return ( getActiveStatus() == 10 );
  }

  /**
   * Populates this object from the specified XML string.
   *
   * @param pConn  not used
   * @param xml   the XML representation in the form of a <code>String</code>
   * @return   <code>true</code>
   * @exception Exception   if any problem occurred during processing
   */
  public boolean fromXML( DBconnection pConn, String xml )
    throws Exception {
        // pConn is passed on but plays no part in the XQL path.
        XQLTool xql = new XQLTool();
      xql.setXML(xml);
    return fromXML(pConn, xql);
  }


  /**
   * Populates this object from the specified top level <code>XQLTool</code> object.
   *
   * @param pConn  not used
   * @param xql   the top level <code>XQLTool</code> object
   * @return    <code>true</code>
   * @exception Exception   if any problem occurred during processing
   */
  public boolean fromXML( DBconnection pConn, XQLTool xql ) throws Exception {
    // Builds the prefix from the root element, so a root named "causes" gives "/causes/".
    return fromXML(xql, "/"+xql.getNode("/").getNodeName()+"/");
  }


  /**
   * Populates this object from the specified source <code>XQLTool</code> object.
   *
   * @param xql    the source <code>XQLTool</code> object
   * @param prefix  the prefix added to each XQL query string which defines a point
   *                where the current extraction should start
   * @return    <code>true</code>  if everything was performed successfully,
   *            otherwise an exception is thrown
   * @exception Exception  when something is wrong with the data
   */
  public boolean fromXML( XQLTool xql, String prefix ) throws Exception {
    // Replaces the ID arrays and all four maps outright; earlier values are not merged. entityType
    // is left untouched.
    setID(      xql.getLong(prefix+"@id") );
    String fixedPrefix = prefix;
    // Strips the trailing slash so that getNode addresses the element itself: "/causes/" becomes
    // "/causes", while "/" alone is kept.
    if (fixedPrefix.endsWith("/") & (fixedPrefix.length() > 1) )
        fixedPrefix = fixedPrefix.substring(0, fixedPrefix.length()-1);
    // The type name comes from the element tag, matching toXML, which writes name as the tag.
    setName( xql.getNode(fixedPrefix).getNodeName() );
    setDirection( xql.getString(prefix+"@direction") );
    // Flags accept "true" in any letter case; any other value reads as false.
    setHandledByPlugin( xql.getString(prefix+"@handled-by-plugin").equalsIgnoreCase("true") );
    setExtractable( xql.getString(prefix+"@extractable").equalsIgnoreCase("true") );
    setActiveStatus( xql.getInt(prefix+"@activestatus") );
    setImmutable( xql.getString(prefix+"@immutable").equalsIgnoreCase("true") );

    setDisplayPrimary( xql.getString(prefix+"primary/@display") );
    setPromptNotifyPrimary( xql.getString(prefix+"primary/@promptnotify").equalsIgnoreCase("true") );
    // The array is sized from the node count and filled by position, so slot i holds the ID from
    // asset[i].
    primaryIDs = new Long[xql.getNodeCount(prefix+"primary/asset")];
    this.mPrimaryAssetNames = new TreeMap<Long, String>();
    this.mPrimaryAssetVersions = new TreeMap<Long, String>();
    
    for (int i=0; i < xql.getNodeCount(prefix+"primary/asset"); i++) {
    	String assetNodeXQL = prefix+"primary/asset["+i+"]/";
      primaryIDs[i] = new Long(xql.getLong(assetNodeXQL+"@id"));
      // The maps are keyed by ID. If an ID appears twice, the array keeps both entries but the
      // maps keep only the last name and version.
      mPrimaryAssetNames.put(new Long(xql.getLong(assetNodeXQL+"@id")), xql.getString(assetNodeXQL+"@name"));
      mPrimaryAssetVersions.put(new Long(xql.getLong(assetNodeXQL+"@id")), xql.getString(assetNodeXQL+"@version"));
    }

    setDisplaySecondary( xql.getString(prefix+"secondary/@display") );
    setPromptNotifySecondary( xql.getString(prefix+"secondary/@promptnotify").equalsIgnoreCase("true") );
    // The secondary side is read the same way as the primary side.
    secondaryIDs = new Long[xql.getNodeCount(prefix+"secondary/asset")];
    this.mSecondaryAssetNames = new TreeMap<Long, String>();
    this.mSecondaryAssetVersions = new TreeMap<Long, String>();
    for (int i=0; i < xql.getNodeCount( prefix+"secondary/asset"); i++) {
    	String assetNodeXQL = prefix+"secondary/asset["+i+"]/";
      secondaryIDs[i] = new Long(xql.getLong(assetNodeXQL+"@id"));
      mSecondaryAssetNames.put(new Long(xql.getLong(assetNodeXQL+"@id")), xql.getString(assetNodeXQL+"@name"));
      mSecondaryAssetVersions.put(new Long(xql.getLong(assetNodeXQL+"@id")), xql.getString(assetNodeXQL+"@version"));
    }
    return true;
  }


  /**
   * Prints this relationship into an XML format.
   *
   * @param pConn  the database connection used to look up the assets
   * @return   the XML representation in the form of a <code>String</code>
   */
  public String toXML(DBconnection pConn) {
    // The root tag is name, written unescaped, so name must be a valid XML element name. Attribute
    // text values are escaped.
    StringBuffer ret = new StringBuffer();
    String newline = "\r\n";
    ret.append("<").append(name).append(" id=\"").append(getID()).append("\"");
    ret.append(" direction=\"").append(TextNode.escapeCharacters(getDirection())).append("\"");
    ret.append(" handled-by-plugin=\"").append(isHandledByPlugin()?"true":"false").append("\"");
    ret.append(" extractable=\"").append(isExtractable()?"true":"false").append("\"");
    ret.append(" activestatus=\"").append(getActiveStatus()).append("\"");
    ret.append(" immutable=\"").append(isImmutable()?"true":"false").append("\"");
    ret.append(">").append(newline);

    ret.append("  <primary");
    ret.append(" display=\"").append(TextNode.escapeCharacters(getDisplayPrimary())).append("\"");
    ret.append(" promptnotify=\"").append(isPromptNotifyPrimary()?"true":"false").append("\"");
    ret.append(">").append(newline);
    // For UNIDIRECTIONAL the primary element is written with no assets, so reading the XML back
    // gives no primary IDs.
    if (!getDirection().equals(RelationshipType.DIRECTION_UNIDIRECTIONAL)) {
      // Assets come from a fresh lookup, so deleted or missing ones are omitted, and current names
      // and versions are written instead of the cached maps.
      for (Iterator iter = this._getPrimaryList(pConn).iterator(); iter.hasNext(); ) {
        Asset asset = (Asset)(iter.next());
        // The asset activestatus attribute is written, but fromXML does not read it.
        ret.append("    <asset id=\"").append(asset.getID()).append("\" name=\"").append(TextNode.escapeCharacters(asset.getName()))
        .append("\" version=\"").append(TextNode.escapeCharacters(asset.getVersion())).append("\" activestatus=\"").append(asset.getActiveStatus())
        .append("\"/>");
      }
    }
    ret.append("  </primary>").append(newline);

    ret.append("  <secondary");
    ret.append(" display=\"").append(TextNode.escapeCharacters(getDisplaySecondary())).append("\"");
    ret.append(" promptnotify=\"").append(isPromptNotifySecondary()?"true":"false").append("\"");
    ret.append(">").append(newline);
    for (Iterator iter = this._getSecondaryList(pConn).iterator(); iter.hasNext(); ) {
      Asset asset = (Asset)(iter.next());
      ret.append("    <asset id=\"").append(asset.getID()).append("\" name=\"").append(TextNode.escapeCharacters(asset.getName()))
      .append("\" version=\"").append(TextNode.escapeCharacters(asset.getVersion())).append("\" activestatus=\"").append(asset.getActiveStatus())
      .append("\"/>");
    }
    ret.append("  </secondary>").append(newline);
    ret.append("</").append(name).append(">").append(newline);
    return ret.toString();
  }


  /**
   * Determines whether two relationships equal.
   * They are considered equal if their IDs are equal and not <code>0</code>.
   *
   * @param obj   the relationship compared to this relationship
   * @return
   * <code>true</code> if the given relationship equals this relationship,
   * otherwise <code>false</code>.
   */
  public boolean equals( Object obj ) {
    if (!(obj instanceof RelationshipType))
        return false;
    RelationshipType other = (RelationshipType)obj;
    // ID is the only field compared.
    if ((other.getID() == 0) || (other.getID() != this.getID()))
        return false;
    return true;
  }


  /**
   * Returns a hash code derived from the ID, consistent with equals.
   *
   * @return  the hash code for this object
   */
  public int hashCode() {
    return (int)(id ^ (id >>> 32));
  }


  /**
   * Duplicates the object instance.
   *
   * @return   the duplicate of the object
   */
  public Object clone() {
    // Starting from a new object means the empty() defaults apply. entityType is not copied and
    // stays "relationshipType".
    RelationshipType relationshipClone = new RelationshipType();
    relationshipClone.setID(this.id);
    relationshipClone.setName(this.name);
    relationshipClone.setDisplayPrimary(this.displayPrimary);
    relationshipClone.setDisplaySecondary(this.displaySecondary);
    relationshipClone.setDirection(this.direction);
    relationshipClone.setHandledByPlugin(this.handledByPlugin);
    relationshipClone.setPromptNotifyPrimary(this.promptNotifyPrimary);
    relationshipClone.setPromptNotifySecondary(this.promptNotifySecondary);
    relationshipClone.setImmutable(this.immutable);

    // The name and version maps are shared, not copied, so a change made through either object
    // shows in both.
    relationshipClone.setPrimaryAssetNames(this.mPrimaryAssetNames);
    relationshipClone.setPrimaryAssetVersions(this.mPrimaryAssetVersions);
    relationshipClone.setSecondaryAssetNames(this.mSecondaryAssetNames);
    relationshipClone.setSecondaryAssetVersions(this.mSecondaryAssetVersions);
    
    // The ID arrays are copied element by element, so the clone's arrays are independent of this
    // object's.
    Long[] primary = this.getPrimaryIDs();
    Long[] primaryClone = new Long[primary.length];
    for (int i = 0; i < primary.length; i++) {
      primaryClone[i] = primary[i];
    }
    try {
      relationshipClone.setPrimaryIDs(primaryClone);
    } catch (Exception e) {
    	DebugLog.getInstance().printStackTrace(e);
    }

    Long[] secondary = this.getSecondaryIDs();
    Long[] secondaryClone = new Long[secondary.length];
    for (int i = 0; i < secondary.length; i++) {
      secondaryClone[i] = secondary[i];
    }
    try {
    relationshipClone.setSecondaryIDs(secondaryClone);
    } catch (Exception e) {
    	DebugLog.getInstance().printStackTrace(e);
    }
    
    relationshipClone.setExtractable(this.extractable);
    relationshipClone.setActiveStatus(this.activeStatus);
    return relationshipClone;
  }


  /**
   * Round-trips through the immutable XML attribute; empty() resets it to false.
   */
  public boolean isImmutable() {
	return immutable;
  }

  public void setImmutable(boolean immutable) {
  	this.immutable = immutable;
  }
}
