/*
 * Builds database index rows from XML metadata entries. At construction it reads an index
 * definition resource and turns each match element into an XPath with a value type and two search
 * flags. The index methods parse an entry's blob into a document and run each XPath over it. For
 * each non-empty match they derive an absolute path, a position-free path and a parent path, then
 * write one row through the factory. A cache of searchable fields, loaded per entry type, decides
 * whether a path's searchable state must also be written.
 */
package com.renrevik.enterprise.metadata.indexing;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.metadata.MetadataIndexTable;
import com.renrevik.enterprise.metadata.MetadataSearchableFieldsTable;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.geneva.metadata.IMetadataIndexEntry;
import com.renrevik.geneva.metadata.IMetadataIndexTable;
import com.renrevik.geneva.metadata.IMetadataIndexer;
import com.renrevik.geneva.metadata.IMetadataSearchableFieldsTable;
import com.renrevik.log4j.Category;
import com.renrevik.util.XmlUtil;
import com.renrevik.util.formatter.Formatter;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;

public class XMLIndexer extends IMetadataIndexer
{
    protected static final String ATTR_VALTYPE = "valueType";
    protected static final String ATTR_GENSEARCH = "generalSearch";
    protected static final String ATTR_ADVSEARCH = "advancedSearch";

    protected static final String FILENAME_DEFAULT = "index-default.xml";
    protected static final String NAMESPACE = "http://renrevik.com/metadata/indexing/";
    protected static final String ATTR_NAMESPACE_PREFIX = "prefix";
    protected static final String ATTR_NAMESPACE_URI = "uri";

    /**
     * Shared by all instances; used for the error logs in init and index.
     */
    protected static Category sLog = Category.getInstance(XMLIndexer.class);

    /**
     * Holds XPathEntry objects built by init, which index walks in list order.
     */
    protected List mXPaths = null;
    /**
     * Kept across index calls and keyed by absolute match path, so each distinct path has its
     * parent string computed only once per indexer.
     */
    protected Map mFullParentXpathMap = null;
    /**
     * Same key as mFullParentXpathMap, holding the absolute path with every bracketed position
     * removed.
     */
    protected Map mXpathMap = null;

    /**
    * Constructor
    */
    public XMLIndexer(IMetadataFactory pFactory, String pArgs)
    {
        super(pFactory, pArgs);
        // Both maps must exist before init runs, and they are never cleared afterwards.
        mFullParentXpathMap = new HashMap();
        mXpathMap = new HashMap();
        init();
    }

    /**
    * Load the XPath string(s) from the XML file
    */
    protected void init()
    {
        // A null or blank argument falls back to the default file name, and getFilename then
        // reports that name.
        if( mArgs == null || mArgs.trim().equals("") )
            mArgs = FILENAME_DEFAULT;
        // Class.getResourceAsStream resolves a name without a leading slash relative to this
        // class's package.
        BufferedInputStream lIS = new BufferedInputStream(getClass().getResourceAsStream(mArgs));
        Document lDoc = XmlUtil.createDocument(lIS);

        // For each XPath, create XPath object and add the return value
        //      to mXPaths
        mXPaths = new ArrayList();
        try
        {
            XPath lXPath = XPath.newInstance("//idx:match");
            lXPath.addNamespace("idx", NAMESPACE);

            // Namespace declarations are read before the match entries so that every match XPath
            // can be given all declared prefixes.
            XPath lNamespaceXPath = XPath.newInstance("//idx:namespace");
            lNamespaceXPath.addNamespace("idx", NAMESPACE);
            List lNamespaceElms = lNamespaceXPath.selectNodes(lDoc);
            List lNamespaces = new ArrayList();
            if( lNamespaceElms != null )
            {
                Iterator lNamespaceIter = lNamespaceElms.iterator();
                while( lNamespaceIter.hasNext() )
                {
                    Element lNamespaceElm = (Element)lNamespaceIter.next();
                    String lPrefix = lNamespaceElm.getAttributeValue(ATTR_NAMESPACE_PREFIX);
                    String lURI = lNamespaceElm.getAttributeValue(ATTR_NAMESPACE_URI);
                    // Each prefix and URI pair is added, in document order, to every match
                    // expression below.
                    lNamespaces.add(Namespace.getNamespace( lPrefix, lURI ));
                }
            }

            List lXPathExprElms = lXPath.selectNodes(lDoc);
            Iterator lIter = lXPathExprElms.iterator();
            while( lIter.hasNext() )
            {
                Element lElm = (Element)lIter.next();
                // The child must be in the idx namespace; its trimmed text becomes the expression
                // evaluated against entries.
                String lXPathExprEntry = lElm.getChild("xpath",
                    Namespace.getNamespace("idx",NAMESPACE)).getTextTrim();
                XPath lXpathEntry = XPath.newInstance(lXPathExprEntry);
                for( int i = 0; i < lNamespaces.size(); i++ )
                    lXpathEntry.addNamespace((Namespace)lNamespaces.get(i));
                String lValType = lElm.getAttributeValue(ATTR_VALTYPE);

                String lGenSearch = lElm.getChild("xpath",
                    Namespace.getNamespace("idx",NAMESPACE)).getAttributeValue(ATTR_GENSEARCH);
                String lAdvSearch = lElm.getChild("xpath",
                    Namespace.getNamespace("idx",NAMESPACE)).getAttributeValue(ATTR_ADVSEARCH);

                // A missing search attribute means true, while any present value other than a
                // case-insensitive "true" means false; for example, "yes" gives false.
                XPathEntry lXPEntry = new XPathEntry(lValType,lXpathEntry,
                    lAdvSearch==null ? true : Boolean.valueOf(lAdvSearch).booleanValue(),
                    lGenSearch==null ? true : Boolean.valueOf(lGenSearch).booleanValue()
                    );

                // insert at top, so the entries are run in reverse of the
                // order in the XML index file
                mXPaths.add(0,lXPEntry);

            }
        }
        catch( JDOMException jde )
        {
            sLog.error("Error initializing XMLIndexer.", jde);
            // A JDOMException leaves the constructor failing, so no indexer is created with a
            // half-built list.
            throw new LoggableException("Error initializing XMLIndexer.", jde);
        }
    }

