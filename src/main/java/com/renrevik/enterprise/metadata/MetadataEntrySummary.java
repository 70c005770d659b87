package com.renrevik.enterprise.metadata;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.entity.IEntityTypeDef;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.metadata.IMetadataSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Summary view of a metadata entry: ID, name, entry type, tags, and UUIDs keyed by namespace.
 * createEntry() turns it into a full MetadataEntryImpl.
 */
public class MetadataEntrySummary implements IMetadataSummary 
{
	private long mID = 0;
	private String mName = null;
	private IEntityTypeDef mEntityTypeDef = null;
	private long mEntityID = 0;
	private IMetadataEntryType mEntryType = null;	
	private String mSFID = null;
	private List mTags = new ArrayList();
	private EntityUUID[] mUUIDs = null;
	private long mEntryTypeID=0;
	/**
	 * Entity type ID given to added UUIDs whose entity type ID is still 0.
	 */
	protected static final long METADATAENTRYIMPL_ENTITYTYPEID = 500l;    

	public long getID()
	{
		return mID;
	}
	public void setID(long pID)
	{
		this.mID = pID;
	}


	public String getName()
	{
		return mName;
	}
	public void setName(String pName)
	{
		this.mName = pName;
	}
	public String getSFID()
	{
		return mSFID;
	}
	public void setSFID(String pSFID)
	{
		this.mSFID = pSFID;
	}
	public IMetadataEntryType _getEntryType()
	{
		return mEntryType;
	}
	public long _getEntryTypeID()
	{
		return mEntryTypeID;
	}
	public void _setEntryTypeID(long pEntryTypeID)
	{
		this.mEntryTypeID = pEntryTypeID;
	}
	public void _setEntryType(IMetadataEntryType pType)
	{
		this.mEntryType = pType;
	}
	public String getEntryType()
	{
		// Throws NullPointerException if no entry type has been set.
		return mEntryType.getName();
	}
	/**
	 * Opens its own connection and always releases it. If the lookup throws, the entry type stays
	 * as it was. If the lookup returns null, the entry type becomes null.
	 */
	public void setEntryType(String pType)
	{
		DBconnection lConn = null;
		try
		{
			lConn = new DBconnection();
			mEntryType = MetadataFactory.getInstance().getMetadataEntryType(lConn,pType);
		}
		catch (Exception e)
		{
			// ignore; the entry type is left unchanged
			return;
		}
		finally
		{
			if (lConn != null)
			{
				lConn.cleanup();
			}
		}
	}
	/** Looks up the entry type using the given connection instead of opening a new one.
	 *  @param  pConn a connection
	 *  @param  pType the type of entry
	 */
	public void setEntryType(DBconnection pConn, String pType)
	{
		mEntryType = MetadataFactory.getInstance().getMetadataEntryType(pConn,pType);
	}
	public long getEntityID()
	{
		return mEntityID;
	}
	public void setEntityID(long pID)
	{
		this.mEntityID = pID;
	}

	/** Retrieve the UUID for a particular namespace.
	 *  @param pNamespace the namespace where the UUID will be unique
	 *  @return the UUID, or a blank string ("") if no UUID exists for this namespace (never null)
	*/  
	public String getUUID(String pNamespace)
	{
		String ret = "";
		if (mUUIDs == null)
		{
			return ret;
		}
	
		Iterator lUUIDIter = Arrays.asList(mUUIDs).iterator();
		while(lUUIDIter.hasNext())
		{
			EntityUUID uuid = (EntityUUID)lUUIDIter.next();
			if (uuid.getIdSpace().equals(pNamespace))
			{
				ret = uuid.getUUID();
			}
		}
		return ret;
	}

	/** Retrieve all UUIDs for an entity
	 *  @return an EntityUUID[] - each element in the array is unique namespace.
	 */
	public EntityUUID[] getUUIDs()
	{
		return mUUIDs;
	}

	/**
	 * The argument itself is modified and stored, not copied. A null argument throws
	 * NullPointerException. Set the ID before adding UUIDs, or a 0 entity ID cannot default to
	 * this entry's ID.
	 */
	public void addUUID(EntityUUID pUUID) throws Exception
	{
		// index the existing UUIDs by namespace, sorted, to check for a conflict
		Map lUUIDMap = new TreeMap();
		if (mUUIDs!=null)
		{
			for (int i=0;i<mUUIDs.length;i++)
			{
				lUUIDMap.put(mUUIDs[i].getIdSpace(),mUUIDs[i]);
			}
		}
		if (lUUIDMap.containsKey(pUUID.getIdSpace()))
		{
			EntityUUID lOldUUID = (EntityUUID)lUUIDMap.get(pUUID.getIdSpace());
			// the same UUID again is accepted silently; a different one is an error
			if (!lOldUUID.getUUID().equals(pUUID.getUUID()))
			{
				throw new Exception("Entity already has a UUID where namespace is " + pUUID.getIdSpace());
			}
		}
		else
		{
			// Defaults are filled in only when the namespace is new. A repeated identical UUID is
			// left as given.
			if (pUUID.getEntityTypeID() == 0)
			{
				pUUID.setEntityTypeID(METADATAENTRYIMPL_ENTITYTYPEID);
			}
			if (pUUID.getEntityID() == 0)
			{
				pUUID.setEntityID(this.getID());
			}
			lUUIDMap.put(pUUID.getIdSpace(),pUUID);
			int i=0;
			Iterator lNamespaces = lUUIDMap.keySet().iterator();
			// The array is rebuilt from the TreeMap, so getUUIDs() is sorted by namespace after
			// any add. For example, "b", "a" comes back as "a", "b". Duplicate namespaces already
			// in the array collapse to the last one.
			EntityUUID[] lEntityUUIDs = new EntityUUID[lUUIDMap.size()];
			while (lNamespaces.hasNext())
			{
				lEntityUUIDs[i] = (EntityUUID)lUUIDMap.get(lNamespaces.next());
				i++;
			}      
			setUUIDs(lEntityUUIDs);
		}
	}

