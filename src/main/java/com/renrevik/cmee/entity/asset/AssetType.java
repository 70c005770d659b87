package com.renrevik.cmee.entity.asset;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.factory.ArcheTypeFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPortable;
import com.renrevik.geneva.entity.IUUIDEntity;
import com.renrevik.util.formatter.Formatter;
import com.oracle.entity.entityartifact.EntityArtifactRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This object represents an asset type. An asset type consists of an ID,
 * name, icon, editor xml, and viewer xml.
 */
public class AssetType implements IEntity, IAssetType, IUUIDEntity, Comparable, Cloneable, IPortable
{
    static String DEFAULT_ICON = "default.gif";
    public static final String ENTITYTYPE = "assetType";
	
	long ID;
	/**
	 * Starts as an empty array, so hasArcheType and toXML can loop without a null check.
	 */
	long[] archeTypeIDs = new long[0];
	String name, icon, editorxml, viewerxml;
	boolean uddiSupport;
	protected int activeStatus;
	/** Last updated date */
	Date mUpdatedDate;
    private String mSchema;
	TreeMap mElementMap = new TreeMap();
    /**
     * Kept non-null by setUUIDs; addUUID allows at most one UUID per namespace and keeps them
     * sorted by namespace.
     */
    private EntityUUID[] mUUIDs = new EntityUUID[0];
    List<EntityArtifactRule> mRules = new ArrayList<EntityArtifactRule>();
    
    /**
     * {@inheritDoc}
     * @see com.renrevik.geneva.entity.IUUIDEntity#addUUID(com.renrevik.geneva.entity.EntityUUID)
     */
    public void addUUID(EntityUUID pUUID) throws Exception
    {
        // Existing UUIDs are keyed by namespace; the TreeMap keeps keys sorted, which fixes the
        // order of the rebuilt array.
        Map lUUIDMap = new TreeMap();

        if(mUUIDs != null)
        {
            for(int i = 0; i < mUUIDs.length; i++)
            {
                lUUIDMap.put(mUUIDs[i].getIdSpace(), mUUIDs[i]);
            }
        }
        
        //Do not allow an asset type to be assigned a duplicate uuid per namespace.
        if(lUUIDMap.containsKey(pUUID.getIdSpace()))
        {
            EntityUUID lOldUUID = (EntityUUID)lUUIDMap.get(pUUID.getIdSpace());
            
            // Re-adding the same UUID in a namespace does nothing; a different UUID there throws
            // and leaves the list unchanged.
            if(!lOldUUID.getUUID().equals(pUUID.getUUID()))
            {
                throw new Exception("Entity already has a UUID where " +
                        "namespace is " + pUUID.getIdSpace());
            }
        }
        else
        {
            // Zero means unset: entity type and ID are filled from this object, so setID must run
            // before UUIDs are added.
            if(pUUID.getEntityTypeID() == 0)
            {
                pUUID.setEntityTypeID(EntityTypeDefFactory.getInstance().getEntityTypeDefID(getEntityType()));
            }
            
            if(pUUID.getEntityID() == 0)
            {
                pUUID.setEntityID(getID());
            }

            lUUIDMap.put(pUUID.getIdSpace(), pUUID);
            
            // Rebuilds the whole array in the map's key order, so the new UUID lands in sorted
            // position, not at the end.
            int i = 0;
            Iterator lNamespaces = lUUIDMap.keySet().iterator();
            EntityUUID[] lEntityUUIDs = new EntityUUID[lUUIDMap.size()];
            
            while(lNamespaces.hasNext())
            {
                lEntityUUIDs[i] = (EntityUUID)lUUIDMap.get(lNamespaces.next());
                i++;
            }
            
            setUUIDs(lEntityUUIDs);
        }
    }
    
    /**
     * {@inheritDoc} 
     * @see com.renrevik.geneva.entity.IUUIDEntity#getUUIDs()
     */
    public EntityUUID[] getUUIDs()
    {
        return mUUIDs;
    }
    