    protected void setMetadataFactory(IMetadataFactory pFactory)
    {
        // Replaces the factory that writeToDB uses to save entries.
        mFactory = pFactory;
    }

    @Override
    public void index(DBconnection pConn, IMetadataEntry pEntry)
    {
        byte[] lBlob = pEntry.getBlob();
        // A null or empty blob is skipped silently: nothing is parsed and nothing is written.
        if( lBlob == null || lBlob.length == 0 )
            return;
        
        Document lEntryDoc = null;
        try
        {
            // Any parse failure, or a null document, is logged with the entry name and rethrown as
            // a LoggableException.
            lEntryDoc = XmlUtil.createDocument(pEntry.getBlobAsString(),true);
            if( lEntryDoc == null )
                throw new Exception("Failed to create XML document from blob.");
        }
        catch( Exception e )
        {
            e.printStackTrace();
            sLog.error("Error indexing metadata entry [" + pEntry.getName() + "]");
            throw new LoggableException("Error indexing metadata entry.",e);
        }
        index(pConn,pEntry,lEntryDoc);
    }

    public void index( DBconnection pConn, IMetadataEntry pEntry,  Document pDocToIndex)
    {
        try
        {
	        // Tracks absolute paths already written for this document; a node matched by several
	        // entries is written once, by the first entry in mXPaths, which is the last one in the
	        // definition file.
	        Map lXPathEntries = new HashMap();
    	    // Built once per call, then updated in place by writeToDB, so later matches on the
    	    // same plain path see earlier changes.
    	    Map lSearchableCache = createSearchableCache(pConn, pEntry);
    		MetadataIndexTable MetadataIndex = new MetadataIndexTable(pConn);
    		MetadataSearchableFieldsTable MetadataSearchableFields = new MetadataSearchableFieldsTable(pConn);
    	    
	        // For each XPathExpr, search the XML doc
		        Iterator lIter = mXPaths.iterator();
		        while( lIter.hasNext() )
		        {
		            XPathEntry lXPE = (XPathEntry)lIter.next();
		
			        XPath lXPath = lXPE.getXPath(); 
		            // results may be an Element or an Attribute
			        List lMatches = lXPath.selectNodes(pDocToIndex);
			        Iterator lMatchIter = lMatches.iterator();
			        while( lMatchIter.hasNext() )
			        {
			            String lValue = null;
	
			            Object lElm = lMatchIter.next();
			            boolean isElement = lElm instanceof Element;
			            boolean isAttribute = lElm instanceof Attribute;
					    // Elements give their trimmed text and attributes their raw value. Any
					    // other node type leaves lValue null and is skipped.
					    if( isElement )
			                lValue = ((Element)lElm).getTextTrim();
			            else if( isAttribute )
					        lValue = ((Attribute)lElm).getValue();
	
			            // Optimization...
			            // cache out the 2 xpath results (strings) found for abs xpath
			    	    if( lValue != null && !lValue.equals("") )
			    	    {
					        String lXPathStrAbsolute = XmlUtil.calculateXPathToElement(lElm,false,true);
					        String lXpathStr = (String)mXpathMap.get(lXPathStrAbsolute);
					        String lXPathStrParentAbsolute = (String)mFullParentXpathMap.get(lXPathStrAbsolute);
					        // When either cached string is missing, both are recomputed from the
					        // absolute path and both maps are refreshed.
					        if( lXpathStr == null || lXPathStrParentAbsolute == null ) 
					        {
					        	boolean inBracket = false;
					        	StringBuffer lTmpBuffer = new StringBuffer("");
					        	StringBuffer lXPathStrBuff = new StringBuffer("");
					        	StringBuffer lXPathStrParentAbsoluteBuff = new StringBuffer("");
					        	// One pass builds both strings. For "/root[1]/item[2]/name[1]" the
					        	// plain path is "/root/item/name". The parent buffer takes each
					        	// segment when its slash is reached, giving "/root[1]/item[2]/".
					        	// The last segment, "name[1]", is never flushed.
					        	for(int i=0; i<lXPathStrAbsolute.length(); i++)
					        	{
					        		char lCurrChar = lXPathStrAbsolute.charAt(i);
					        		// The '[' is marked before the append check below, so the
					        		// bracket itself is left out of the plain path.
					        		if( lCurrChar == '[' )
					        		{
					        			inBracket = true;
					        		}
					        		
					        		// xpath parent
					        		lTmpBuffer.append(lCurrChar);
					        		if(lCurrChar == '/')
					        		{
					        			// the appended segment includes the '/'
					        			lXPathStrParentAbsoluteBuff.append(lTmpBuffer);
					        			lTmpBuffer = new StringBuffer("");
					        		}
					        		
					        		// xpath (plain, no position)
					        		if( !inBracket )
					        		{
						        		// append to xpath string
					        			lXPathStrBuff.append(lCurrChar);
					        		}
					        		
					        		// The ']' is cleared only after the append check, so the
					        		// closing bracket is dropped as well.
					        		if( lCurrChar == ']' )
					        		{
					        			inBracket = false;
					        		}
					        	}
					        	
					        	// A top-level path such as "/root[1]" leaves only "/", which is
					        	// kept as is.
					        	if( lXPathStrParentAbsoluteBuff.length() > 1 )
					        	{
					        		// remove the trailing '/'
					        		lXPathStrParentAbsoluteBuff.deleteCharAt(lXPathStrParentAbsoluteBuff.length() - 1 );
					        		
					        		// Walks back from the end, deleting characters up to and
					        		// including the last slash. That slash is kept when it is the
					        		// only character left.
					        		if( isAttribute && lXPathStrParentAbsoluteBuff.indexOf("@") >= 0 )
					        		{
					        			// we don't want the attribute in the parent string, so want to remove '/@'
					        			for(int i=lXPathStrParentAbsoluteBuff.length()-1; i>=0; i--)
					        			{
					        				if( lXPathStrParentAbsoluteBuff.charAt(i)=='/')
					        				{
					        					// for the first slash, leave that one if only slash
					        					if( lXPathStrParentAbsoluteBuff.length() != 1 )
					        						lXPathStrParentAbsoluteBuff.deleteCharAt(i);
					        					break;
					        				}
				        					lXPathStrParentAbsoluteBuff.deleteCharAt(i);	        						
					        			}
					        		}
					        	}
					        	
					        	mXpathMap.put(lXPathStrAbsolute, lXPathStrBuff.toString());
					        	mFullParentXpathMap.put(lXPathStrAbsolute, lXPathStrParentAbsoluteBuff.toString());
					            lXpathStr = lXPathStrBuff.toString();
					            lXPathStrParentAbsolute = lXPathStrParentAbsoluteBuff.toString();
					        }
			
					        //  Save this unique result in the DB
					        if( lXPathEntries.get(lXPathStrAbsolute) == null )
					        {
						        // No parent entry is passed, so rows written here never get a
						        // parent ID.
						        writeToDB(MetadataIndex,MetadataSearchableFields,pEntry,null,lXPathStrAbsolute,lXpathStr,lXPathStrParentAbsolute,lValue,lXPE.getValueType(),lSearchableCache,lXPE);
						        lXPathEntries.put(lXPathStrAbsolute, lXpathStr.toString());
					        }
			    			}
			        }
		        }
                // Rows are buffered in the two tables and saved only when the entry has an entity
                // type definition. Otherwise nothing built above is saved.
                if( pEntry._getEntityTypeDef() != null )
	    	        {
	                	MetadataIndex.save();
	        	        MetadataSearchableFields.save();
	    	        }
	        }
		    catch( com.renrevik.exception.LoggableException le )
		    {
		        // Already-wrapped failures, such as a bad date from writeToDB, pass through
		        // unchanged rather than being wrapped twice.
		        throw le;
		    }
            catch( Exception e )
        { 
        	e.printStackTrace();
            sLog.error("Error indexing metadata entry [" + pEntry.getName() + "]");
            // Other failures, including a NUMBER value that Double cannot parse, are logged and
            // wrapped.
            throw new LoggableException("Error indexing metadata entry.",e);
        }
    }

