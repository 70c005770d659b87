package com.renrevik.geneva.entity;

import com.quanevik.xml.XQLTool;

/**
 * Universal identifier of an entity within an id space.
 */
public class EntityUUID {
	/**
	 * The namespace used for entity UUIDs
	 */
	public static String ALER_NAMESPACE = "";

	protected String mIdSpace = "";
	protected String mUUID = "";
	/**
	 * 0 until set explicitly; neither constructor nor fromXML sets the type id or entity id.
	 */
	protected long mEntityTypeID = 0;
	protected long mEntityID = 0;

	public EntityUUID() {
	}

	public EntityUUID(String pIdSpace, String pUUID) {
		setIdSpace(pIdSpace);
		setUUID(pUUID);
	}

	/**
	 * Answer the id space of the entity id
	 * @return the id space
	 */
	public String getIdSpace() {
		return mIdSpace;
	}

	/**
	 * Set the id space
	 * @param pIdSpace the id space
	 */
	public void setIdSpace(String pIdSpace) {
		mIdSpace = pIdSpace;
	}

	/**
	 * Set the uuid value
	 * @param pUUID the uuid 
	 */
	public void setUUID(String pUUID) {
		mUUID = pUUID;
	}

	/**
	 * Answer the UUID value
	 * @return the UUID value
	 */
	public String getUUID() {
		return mUUID;
	}

	public long getEntityTypeID() {
		return mEntityTypeID;
	}

	public void setEntityTypeID(long pEntityTypeID) {
		mEntityTypeID = pEntityTypeID;
	}

	public long getEntityID() {
		return mEntityID;
	}

	public void setEntityID(long pEntityID) {
		mEntityID = pEntityID;
	}

    /**
     * Populate the object from the XQLTool
     * @param xql the <code>XQLTool</code>
     * @return true, if populated correctly
     * @exception Exception thrown on any error
     */
	public boolean fromXML(XQLTool xql) throws Exception {
		return fromXML(xql, "/uuid");
	}
	
	/**
	 * Populate the object from the XQLTool
	 * @param pXQL the <code>XQLTool</code>
	 * @param pRoot the root node of the uuid
	 * @return true, if populated correctly
	 * @exception Exception thrown on any error
	 */
	public boolean fromXML(XQLTool pXQL, String pRoot) throws Exception {
		// The id space comes from the idspace attribute of the root node, and the UUID from the
		// node's text.
		setIdSpace(pXQL.getString(pRoot + "/@idspace"));
		setUUID(pXQL.getString(pRoot));

		// Always true; failures surface as exceptions from XQLTool.
		return true;
	}

	/**
	 * Generate the xml for the uuid
	 * @return the XML
	 */
	public String toXML() {
		StringBuffer lRet = new StringBuffer();
		// For example, id space "s" and UUID "u" produce <uuid idspace="s">u</uuid> followed by a
		// newline.
		lRet.append("<uuid idspace=\"").append(mIdSpace).append("\">").append(mUUID).append("</uuid>\n");
		return lRet.toString();
	}

	public String toString() {
		// A null or empty id space gives the bare UUID; otherwise "s" and "u" give "s:uuid:u".
		if ((mIdSpace == null) || (mIdSpace.equals(""))) {
			return mUUID;
		} else {
			return (mIdSpace + ":uuid:" + mUUID);
		}
	}
}