    /**
     * {@inheritDoc}
     * @see com.renrevik.geneva.entity.IUUIDEntity#setUUIDs
     *      (com.renrevik.geneva.entity.EntityUUID[])
     */
    public void setUUIDs(EntityUUID[] pUUIDs)
    {
        // Null becomes an empty array so callers can always take its length.
        if(pUUIDs == null)
        {
            mUUIDs = new EntityUUID[0];
        }
        else
        {
            mUUIDs = pUUIDs;
        }
    }

    /*
	 * Constructor.
	 */
	public AssetType()
	{
	}

	/*
	 * Constructor.
	 */
	public AssetType(long ID, String name)  
	{
		// New types get the default icon, ACTIVE status (0) and no UDDI support unless given.
		this(ID, name, DEFAULT_ICON);
	}

	/*
	 * Constructor.
	 */
	public AssetType(long ID, String name, String icon)
	{
		// The shown ActiveStatus ids fit in an int, so this cast keeps the value.
		this(ID, name, icon, (int)ActiveStatus.ACTIVE.getID(), false);
	}

    /**
	 * Constructor.
	 */
	public AssetType(long ID, String name, String icon, int activeStatus)
	{
		this(ID, name, icon, activeStatus, false);
	}

	/**
	 * Constructor.
	 */
	public AssetType(long ID, String name, String icon, int activeStatus, boolean uddiSupport)
	{
		this.setID(ID);
		this.setName(name);
		this.icon = icon;
		this.activeStatus = activeStatus;
		this.uddiSupport = uddiSupport;
	}

	/**
	 * Set the ID attribute of the AssetType object.
	 * @param ID long the asset type ID
	 */
	public void setID(long ID) {
		this.ID = ID;
	}

	/**
	 * Get the ID attribute of the AssetType object.
	 * @return long the asset type ID
	 */
	public long getID() {
		return ID;
	}

	/**
	 * Set the name attribute of the AssetType object.
	 * @param name String the asset type name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the name attribute of the AssetType object.
	 * @return String asset type name
	 */
	public String getName() { return this.name; }

    /**
	 * Reset this asset type.
	 */
	public void reset() {
		// Clears only ID and name; icon, status, XML, UUIDs and archetypes keep their values.
		this.ID = 0;
		this.name = null;
	}

	/**
	 * Get the icon of this asset type.
	 * @return String the icon
	 */
	public String getIcon() {
		return this.icon;
	}

	/**
	 * Is UDDI enabled for this asset type.
	 * @return boolean true if it is UDDI enabled, false otherwise
	 */
	public boolean isUDDISupport() {
		return uddiSupport;
	}

	/**
	 * Get the XML containing editor frames definitions.
	 * @return String the editor XML
	 */
	public String getEditorXML() {
		return this.editorxml;
	}

	/**
	 * Get the XML containing viewer frames definitions.
	 * @return String the viewer XML
	 */
	public String getViewerXML() {
		return viewerxml;
	}

	/**
	 * Get primary key of this asset type
	 * @return String the primary key
	 */
	public String getKey() {
		return String.valueOf(getID());
	}

	/**
	 * Get entity type
	 * @return String the entity type
	 */
	public String getEntityType() {
		return ENTITYTYPE;
	}

	/**
	 * Set the icon.
	 * @param x String the icon
	 */
	public void setIcon(String x) {
		icon = x;
	}

	/**
	 * Set the isUddiSupported attribute.
	 * @param b boolean 'true' if it is uddi enabled, false otherwise
	 */
	public void setUDDISupport(boolean b) {
		uddiSupport = b;
	}

	/**
	 * Set the editor xml.
	 * @param s String the editor XML
	 */
	public void setEditorXML(String s) {
		this.editorxml = s;
	}

	/**
	 * Set the viewer xml.
	 * @param s String the viewer XML
	 */
	public void setViewerXML(String s) {
		viewerxml = s;
	}
	