    protected Map createSearchableCache(DBconnection pConn, IMetadataEntry pEntry) throws Exception
	{
    	Map lSearchableCache = new HashMap();
        DBcursorEx lCursor = null;
        try
        {
            // Joins each stored xpath with its searchable flags and indexed column for one entry
            // type.
            String lSql = "select metadataxpaths.xpath,metadatasearchablefields.generalsearch,metadatasearchablefields.advancedsearch,metadatasearchablefields.indexedcolumnname " +
            				"from metadataxpaths,metadatasearchablefields " +
            				"where metadataxpaths.id = metadatasearchablefields.xpathid " +
            				"and " +
            				"metadatasearchablefields.entrytypeid = ?";
            
            lCursor = pConn.getNativeConnection().prepareCursor(lSql);
            lCursor.setLong(1,pEntry._getEntryType().getID());
            boolean rc = lCursor.doSelect();
            // If doSelect returns false the loop is skipped and an empty map is returned, so every
            // path then counts as new.
            while( rc && lCursor.fetch() )
            {
	            String lXPath = lCursor.getString(1);
            	boolean lGeneralSearch = lCursor.getBoolean(2);
            	boolean lAdvancedSearch = lCursor.getBoolean(3);
            	String lIndexedColumnName  = lCursor.getString(4);
            	// Keyed by the plain xpath string, which writeToDB looks up with the position-free
            	// path.
            	lSearchableCache.put(lXPath, new SearchableState(lAdvancedSearch,lGeneralSearch,lIndexedColumnName));
            }            
        }
        catch( Exception ex )
        {
        	throw ex;
        }
        finally
        {
            // The cursor is released whether the query succeeds or fails.
            if( lCursor != null )
                lCursor.cleanup();
        }
        return lSearchableCache;
	}
    