	/** Add a UUID to the list of UUIDs.  
	 *  If a UUID for the namespace already exists and is the same, nothing changes.
	 *  If not set, the EntityTypeID becomes METADATAENTRYIMPL_ENTITYTYPEID and
	 *  the EntityID becomes the ID of <code>this.</code>
	 *  @param pNamespace is the namespace where the UUID will be accessed
	 *  @param pUUID is the UUID
	 *  @throws Exception if an EntityUUID exists already and has a different UUID
	 */
	public void addUUID(String pNamespace, String pUUID) throws Exception
	{
		EntityUUID lEntityUUID= new EntityUUID();
		lEntityUUID.setIdSpace(pNamespace);
		lEntityUUID.setUUID(pUUID);
		addUUID(lEntityUUID);
	}

	/** Set the entity's uuids
	 *  @param pUUIDs an array of EntityUUIDs
	 */
	public void setUUIDs(EntityUUID[] pUUIDs)
	{
		mUUIDs = pUUIDs;
	}	

	public IEntityTypeDef _getEntityTypeDef()
	{
		return mEntityTypeDef;
	}
	public void _setEntityTypeDef(IEntityTypeDef pTypeDef)
	{
		mEntityTypeDef = pTypeDef;
	}
	public String getEntityTypeDef()
	{
		return mEntityTypeDef != null ? mEntityTypeDef.getName() : "";
	}
	public void setEntityTypeDef(String pEntityTypeDef)
	{
		mEntityTypeDef = EntityTypeDefFactory.getInstance().getEntityTypeDef(pEntityTypeDef);
	}

	/**
	 * Returns the live list, so changes to it change this summary.
	 */
	public List _getTags()
	{
		return mTags;
	}

	public String[] getTags()
	{
		return (String[]) mTags.toArray(new String[0]);
	}

	public boolean _hasTag(String pTag)
	{
		return mTags.contains(pTag);
	}

	public void _setTags(List pTags)
	{
		mTags = pTags;
	}

	public void setTags(String[] pTags)
	{
		// Arrays.asList gives a fixed-size list backed by the caller's array. Adding through
		// _getTags() afterwards throws UnsupportedOperationException. A null array throws
		// NullPointerException.
		mTags = Arrays.asList(pTags);
	}