	/**
	 * Set the element map.
	 * @param pMap TreeMap the element map
	 */
	public void setElementMap(TreeMap pMap) {
		// Stored by reference; clones share this map.
		mElementMap = pMap;
	}
	
	/**
	 * Get the element map.
	 * @return The element map
	 */
	public TreeMap getElementMap() {
		return mElementMap;
	}

	/**
	 * Set primary key.
	 * @param pKey String the primary key
	 */
	public void setKey(String pKey) {
		// A non-numeric key throws NumberFormatException.
		setID(Long.parseLong(pKey));
	}

	/**
	 * Set entity type.
	 * @param entitytype String the entity type
	 */
	public void setEntityType(String entitytype) {}

	/**
	 * Output asset type in its XML representation. The editor and viewer XMLs
	 * are represented in CDATA format.
	 *
	 * @param pConn DBconnection to use
	 * @return String the XML representation
	 */
	public String toXML(DBconnection pConn)
	{
		StringBuffer xml = new StringBuffer();
		// Icon and name are escaped with Formatter; editor and viewer XML go into CDATA untouched.
		xml.append("<asset-type id=\"" + getID() + "\" ");
		xml.append("icon=\"" + Formatter.formatForXML(icon) + "\" ");
        xml.append("activeStatus=\"" + activeStatus + "\" ");
		xml.append("uddi-support=\"" + uddiSupport + "\">");

		// The updated element is written only when a date is set.
		if(getUpdatedDate() != null) {
			xml.append("<updated date=\"" + Formatter.formatInternalDate(getUpdatedDate(), null) + "\" />");
		}

		xml.append("<assigned-archetypes>");
		long[] lArcheTypes = getArcheTypeIDs();
		for (int i =0; i<lArcheTypes.length; i++) {
			xml.append("<assigned-archetype id=\"" + lArcheTypes[i] + "\"/>");
		}
		xml.append("</assigned-archetypes>");

		xml.append("<name>"+Formatter.formatForXML(getName())+"</name>");

        if(this.mUUIDs != null)
        {
            xml.append("  <uuids>\n");

            for(int i = 0; i < this.mUUIDs.length; i++)
            {
                if(mUUIDs[i] instanceof EntityUUID)
                {
                    EntityUUID lEntityUUID = mUUIDs[i];
                    xml.append("    " + lEntityUUID.toXML());
                }
            }
            
            xml.append("  </uuids>\n");
        }

		// note: editor may contain escaped xml that we need to preserve
		xml.append("<editorXML>");
		xml.append("<![CDATA[");
		xml.append(this.getEditorXML() == null ? "" : this.getEditorXML());
		xml.append("]]></editorXML>");

		xml.append("<viewerXML>");
		xml.append("<![CDATA[");
		xml.append(this.getViewerXML() == null ? "" : this.getViewerXML());
		xml.append("]]></viewerXML>");
		xml.append("</asset-type>");
		xml.append("\r\n");

		return xml.toString();
	}

	/**
	 * Output string represent of the asset type.
	 * @return String 
	 */
	public String toString()
	{
		// For example, ID 42 named Report gives "Report (42)".
		return getName()+" ("+getID()+")";
	}

	/**
	 * Compare based on asset types name.
	 */
	public int compareTo(Object o) {
		// Case-insensitive by name; both names must be non-null and the argument must be an
		// AssetType.
		return this.getName().toLowerCase().compareTo(((AssetType)o).getName().toLowerCase());
	}