    /**
     * Builds one index entry, fills in the value by type, decides how to treat the path's
     * searchable state, and hands the entry to the factory.
     */
    protected IMetadataIndexEntry writeToDB(IMetadataIndexTable pMetadataIndex, IMetadataSearchableFieldsTable pMetadataSearchableFields, IMetadataEntry pMetadataEntry,
			IMetadataIndexEntry pCurrentParent, String pXPathAbsolute, String pXPathAmbiguous, String pXPathParentAbsolute,
			String pMatchValue, String pValueType, Map pSearchableCache, XPathEntry pOriginalEntry )
    {
        IMetadataIndexEntry lIndexEntry = new MetadataIndexEntryImpl();

        lIndexEntry.setMetadataEntry(pMetadataEntry);
        if( pCurrentParent != null )
            lIndexEntry.setParentID(pCurrentParent.getID());

        lIndexEntry.setPath(pXPathAmbiguous);
        lIndexEntry.setXPathAbsolute(pXPathAbsolute);
        lIndexEntry.setXPathParentAbsolute(pXPathParentAbsolute);
        // Without an originating entry both flags default to true.
        lIndexEntry.setAdvancedSearchable(pOriginalEntry==null ? true : pOriginalEntry.isAdvancedSearch());
        lIndexEntry.setGeneralSearchable(pOriginalEntry==null ? true : pOriginalEntry.isGeneralSearch());

        // A null value type is treated as STRING, so an XPathEntry built with a null type still
        // stores a string.
        if( pValueType == null || pValueType.equals("STRING") )
        {
            // default is STRVAL
            lIndexEntry.setStringValue(pMatchValue);
            lIndexEntry.setIndexedColumnName("STRVAL");
        }
        else if( pValueType.equals("NUMBER") )
        {
            // A non-numeric value throws from the Double constructor before anything is saved.
            lIndexEntry.setNumericValue(new Double(pMatchValue));
            lIndexEntry.setIndexedColumnName("NUMVAL");
        }
        else if( pValueType.equals("DATE") )
        {
            // A date that fails to parse throws a LoggableException, which index() rethrows, so
            // the entry is not saved. Value types other than STRING, NUMBER and
            // DATE get neither a value nor a column name.
            try
            {
                lIndexEntry.setDateValue(Formatter.parseXMLSchemaDate(pMatchValue, null));
                lIndexEntry.setIndexedColumnName("DATEVAL");
            }
            catch( Exception e )
            {
                e.printStackTrace();
                throw new LoggableException("Error parsing date value [" + pMatchValue + "].", e);
            }
        }

    	boolean lSaveSearchable = false;
    	boolean lForce = false;
    	
    	// This cache is checked on save to indicate if there is a need
    	// to rewrite the searchable state for this path in the metadata
    	// index tables
    	if( pSearchableCache.get(pXPathAmbiguous) == null )
    	{
    		lSaveSearchable = true;
    		pSearchableCache.put(pXPathAmbiguous, new SearchableState(lIndexEntry.isAdvancedSearchable(),lIndexEntry.isGeneralSearchable(),lIndexEntry.getIndexedColumnName()));
    	}
    	else
    	{
    		SearchableState lState = (SearchableState)pSearchableCache.get(pXPathAmbiguous);
    		if( lIndexEntry.isAdvancedSearchable() != lState.isAdvancedSearch() ||
    			lIndexEntry.isGeneralSearchable() != lState.isGeneralSearch() )
    		{
    			lSaveSearchable = true;
    			lForce = true;
    			pSearchableCache.put(pXPathAmbiguous, new SearchableState(lIndexEntry.isAdvancedSearchable(),lIndexEntry.isGeneralSearchable(),lIndexEntry.getIndexedColumnName()));
    		}
    	}
        // The factory receives both tables together with the save and force decisions, and it
        // alone performs the write.
        mFactory.saveIndexEntry(pMetadataIndex,pMetadataSearchableFields,lIndexEntry, lSaveSearchable, lForce);
    	return lIndexEntry;
    }