	/**
	 * An empty array yields false.
	 */
	public boolean _hasAnyTag(String[] pTags)
	{
		for (int i=0; i<pTags.length; i++)
		{
			if (this._hasTag(pTags[i]))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * entityID and entityTypeDefID are optional; the other fields are always read. The ID is set
	 * before UUIDs are added so each UUID's 0 entity ID defaults to this entry. UUIDs are added to
	 * any already present. A conflicting namespace throws.
	 */
	public boolean fromXML(DBconnection pConn, XQLTool xql) throws Exception 	
	{			
		if ( xql.getNodeCount( "/metadataentry/entityID" ) != 0)
		{
			setEntityID( xql.getLong( "/metadataentry/entityID" ) );
		}
		if ( xql.getNodeCount( "/metadataentry/entityTypeDefID" ) != 0)
		{
			this._setEntityTypeDef( EntityTypeDefFactory.getInstance().getEntityTypeDef( xql.getLong( "/metadataentry/entityTypeDefID" ) ) );
		}
		setID( xql.getLong( "/metadataentry/id" ) );
		setName( xql.getString( "/metadataentry/name" ) );
		setSFID( xql.getString( "/metadataentry/sfid" ) );
		this._setEntryType( MetadataFactory.getInstance().getMetadataEntryType( pConn, xql.getLong( "/metadataentry/entryTypeID" ) ) );
		// The raw XML ID is kept even if the lookup above found no entry type.
		this._setEntryTypeID( xql.getLong( "/metadataentry/entryTypeID" ) );
		List lTags = new ArrayList();
		Iterator lIter = xql.getIterator( "/metadataentry/tags/tag" );
		while ( lIter != null && lIter.hasNext() )
		{
			String lTag = ( String ) lIter.next();
			lTags.add( lTag );
		}
		_setTags( lTags );
	
		for ( int i = 0; i < xql.getNodeCount( "/metadataentry/uuids/uuid" ); i++ )
		{
			EntityUUID lEntityUUID = new EntityUUID();
			lEntityUUID.fromXML( xql, "/metadataentry/uuids/uuid[" + i + "]" );
			addUUID(lEntityUUID);
		}
	
		return true;
	}

	/**
	 * @return <code>"metadataentrysummary"</code>
	 */

	public String getEntityType() {
		return "metadataentrysummary";
	}
	

	/**
	 * The key is the decimal ID, e.g. 42 gives "42". setKey parses it back.
	 */
	public String getKey() {
		return "" + getID();
	}
	

	public void setEntityType(String entitytype) {
		// Do nothing.. MD entry summary always has same entity type
	}
	

	public void setKey(String key) {
		try
		{
			setID(Long.parseLong(key));
		}
		catch (NumberFormatException nfe)
		{
			// ignore it; the ID stays unchanged
		}
	}
	
	/**
	 * An entity ID of 0, a null type def and a null or literal "null" SFID are omitted. The tags
	 * element is always written, even when empty. The entry type must be set, or this throws
	 * NullPointerException.
	 */
	public String toXML(DBconnection pConn)
	{
		StringBuffer lRet = new StringBuffer();
		lRet.append("<metadataentry>\n");
		if ( !(this.mEntityID == 0) )
			lRet.append("  <entityID>"+ this.mEntityID +"</entityID>\n");
		if ( !(this.mEntityTypeDef == null) )
			lRet.append("  <entityTypeDefID>"+ ( this.mEntityTypeDef!=null?(String.valueOf(this.mEntityTypeDef.getID())):"" ) +"</entityTypeDefID>\n");
		lRet.append("  <entryTypeID>"+ this.mEntryType.getID() +"</entryTypeID>\n");
		lRet.append("  <entryTypeName>"+ escapeXml(this.mEntryType.getName()) +"</entryTypeName>\n");
		lRet.append("  <id>"+ this.mID +"</id>\n");
		lRet.append("  <name>"+ escapeXml(this.mName) +"</name>\n");
		if ( this.mSFID != null && !this.mSFID.equals("null") )
			lRet.append("  <sfid>"+ escapeXml(this.mSFID) +"</sfid>\n");

		lRet.append("  <tags>\n");
		List lTags = this._getTags();
		for ( int i = 0; i < lTags.size() ; i++ )
			lRet.append("    <tag>"+ escapeXml(lTags.get(i)) +"</tag>\n");
		lRet.append("  </tags>\n");

		// The uuids element appears only when a UUID array exists.
		if ( mUUIDs != null )
		{
			lRet.append("  <uuids>\n");
			for ( int i = 0; i < mUUIDs.length; i++ )
			{
				if ( mUUIDs[i] instanceof EntityUUID )
				{
					EntityUUID lEntityUUID = mUUIDs[i];
				         lRet.append("    "+ lEntityUUID.toXML() );
				}
			}
			lRet.append("  </uuids>\n");
		}
		lRet.append("</metadataentry>\n");
		return lRet.toString();
	}


	private static String escapeXml(Object pValue)
	{
		String lText = String.valueOf(pValue);
		return lText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}


	public int getActiveStatus()
	{
		return 0;
	}


	public String getDisplayName()
	{
		return mName;
	}


	public boolean getOverWriteFlag()
	{
		return true;
	}


	public Date getUpdatedDate()
	{
		return null;
	}


	public void setActiveStatus(int activeStatus)
	{
		
	}


	public void setOverWriteFlag(boolean pFlag)
	{
		
	}


	public void setUpdatedDate(Date pDate)
	{
		
	}
	
	/** Default implementation of clone.  This clone only populates a subset of 
	 * all the attributes of MetadataEntry.
	 */
	@Override
	public Object clone()
	{
		MetadataEntrySummary lRet = new MetadataEntrySummary();
		
		lRet.setEntityID(this.getEntityID());
		lRet._setEntityTypeDef(this._getEntityTypeDef());
		lRet._setEntryType(this._getEntryType());
		lRet.setID(this.getID());
		lRet.setName(this.getName());
		lRet.setSFID(this.getSFID());
		List lTags = new ArrayList();
		if (this._getTags() != null)
		{
			lTags.addAll(this._getTags());		
		}
		lRet._setTags(lTags);
		return lRet;
	}
	
	/**
	 * Tags are copied into a new list. The UUID array is passed by reference, so both objects
	 * share it. The entry type ID is not carried over.
	 */
	public IMetadataEntry createEntry()
	{
		IMetadataEntry lRet = new MetadataEntryImpl();
		
		lRet.setEntityID(getEntityID());
		lRet._setEntityTypeDef(_getEntityTypeDef());
		lRet._setEntryType(_getEntryType());
		lRet.setID(getID());
		lRet.setName(getName());
		lRet.setSFID(getSFID());
		List lTags = new ArrayList();
		if (_getTags() != null)
		{
			lTags.addAll(_getTags());		
		}
		lRet._setTags(lTags);
		lRet.setUUIDs(this.getUUIDs());
		return lRet;
	}
}