	/**
	 * Set the activeStatus for this asset type
	 * @param activeStatus int
	 */
    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }
	
	/**
	 * Return the activeStatus for this asset type
	 * @return int
	 */
    public int getActiveStatus() {
        return this.activeStatus;
    }

	/**
	 * Creates and returns a clone of the asset type.
	 * @return Object the asset type clone
	 */
	public Object clone()
	{
		// Scalars are copied, while archetype IDs, element map and rules list are shared with the
		// original. The UUID array is copied, but its EntityUUID objects are shared.
		AssetType clone = new AssetType(ID, name, icon, activeStatus, uddiSupport);
		clone.setArcheTypeIDs(this.getArcheTypeIDs());
		clone.setEditorXML(this.editorxml);
		clone.setViewerXML(this.viewerxml);
		clone.setUpdatedDate(this.mUpdatedDate);
		clone.setElementMap(this.mElementMap);
		clone.setUUIDs(this.mUUIDs.clone());
		clone._setArtifactRules(this.mRules);
		
		return clone;
	}
	
    /**
     * Import details from XML file.
     */
    public boolean fromXML(String xml) throws Exception
    {
        return fromXML(xml,null);
    }

    public boolean fromXML(String xml, String baseName) throws Exception
    {
        XQLTool xql = new XQLTool();
        xql.setXML(xml);
        return fromXML(xql,baseName);
    }
	
    /**
     * Import details from XQLTool.
     */
    public boolean fromXML(DBconnection pConn, XQLTool xql) throws Exception
    {
        // Reads from the default /asset-type path.
        return fromXML(xql,null);
    }

    /**
     * Search a node's children for a match to a specified "xml-mapping" value.
     */
    protected static Node findNodeByMapping(String pMapping, Node pNode)
    {
        Node lRet = null;

        // Depth-first search: the node itself is tested first, then each child in document order,
        // so the first match in document order wins.
        if(pNode instanceof Element && ((Element)pNode).getAttribute("xml-mapping").equals(pMapping))
        {
            lRet = pNode;
        }
        else
        {
            if(!pNode.hasChildNodes())
            {
                lRet = null;
            }
            else
            {
                for(int i = 0; i < pNode.getChildNodes().getLength(); i++)
                {
                    lRet = findNodeByMapping(pMapping, pNode.getChildNodes().item(i));
                    if(lRet != null)
                    {
                        break;
                    }
                }
            }
        }
        return lRet;
    }
    
    /**
     * Get the node corresponding to the specified "xml-mapping" value from
     * a given XML String representing an asset type editor. 
     */
    protected static Node findNodeByMapping(String pMapping, String pXml)
    {
        // Any exception, including a parse error, is swallowed, so null means either no match or
        // unreadable XML.
        Node lRet = null;
        
        try
        {
            XQLTool xql = new XQLTool();
            
            xql.setXML(pXml);
            
            Node lStartNode = xql.getNode("/"); 
            lRet = findNodeByMapping(pMapping, lStartNode);
        }
        catch(Exception e){}
        
        return lRet;
    }
    
    /**
     * Get the node corresponding to the specified "xml-mapping" value from
     * this asset type's editor xml.
     */
    public Node findEditorNodeByMapping(String pMapping)
    {
        return findNodeByMapping(pMapping, this.editorxml);
    }
    
    /**
     * Get the node corresponding to the specified "xml-mapping" value from
     * this asset type's viewer xml.
     */
    public Node findViewerNodeByMapping(String pMapping)
    {
        return findNodeByMapping(pMapping, this.viewerxml);
    }
    
    /**
     * Import details from XQLTool.
     */
    public boolean fromXML(XQLTool xql, String baseName) throws Exception
    {
        // UUIDs merge into those already held, since reset does not clear them; a conflicting UUID
        // in one namespace throws.
        reset();
	
    	// A null or empty base falls back to the root element written by toXML.
    	if(baseName == null || baseName.equals("")) 
    	{
    		baseName = "/asset-type";
    	}

        // ID is set before the UUID loop because addUUID copies it into any UUID whose entity ID
        // is 0.
        this.setID(xql.getLong(baseName + "/@id"));
        this.setName(xql.getString(baseName + "/name"));
        // Active status and UDDI support are not read from the XML; they keep the values held
        // before the call.
        this.setIcon(xql.getString(baseName + "/@icon"));

        //Import uuids
        for(int i = 0; i < xql.getNodeCount(baseName + "/uuids/uuid"); i++)
        {
            EntityUUID lEntityUUID = new EntityUUID();
            lEntityUUID.fromXML(xql, baseName + "/uuids/uuid[" + i + "]");
            addUUID(lEntityUUID);
        }

                // Handle assigned archetypes
                int lArcheTypeCnt = xql.getNodeCount(baseName + "/assigned-archetypes/assigned-archetype");
                // The array is sized from the node count, so no assigned archetypes gives an empty
                // array.
                long [] lAssignedArcheTypes = new long[lArcheTypeCnt];
                for(int i=0; i<lAssignedArcheTypes.length; i++) 
                {
                        lAssignedArcheTypes[i] = xql.getLong(baseName +
                                "/assigned-archetypes/assigned-archetype[" + i + "]/@id");
                }
                this.setArcheTypeIDs(lAssignedArcheTypes);

        setEditorXML(xql.getString(baseName + "/editorXML"));
		setViewerXML(xql.getString(baseName + "/viewerXML"));
		// Name is read again, this time relative to the base node set here.
		xql.setBaseNode(baseName);
		this.setName(xql.getString("name"));
        return true;
    }

        /**
     * Get the archetypes assigned to this asset type.
     */
    public long[] getArcheTypeIDs()
    {
            // Returns the internal array; the caller's changes alter this type's assignments.
            return this.archeTypeIDs;
    }

        /**
         * Does this asset type have assigned a specific ARCHETYPE.
         */
        public boolean hasArcheType(long pArcheType)
        {
                boolean lHasArchetype = false;

                // Linear scan; false when no archetypes are assigned.
                for(int i=0; i<archeTypeIDs.length; i++)
                {
                        if(archeTypeIDs[i] == pArcheType)
                        {
                                lHasArchetype = true;
                            break;
                        }
                }
                return lHasArchetype;
        }

    /**
     * Does this asset type have assigned a specific ACTION.
     */
    public boolean hasArcheTypeAction(String pAction)
    {
        boolean lRet = false;

        ArcheType lArcheType = null;
        
        for(int i=0; i<archeTypeIDs.length; i++)
        {
            // Each assigned ID is looked up through ArcheTypeFactory; the search stops at the
            // first archetype offering the action.
            lArcheType = ArcheTypeFactory.getInstance().get(archeTypeIDs[i]);

            if(lArcheType.isActionAvailable(pAction))
            {
                lRet = true;
                break;
            }
        }

        return lRet;
    }
    
        /**
         * Assign archetypes to this asset type.
         */
        public void setArcheTypeIDs(long[] parcheTypeIDs)
        {
                // Stores the array as passed, without copying.
                archeTypeIDs = parcheTypeIDs;
        }
		
		
		/**
		 * @see com.renrevik.geneva.entity.IEntity#setUpdatedDate(java.util.Date)
		 */
		public void setUpdatedDate(Date pDate) 
		{
			mUpdatedDate = pDate;
		}

		/**
		 * @see com.renrevik.geneva.entity.IEntity#getUpdatedDate()
		 */
		public Date getUpdatedDate() 
		{
			return mUpdatedDate;
		}
	
	/**
	 * @see com.renrevik.geneva.entity.IEntity#getOverWriteFlag()
	 */
	public boolean getOverWriteFlag() {return true;}
	/**
	 * @see com.renrevik.geneva.entity.IEntity#setOverWriteFlag(boolean)
	 */
	public void setOverWriteFlag(boolean pFlag) {}
	
	/**
	 * @see com.renrevik.geneva.entity.IEntity#getDisplayName()
	 */
	public String getDisplayName() 
	{
		return name;
	}
    public void setSchema(String schema)
    {
        mSchema = schema;
    }

    public String getSchema()
    {
        return mSchema;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.renrevik.cmee.entity.asset.IAssetType#_setArtifactRules(java.util.List)
     */
    public void _setArtifactRules(List<EntityArtifactRule> pRules)
    {
        // Stored by reference; clones share this list.
        mRules = pRules;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.renrevik.cmee.entity.asset.IAssetType#_getArtifactRules()
     */
    public List<EntityArtifactRule> _getArtifactRules()
    {
        return mRules;
    }
}