    public String getFilename()
    {
        // After init this is the resource name actually loaded.
        return mArgs;
    }

    public List getXPaths()
    {
        // Returns the live list, so callers see entries in evaluation order, reversed from the
        // file.
        return mXPaths;
    }

    /**
     * Immutable record of one path's advanced and general search flags and its indexed column, as
     * stored or as last written during a run.
     */
    public static class SearchableState
    {
    	protected boolean isAdvancedSearch = true;
    	protected boolean isGeneralSearch = true;
    	protected String lIndexedColumnName = "";
    	public SearchableState(boolean pAdvancedSearch, boolean pGeneralSearch, String pIndexedColumnName)
    	{
    		isAdvancedSearch = pAdvancedSearch;
    		isGeneralSearch = pGeneralSearch;
    		lIndexedColumnName = pIndexedColumnName;
    	}
    	
    	public String getIndexedColumnName()
    	{
    		return lIndexedColumnName;
    	}
    	
    	public boolean isAdvancedSearch()
    	{
    		return isAdvancedSearch;
    	}
        public boolean isGeneralSearch()
    	{
    		return isGeneralSearch;
    	}
    }
    
    public static class XPathEntry
    {
        /**
         * The constructor always overwrites this default, even with null.
         */
        protected String mValueType = "STRING";
        protected XPath mXPath = null;
        protected boolean isAdvancedSearch = true;
        protected boolean isGeneralSearch = true;
        /**
         * Pairs a compiled expression with the value type and the two flags read from a match
         * element.
         */
        public XPathEntry(String pValueType, XPath pXPath, boolean pIsAdvancedSearch, boolean pIsGeneralSearch)
        {
            mValueType = pValueType;
            mXPath = pXPath;
            isAdvancedSearch = pIsAdvancedSearch;
            isGeneralSearch = pIsGeneralSearch;
        }
        public boolean isAdvancedSearch()
        {
        	return isAdvancedSearch;
        }
        public boolean isGeneralSearch()
        {
        	return isGeneralSearch;
        }

        public String getValueType()
        {
            return mValueType;
        }
        public XPath getXPath()
        {
            return mXPath;
        }
    }

}
