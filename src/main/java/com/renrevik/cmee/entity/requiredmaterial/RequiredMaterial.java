/*
 * Holds one required material (ID, asset type ID, name and an XML mapping string) and moves it to
 * and from a <requiredmaterial> XML element. fromXML first resets the object, then reads the four
 * values through an XQLTool using a path prefix. toXML writes the same four values back, so its
 * output can be fed to fromXML(String, boolean). Active status and entity type live only in
 * memory, because neither is written or read as XML. The key is the decimal form of the ID, and
 * setKey parses it back.
 */
package com.renrevik.cmee.entity.requiredmaterial;

import com.quanevik.xml.TextNode;
import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPortable;

import java.util.Date;

public class RequiredMaterial implements IEntity, Cloneable, Comparable,
        IPortable {
    // Instance Variables
    long mID = 0;
    String mName = "";
    long mAssetTypeID = 0;
    String mXMLMapping = "";
    /**
     * Stays "requiredMaterial" unless setEntityType is called, and reset does not change it.
     */
    String mEntityType = "requiredMaterial";
    int mActiveStatus = 0;

    // Constructors
    public RequiredMaterial() {
        reset();
    }

    public RequiredMaterial(long pID) {
        mID = pID;
    }

    /**
     * Sets ID and asset type ID to 0 and name and mapping to empty; active status and entity type
     * keep their values, so they survive a fromXML load.
     */
    public void reset() {
        mID = 0;
        mAssetTypeID = 0;
        mXMLMapping = "";
        mName = "";
    }

    // GET Methods
    public long getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public long getAssetTypeID() {
        return mAssetTypeID;
    }

    public String getXMLMapping() {
        return mXMLMapping;
    }

    public String getEntityType() {
        return mEntityType;
    }

    public String getKey() {
        return String.valueOf(getID());
    }

    public int getActiveStatus() {
        return mActiveStatus;
    }

    // SET Methods

    public void setID(long pID) {
        mID = pID;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public void setXMLMapping(String pXMLMapping) {
        mXMLMapping = pXMLMapping;
    }

    public void setAssetTypeID(long pAssetTypeID) {
        mAssetTypeID = pAssetTypeID;
    }

    public void setActiveStatus(int pActiveStatus) {
        mActiveStatus = pActiveStatus;
    }

    public void setEntityType(String pEntityType) {
        mEntityType = pEntityType;
    }

    /**
     * Inverse of getKey: "42" sets ID 42, while text that is not a whole number makes
     * Long.parseLong throw NumberFormatException.
     */
    public void setKey(String pKey) {
        setID(Long.parseLong(pKey));
    }

    // Load XML
    public boolean fromXML(String xml, boolean fulltree) throws Exception {
        XQLTool xql = new XQLTool();
        xql.setXML(xml);
        return fromXML(xql, fulltree);
    }

    public boolean fromXML(XQLTool xql, boolean fulltree) throws Exception {
        return fromXML(xql, "/requiredmaterial/", fulltree);
    }

    public boolean fromXML(XQLTool xql, String prefix, boolean fulltree)
            throws Exception {
        reset();
        setID(xql.getLong(prefix + "@id"));
        setAssetTypeID(xql.getLong(prefix + "@assettypeid"));
        setName(xql.getString(prefix + "name"));
        setXMLMapping(xql.getString(prefix + "xmlmapping"));
        return true;
    }

    // Generate XML
    public String toXML(DBconnection pConn) {
        // The connection is not used, and the output is the same as toXML(true).
        return toXML(true);
    }

    /**
     * Builds the element with CRLF line ends, and the fulltree flag does not change the output;
     * name and mapping are passed through TextNode.escapeCharacters before being placed in their
     * elements.
     */
    public String toXML(boolean fulltree) {
        StringBuffer xml = new StringBuffer();
        String newline = "\r\n";

        // Start of tag
        xml.append(
                "<requiredmaterial assettypeid = \"" + getAssetTypeID()
                        + "\" id=\"" + getID() + "\">").append(newline);
        // Content
        xml.append("<name>").append(TextNode.escapeCharacters(getName())).append(
                "</name>").append(newline);
        xml.append("<xmlmapping>").append(
                TextNode.escapeCharacters(getXMLMapping())).append(
                "</xmlmapping>").append(newline);

        // Close Tag
        xml.append("</requiredmaterial>").append(newline);
        return xml.toString();
    }

    
    /**
     * Comparison is by name, ignoring case. Any object that is not a RequiredMaterial makes
     * this one compare as smaller (-1).
     */
    public int compareTo(Object o) {
    	if(o instanceof RequiredMaterial) {
    		// For example, names "Steel" and "steel" compare as 0.
    		return getName().compareToIgnoreCase(((RequiredMaterial)o).getName());    		
    	}
    	
    	return -1;    	
    }
    
    
    
	/**
	 * The connection is not used; reads with the default "/requiredmaterial/" prefix and fulltree
	 * true.
	 */
	public boolean fromXML(DBconnection pConn, XQLTool xql) throws Exception {		
		return fromXML(xql, true);
	}

	public void setUpdatedDate(Date pDate) {

		
	}
	
   public Date getUpdatedDate(){
	    return null;   	
    }

public boolean getOverWriteFlag() {
	return true;
}

public void setOverWriteFlag(boolean pFlag) {
	
}

/**
 * Returns the display name, which is the name.
 */
public String getDisplayName(){
    return mName;
}
} // end of RequiredMaterial class
