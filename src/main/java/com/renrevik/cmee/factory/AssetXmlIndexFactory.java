/*
 * Stores asset custom-data values as searchable rows. Field paths get numeric ids in
 * ASSETXMLINDEXMAPPINGS: get consults a cache scoped to the connection's transaction, load reads
 * the mapping row or first creates it through save, and save drops the cached entry.
 * saveAssetIndexes flattens an asset's custom-data XML into path/value pairs through
 * getCustomDataIndexes and getLeafValues. It splits long values into overlapping chunks, resolves
 * each path's id through get, and batches one assetxmlindex row per chunk. One shared instance is
 * created when the class loads.
 */
package com.renrevik.cmee.factory;

import com.quanevik.xml.TextNode;
import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.asset.IndexInfo;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.log4j.Category;
import com.renrevik.util.PerformanceTimer;
import com.renrevik.util.formatter.Formatter;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.jdom.Element;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssetXmlIndexFactory
{
	/**
	 * Values longer than this are split into several rows, none longer than this many characters.
	 */
	public static final int INDEX_VALUE_LENGTH = 1000;
	/**
	 * Each chunk starts this many characters before the previous one ended, so chunk n starts at n
	 * * 900.
	 */
	public static final int INDEX_VALUE_OVERLAP = 100;
	
	protected static AssetXmlIndexFactory instance = null;
    /**
     * Maps a field name to its IndexInfo; entries are keyed per transaction, or under null when no
     * connection is given.
     */
    protected ICache indexCache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.AssetXmlIndexFactory.Indexes");
	
	private static Category sLog = Category.getInstance( AssetXmlIndexFactory.class );

	static
	{
		instance = new AssetXmlIndexFactory();
	}

	public static AssetXmlIndexFactory getInstance()
	{
		return instance;
	}

	protected AssetXmlIndexFactory()
	{
		
	}

	public synchronized void removeIndexFromCache(DBconnection pConn, Object key)
	{
		indexCache.remove( (null == pConn) ? null : pConn.getTransaction(), key ); 
	}
    /**
     * Null keys or values are never stored, so a failed load is not cached. Nothing is stored
     * unless both cache settings are on, and an existing entry is never replaced.
     */
    protected synchronized void addIndexToCache(DBconnection pConn, Object key, Object value)
    {
        if(key == null || value == null)
        {
            return;
        }

		// add to the cache if caching is turned on in settings
        if (SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.indexes") && 
            SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.systemwide"))
        {
            if (!indexCache.containsKey((null == pConn) ? null : pConn.getTransaction(), key)) 
            {                
                indexCache.put((null == pConn) ? null : pConn.getTransaction(), key, value);
            }
        }
    }

	public synchronized void clearIndexCache()
	{
		indexCache.clear();
	}

    /**
     * Returns a clone rather than the cached object, so changes made by a caller do not reach the
     * cache.
     */
    public IndexInfo get(DBconnection conn, String fieldname)
    {
		IndexInfo index = null;
		
		String indexfieldname = new String(fieldname);
		
		//look the index up in the cache by field name, load it if it's not cached
		if ( !indexCache.containsKey((null == conn) ? null : conn.getTransaction(), indexfieldname) ) 
		{
			index = load(conn, fieldname);

			addIndexToCache( conn, indexfieldname, index );
			index = (index == null) ? null : (IndexInfo)index.clone();
		}
		else
		{
			index = (IndexInfo)indexCache.get((null == conn) ? null : conn.getTransaction(), indexfieldname);
			// The key exists but holds null, for example after removal between the two calls; the
			// field is reloaded without being re-cached.
			index = (index == null) ? load(conn, fieldname) : (IndexInfo)index.clone();
		}		
		
		return index;
    }

	/**
	 * Counts the mapping rows for fieldname and, when there are none, inserts one through save
	 * before reading it back. If several rows match, the last one fetched wins. On an exception
	 * the partly built index, possibly null, is returned.
	 */
	public IndexInfo load(DBconnection conn, String fieldname)
    {
		DBcursorEx cursor = null;
		String sql = null; 
		IndexInfo index = null;
		
        try
        {
			cursor = conn.getNewCursor();
			sql = "select count(*) as c from ASSETXMLINDEXMAPPINGS "
				+ "where fieldname = "
				+cursor.format(fieldname);
			cursor.selectOne( sql );
			
			if ( cursor.getLong("c") == 0 )
			{
				// if we couldn't find this index mapping - create one
				index = new IndexInfo();
				// An id of 0 makes save allocate a new id and insert the row.
				index.setID(0);
				index.setFieldname(fieldname);
				
				getInstance().save( conn, index);
			}

			//now try to read the map again
			sql = "select id, fieldname from assetxmlindexmappings where fieldname=" + cursor.format(fieldname);
			boolean rc = cursor.doSelect(sql);
			while ( rc && cursor.fetch() )
			{
				index = new IndexInfo();
				index.setID(cursor.getLong("id"));
				index.setFieldname(fieldname);
			}
        }
        catch(Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
			return index;
        }
		finally 
		{
			if(cursor != null)
			{	cursor.cleanup();
	    		cursor = null;
			}
		}            
		
		return index;
    }

    /**
     * Only an index with an id of zero or less is inserted, using the next ASSETXMLINDEXMAPPINGS
     * id. The cached entry for the field name is removed either way. Returns false only when an
     * exception is thrown.
     */
    public boolean save(DBconnection conn, IndexInfo index)
    {
		DBcursorEx cursor = null;
		long lRowsInserted = 0;
		StringBuffer sql = new StringBuffer();

        try
        {
			cursor = conn.getNewCursor();

			if ( index.getID() <= 0 )
			{
                long assetxmlmappingsid = conn.getNextID("ASSETXMLINDEXMAPPINGS");
                index.setID( assetxmlmappingsid );
                sql.append( "insert into assetxmlindexmappings (id, fieldname) values (" );
                sql.append(cursor.format(assetxmlmappingsid)).append(", ");
                sql.append(cursor.format(index.getFieldname())).append(")");

                lRowsInserted = cursor.doSQL(sql.toString());
                if(lRowsInserted <=0 )
                {
                    DebugLog.getInstance().log("Error inserting record: " + sql );
                }
			}
			
			removeIndexFromCache(conn, index.getFieldname());
        }
        catch(Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            return false;
        }
		finally 
		{
			if(cursor != null)
			{	cursor.cleanup();
	    		cursor = null;
			}
		}            
		
		return true;
    }
	
	/**
	 * Walks the DOM tree below node and appends path/value pairs to elements; the returned list is
	 * the same one passed in. For example, <custom-data><a><b>x</b></a></custom-data> yields
	 * "/custom-data/a/b" with value "x".
	 */
	protected List getLeafValues(XQLTool xql, List elements, Node node, String path ) throws Exception
	{
		// A childless element or a text node outside an all-text parent adds nothing, so text
		// mixed with child elements is dropped.
		if(!node.hasChildNodes() && (node.getNodeType() != Node.CDATA_SECTION_NODE) ) 
		{
			return null;
		}

		if ( node.getNodeType() == Node.CDATA_SECTION_NODE )
		{
			elements.add( new CustomDataIndex( path , ((CDATASection)node).getData() , 1) );
			return elements;
		}

		NodeList nodes = node.getChildNodes();
				
		boolean allText = true;
		for(int i = 0; i < nodes.getLength() && allText; i++)
		{
			allText = (nodes.item(i).getNodeType() == Node.TEXT_NODE);
		}
		// An element whose children are all text nodes, or that has none, gives one value made of
		// its whole text.
		if(allText)
		{
			elements.add( new CustomDataIndex( path , TextNode.getText(node), 1 ) );
		}
		else
		{
			for(int i = 0; i < nodes.getLength(); i++)
			{
				String lChildPath = null;
				if ( nodes.item(i).getNodeType() ==  Node.CDATA_SECTION_NODE )
				{
					// CDATA content is recorded under the enclosing element's path, not under a
					// child name.
					lChildPath = path;
				}
				else
				{
					lChildPath = path  + "/"  + nodes.item(i).getNodeName();
				}
				
				getLeafValues(xql, elements, nodes.item(i), lChildPath );
			}
		}
		
		return elements;
	}

    /**
     * Returns null for null or empty input, and also when parsing fails, after printing the error
     * and the input.
     */
    protected List getCustomDataIndexes(String customdata)
    {
		List customDataIndexes = null;
		
        //make sure the custom data returned is not null or empty
		if(customdata == null || customdata.length() == 0)
		{
			return customDataIndexes;
		}

		//parse the xml and store the value elements with their xml mapping
		try
		{
			//set up the xml object
		 	XQLTool xql = new XQLTool();
			xql.setXML( customdata );

			//get all of the custom data fields and their xml mappings
			Node root = xql.getNode("/custom-data");
			customDataIndexes = getLeafValues(xql, new ArrayList(), root, "/custom-data");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.err.println("Custom data is\r\n" + customdata + "\r\n----");
		}
		
		return customDataIndexes;
	}

	/**
	 * Treats the asset as new, so no existing index rows are deleted first.
	 */
	public void saveAssetIndexes(DBconnection pConn, Asset pAsset)
		throws SQLException
	{
		this.saveAssetIndexes(pConn, pAsset, true);
	}

	/**
	 * Rewrites the index rows of one asset. For an existing asset the old rows are deleted first
	 * with a separate cursor. The description is always indexed under /mandatory-data/description,
	 * and entries with a null value are skipped. All rows go into one batch executed at the end;
	 * SQL exceptions reach the caller, and the cursor is cleaned up in any case.
	 */
	public void saveAssetIndexes(DBconnection pConn, Asset pAsset, boolean pNewAsset)
		throws SQLException
	{
		String sql = null; 
		long assetid = pAsset.getID();

		DBcursorEx cursor = null;
        long availableIDs = 0;
        long currentIndex = 0;
        long assetTypeID = 0;

		try
		{	
            AssetType lType = pAsset._getType(pConn);
            assetTypeID = lType.getID();
		
			//IF IT'S NOT A NEW ASSET THEN DELETE EXISTING INDEXES
			if ( !pNewAsset )
			{
				cursor = pConn.getNewCursor("saveAssetIndexes");
				sql = "delete from assetxmlindex where assetid="
							+cursor.format(assetid);
				cursor.doSQL(sql);
				cursor.cleanup();
			}

			//GET INDEXES FOR THE CUSTOM DATA FOR THIS ASSET
		
			PerformanceTimer lTimer_CDataIndexes = new PerformanceTimer();
			lTimer_CDataIndexes.startTimer();
			List indexes = getCustomDataIndexes( pAsset.getCustomData());
			lTimer_CDataIndexes.printTimeToLog( sLog, "-- AssetXmlIndexFactory.saveAssetIndexes {getCustomDataIndexes}");
			
			if ( indexes == null )
			{
				indexes = new ArrayList();
			}
						
			//ALSO INDEX THE REQUIRED DESCRIPTION 
			indexes.add(new CustomDataIndex("/mandatory-data/description", pAsset.getDescription(), 1) );
										
			if ( indexes != null )
			{
                Iterator it = indexes.iterator();
				
                sql = "insert into assetxmlindex (id, assetid, assettypeid, fieldid, valueindex, datevalue, stringvalue, numericvalue";
                sql += ") values (?, ?, ?, ?, ?, ?, ?, ?)";

				cursor = pConn.getNativeConnection().prepareCursor(sql);
				
				while(it.hasNext())
				{
					CustomDataIndex index = (CustomDataIndex)it.next();
	
					String completeFieldValue = index.value;
					String insertValue = completeFieldValue;
					int lValueIndex = 0;
					boolean done = false;
					
					if(completeFieldValue == null)
					{
						continue;
					}
	
					//CHOP UP THE FIELD INTO DIFFERENT VALUE INDEXES
					while(done == false)
					{
						if ( completeFieldValue.length() <= AssetXmlIndexFactory.INDEX_VALUE_LENGTH )
						{
							insertValue = completeFieldValue;
							done = true;
						}
						else
						{
							// Chunk n begins at n * (1000 - 100). For a 2000-character value:
							// chunk 0 covers 0-999, chunk 1 covers 900-1899, and chunk 2 starts at
							// 1800 with 200 characters left, which ends the loop.
							insertValue = completeFieldValue.substring( (lValueIndex * INDEX_VALUE_LENGTH) - (lValueIndex * INDEX_VALUE_OVERLAP) );
		
							if ( insertValue.length() > INDEX_VALUE_LENGTH )
							{
								insertValue = insertValue.substring(0, INDEX_VALUE_LENGTH);
							}
							else
							{
								// The remainder fits in one row, so this is the last chunk.
								insertValue = insertValue.substring(0, insertValue.length() );
								done = true;
							}								
						}
	
						//get the index information					
						PerformanceTimer lTimer_IndexGet = new PerformanceTimer();
						lTimer_IndexGet.startTimer();
						// Looked up for every chunk, so all chunks of one value share the same
						// field id. This may insert a mapping row for a new path.
						IndexInfo assetindex = get(pConn, index.key);
						
						//save this asset index in the table
						long id = pConn.getNextID("ASSETXMLINDEX");
	
						TreeMap lMap = lType.getElementMap();
						// The column type comes from the element name that the asset type's
						// element map holds under this field name. A field missing from the map is
						// indexed as plain text.
						boolean lIsNumeric = (lMap.get(assetindex.getFieldname()) == null)?false:
												  (((Element)lMap.get(assetindex.getFieldname())).getName().equals("single-value-numeric"));
						boolean lIsDate = (lMap.get(assetindex.getFieldname()) == null)?false:
										      (((Element)lMap.get(assetindex.getFieldname())).getName().equals("single-value-date"));
	
						cursor.setLong(1, id); 
						cursor.setLong(2, assetid);
						cursor.setLong(3, assetTypeID);
						cursor.setLong(4, assetindex.getID());
						// Chunk numbers start at 0 for each value, so valueindex orders the chunks
						// of one field.
						cursor.setLong(5, lValueIndex++);
	
						if(lIsNumeric)
						{
							// A numeric value is tried as a long, then as a double; if neither
							// parses, the numeric column is null and only the text is stored.
							try
							{
								cursor.setLong(8, Long.parseLong(insertValue) );
							}
							catch(NumberFormatException longException)
							{
								try
								{
									cursor.setDouble(8, Double.parseDouble(insertValue) );
								}
								catch(NumberFormatException doubleException)
								{
									cursor.setNull(8, java.sql.Types.NUMERIC);
								}
							}
							cursor.setNull(6, java.sql.Types.DATE );
						}
						else if(lIsDate)
						{	
							cursor.setNull(8, java.sql.Types.NUMERIC);
							cursor.setDate(6, new java.sql.Date(Formatter.parseInternalDate(insertValue).getTime()) );
						}
						else
						{
							cursor.setNull(8, java.sql.Types.NUMERIC);
							cursor.setNull(6, java.sql.Types.DATE );
						}
		
						// The chunk text is always stored in stringvalue, whatever the typed
						// columns hold.
						cursor.setString(7, insertValue);
						
						cursor.addBatch();
					}
				}
				PerformanceTimer lTimer_ExecBatch = new PerformanceTimer();
				lTimer_ExecBatch.startTimer();
				cursor.executeBatch();
				lTimer_ExecBatch.printTimeToLog( sLog, "-- AssetXmlIndexFactory.saveAssetIndexes {execBatch}");
			}
		}
		finally
		{
			if ( cursor != null )
			{
				cursor.cleanup();
				cursor = null;
			}
		}							
	}	
}
