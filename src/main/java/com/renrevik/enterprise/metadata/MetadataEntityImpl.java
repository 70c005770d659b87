/*
 * Wraps one IEntity together with its metadata entries and answers queries over them. The
 * constructor asks MetadataFactory for the entity's entries and files each one under its entry
 * type. The getEntries, getEntry and findValues methods scan every stored entry and filter it by
 * tag, type or ID. The addMetadataEntry overloads build new entries that take the wrapped entity's
 * ID and type definition, so mEntity must be set before they run. The IEntity accessors forward to
 * the wrapped entity, and toXML joins the XML of each entry.
 */
package com.renrevik.enterprise.metadata;

import com.renrevik.db.DBconnection;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.metadata.IMetadataEntity;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.util.EntityImpl;
import com.renrevik.log4j.Category;
import com.renrevik.util.HashMapList;
import com.renrevik.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class MetadataEntityImpl extends EntityImpl implements IMetadataEntity
{
    /**
     * Used only when loading entries fails with an exception that is not already a
     * LoggableException.
     */
    private static Category sLog = Category.getInstance(MetadataEntityImpl.class);
    /**
     * Every IEntity getter and setter below forwards to this object, so it must be non-null before
     * any of them, or any method that reads getID or getEntityType, is called.
     */
    protected IEntity mEntity = null;
    /**
     * Entries are keyed by their entry type. allValues flattens every entry into one collection,
     * and values yields one List per type, as the cast in removeEntry relies on.
     */
    protected HashMapList mMetadataEntryMap = new HashMapList();


    public MetadataEntityImpl(DBconnection pConn, IEntity pEntity)
    {
        init(pConn, pEntity);
    }


    private void init(DBconnection pConn, IEntity pEntity)
    {
        // Assigned before the factory call because the factory loads entries for this entity, and
        // addMetadataEntry later reads it indirectly.
        mEntity = pEntity;
        IMetadataEntry[] lEntries = null;

        try 
        {
            lEntries = MetadataFactory.getInstance().getMetadata(pConn, mEntity);
        } 
        catch (LoggableException le)
        {
            // A LoggableException is rethrown as it is, so it is not wrapped twice. Any other
            // exception is logged and then wrapped.
            throw le;
        }
        catch (Exception e) 
        {
            sLog.error(e);
            throw new LoggableException("Error creating MetadataEntity",e);
        }

        // The loaded entries are added one at a time, so they are grouped by type exactly as
        // manual additions are.
        for (int i = 0; i < lEntries.length; i++) 
        {
            addMetadataEntry(lEntries[i]);
        }
    }


    public void addMetadataEntry(IMetadataEntry pEntry)
    {
        IMetadataEntryType lType = pEntry._getEntryType();
        // Several entries with the same type share one key and are kept in that key's list.
        mMetadataEntryMap.put(lType, pEntry);
    }


    public IMetadataEntry[] find(String pXpath, String[] pTag)
    {
        throw new LoggableException("find not yet implmented.");
    }

    public String[] findValues(IMetadataEntryType pType, String pXPath)
    {
        List lRet = new ArrayList();

        IMetadataEntry lMetadataEntries[] = this.getEntries(pType);

        // For each metadata entry of the specified type
        XPath lCompiledXPath = null;
        try
        {
            // The expression is compiled once and reused for every entry.
            lCompiledXPath = XPath.newInstance(pXPath);
            for (int i=0; i < lMetadataEntries.length; i++)
            {
                // Each blob is parsed anew from a stream over its bytes, so an entry with no blob
                // or with non-XML content fails here.
                Document lDoc = XmlUtil.createDocument(lMetadataEntries[i].getBlobStream());

                //Evaluate the xpath
                List lMatches = lCompiledXPath.selectNodes(lDoc);
                Iterator lIter = lMatches.iterator();
                while (lIter.hasNext())
                {
                    Object lMatch = lIter.next();
                    if (lMatch instanceof Element)
                    {
                        lRet.add(((Element) lMatch).getTextTrim());
                    }
                    else if (lMatch instanceof Attribute)
                    {
                        lRet.add(((Attribute) lMatch).getValue());
                    }
                }
            }
        }catch (Exception e)
        {
            // Any failure, whether while compiling, parsing or selecting, ends the call, and no
            // partial result is returned.
            throw new LoggableException("Error compiling xpath expression.",e);
        }

        return (String[]) lRet.toArray(new String[0]);
    }

    public IMetadataEntry[] find(String pXPath)
    {
        throw new LoggableException("find not yet implmented.");
    }


    /**
     * Returns an empty array when no entry carries the tag. The order follows the map's iteration
     * order.
     */
    public IMetadataEntry[] getEntries(String pTag)
    {
        List lRetList = new ArrayList();
        
        Iterator lIter = mMetadataEntryMap.allValues().iterator();
        while (lIter.hasNext()) 
        {
            IMetadataEntry lEntry = (IMetadataEntry) lIter.next();
            if (lEntry._hasTag(pTag))
            {
                lRetList.add(lEntry);
            }
        }

        return (IMetadataEntry[]) lRetList.toArray(new IMetadataEntry[0]);

    }


    public IMetadataEntry[] getEntries(String[] pTags)
    {
        List lRetList = new ArrayList();
        
        Iterator lIter = mMetadataEntryMap.allValues().iterator();
        while (lIter.hasNext()) 
        {
            IMetadataEntry lEntry = (IMetadataEntry) lIter.next();
            // An entry is kept if it carries at least one of the given tags.
            if (lEntry._hasAnyTag(pTags))
            {
                lRetList.add(lEntry);
            }
        }

        return (IMetadataEntry[]) lRetList.toArray(new IMetadataEntry[0]);
    }


    public IMetadataEntry[] getEntries()
    {
        // Returns a new array each call, so changing the array does not change the stored entries.
        return (IMetadataEntry[]) mMetadataEntryMap.allValues().toArray(new IMetadataEntry[0]);
    }


    public void addMetadataEntry(String pName, 
                                IMetadataEntryType pType,
                                String pValue,
                                String  pTag)
    {
        String tags[] = null;
        // A null tag leaves tags null, and the entry's tag list is then never set.
        if( pTag != null )
        {
            tags = new String[1];
            tags[0] = pTag;
        }
        addMetadataEntry(pName, pType, pValue, tags);
    }


    public void addMetadataEntry(String pName, 
                                IMetadataEntryType pType,
                                byte pValue[],
                                String  pTag)
    {
        String tags[] = null;
        if( pTag != null )
        {
            tags = new String[1];
            tags[0] = pTag;
        }
        addMetadataEntry(pName, pType, pValue, tags);
    }


    public void addMetadataEntry(String pName, 
                                IMetadataEntryType pType,
                                String pValue,
                                String  pTags[])
    {
        // Builds an unsaved entry tied to this entity. Its entity ID and type definition come from
        // the wrapped entity at this moment, so a later setID on the entity does not update
        // entries that already exist.
        IMetadataEntry entry = new MetadataEntryImpl();

        // new entry, no id assigned yet
        entry.setID(0L);
        entry.setName(pName);
        entry._setEntryType(pType);
        entry.setEntityID(getID());
        entry._setEntityTypeDef(EntityTypeDefFactory.getInstance().getEntityTypeDef(getEntityType()));
        
        if( pTags != null )
        {
            // Arrays.asList returns a fixed-size view backed by pTags, so later writes to that
            // array show up in the entry's tags.
            entry._setTags(Arrays.asList(pTags));
        }
        
        // The string is stored as UTF-8 bytes through MetadataEntryImpl.setBlob(String).
        entry.setBlob(pValue);

        addMetadataEntry(entry);        
    }


    public void addMetadataEntry(String pName, 
                                IMetadataEntryType pType,
                                byte[] pValue,
                                String  pTags[])
    {
        IMetadataEntry entry = new MetadataEntryImpl();

        // new entry, no id assigned yet
        entry.setID(0L);
        entry.setName(pName);
        entry._setEntryType(pType);
        entry.setEntityID(getID());
        entry._setEntityTypeDef(EntityTypeDefFactory.getInstance().getEntityTypeDef(getEntityType()));
        
        if( pTags != null )
        {
            entry._setTags(Arrays.asList(pTags));
        }
        
        entry.setBlob(pValue);

        addMetadataEntry(entry);        
        
    }


    public void addMetadataEntry(String pName, 
                                IMetadataEntryType pType,
                                String pValue)
    {
        // The cast selects the single-tag overload, because a bare null would be ambiguous between
        // String and String[].
        addMetadataEntry(pName, pType, pValue, (String) null);
    }


    public void addMetadataEntry(String pName, 
                                IMetadataEntryType pType,
                                byte pValue[])
    {
        // The same cast selects the single-tag byte[] overload.
        addMetadataEntry(pName, pType, pValue, (String) null);
    }


    public void clearEntries()
    {
        mMetadataEntryMap.clear();
    }


    /**
     * Performs a linear scan and returns the first match, or null if none. Every newly added entry
     * has ID 0, so getEntry(0) returns the first unsaved entry the map yields.
     */
    public IMetadataEntry getEntry(long pEntryID)
    {
        Iterator it = mMetadataEntryMap.allValues().iterator();
        while (it.hasNext()) 
        {
            IMetadataEntry entry = (IMetadataEntry)it.next();
            if( entry.getID() == pEntryID )
            {
                return entry;
            }
        }
        return null;
    }


    /**
     * Removes only the first entry with that ID from its type's list. That list stays in the map
     * even if it becomes empty.
     */
    public void removeEntry(long pEntryID)
    {
        Iterator it = mMetadataEntryMap.values().iterator();
        while (it.hasNext()) 
        {
            List entries = (List)it.next();
            for (int i = 0; i < entries.size(); i++)
            {
                if( ((IMetadataEntry)entries.get(i)).getID() == pEntryID )
                {
                    entries.remove(i);
                    // Returning straight after remove means the index loop never continues over
                    // the shifted list.
                    return;
                }
            }
        }
    }


    /**
     * Replaces all entries. Each passed entry is changed in place so that it points at this
     * entity's ID and type definition.
     */
    public void setEntries(IMetadataEntry[] pEntries)
    {
        clearEntries();
        for( int i=0;i<pEntries.length;i++)
        {
            pEntries[i]._setEntityTypeDef(EntityTypeDefFactory.getInstance().getEntityTypeDef(getEntityType()));
            pEntries[i].setEntityID(getID());
            addMetadataEntry(pEntries[i]);
        }
    }

    /**
     * Type matching uses equals. An entry with a null type makes the call throw even if that entry
     * is unrelated to the requested type.
     */
    public IMetadataEntry[] getEntries(IMetadataEntryType pEntryType)
    {
        List lRetList = new ArrayList();

        Iterator lIter = mMetadataEntryMap.allValues().iterator();
        while (lIter.hasNext()) 
        {
            IMetadataEntry lEntry = (IMetadataEntry) lIter.next();
            
            if( lEntry._getEntryType() == null )
            {
                throw new LoggableException("EntryType is NULL for entry ["+lEntry.getName()+"]");
            }
            
            if( lEntry._getEntryType().equals(pEntryType))
            {
                lRetList.add(lEntry);
            }
        }

        return (IMetadataEntry[]) lRetList.toArray(new IMetadataEntry[0]);
    }


    public int getActiveStatus()
    {
        return mEntity.getActiveStatus();
    }

    public String getDisplayName()
    {
        return mEntity.getDisplayName();
    }

	public IEntity getEntity()
    {
        return mEntity;
    }

    public String getEntityType()
    {
        return mEntity.getEntityType();
    }

    public long getID()
    {
        return mEntity.getID();
    }

    public String getKey()
    {
        return mEntity.getKey();
    }

    public boolean getOverWriteFlag()
    {
        return mEntity.getOverWriteFlag();
    }

    public Date getUpdatedDate()
    {
        return mEntity.getUpdatedDate();
    }

    public void setActiveStatus(int activeStatus)
    {
        mEntity.setActiveStatus(activeStatus);
    }

	public void setEntity(IEntity pEntity)
    {
		// When given an EntityImpl, stores what its getEntity returns instead of the wrapper
		// itself.
		if( pEntity instanceof EntityImpl )
		{
			mEntity = ((EntityImpl)pEntity).getEntity();
		}
		else
		{
			mEntity = pEntity;
		}
    }

	public void setEntityType(String pEntityType)
    {
        mEntity.setEntityType(pEntityType);
    }

	public void setID(long id)
    {
        mEntity.setID(id);
    }

	public void setKey(String pKey)
    {
        mEntity.setKey(pKey);
    }

	public void setOverWriteFlag(boolean pFlag)
    {
        mEntity.setOverWriteFlag(pFlag);
    }

	public void setUpdatedDate(Date pDate)
    {
        mEntity.setUpdatedDate(pDate);
    }
    
    /**
     * Yields "<metadata>\n", then the XML of each entry in getEntries order, then "</metadata>\n".
     * With no entries only the two tag lines remain.
     */
    public String toXML(DBconnection pConn)
    {
        StringBuffer lRet = new StringBuffer();
        lRet.append("<metadata>\n");
        
        // Now, add in the metadata
        IMetadataEntry[] lEntries = getEntries();
        if( lEntries != null )
        {
            for( int i=0;i<lEntries.length;i++)
            {
                lRet.append(lEntries[i].toXML(pConn));
            }
        }
        lRet.append("</metadata>\n");        
        return lRet.toString();
    }
}
