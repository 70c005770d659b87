package com.renrevik.registry.savedsearch;

import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.log4j.Category;
import com.renrevik.util.XmlUtil;
import com.renrevik.util.formatter.Formatter;

import java.util.Date;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This is the SavedSeach JavaBean object.
 * 
 */
public class SavedSearch implements IEntity {
    //=========================================================================
    // Static Elements.
    //=========================================================================

    // get a reference to the log4j Logger 
    protected static Category log = Category.getInstance(SavedSearch.class);
	
	/**
	 * Entity type reported by getEntityType and used as the entity-type string when delete clears
	 * metadata and entity links. It differs from the entityType attribute in the XML, which is
	 * "asset".
	 */
	public final static String ENTITYTYPE = "savedsearch";

    //=========================================================================
    // Object Elements.
    //=========================================================================
	
	// ID of the SearchCriteria in the database, 0 means the crit does not exist in the database.
    protected long mID = 0;

    // user supplied name of the SavedSearch.
    protected String mName = null;

    // user supplied description of the SavedSearch.
    protected String mDescription = null;

    // date/time that the SavedSearch was saved in the database
	protected Date mSavedDate = null;

	// The search term group of this SavedSearch.
	protected SearchTermGroup mSearchTermGroup = null;

	// The Metadata representation of the SearchTermGroup for this SavedSearch.
	protected IMetadataEntry mMetadata = null;


    //=========================================================================
    // Constructors.
    //=========================================================================
	
	public SavedSearch() {}
				
	/**
	 * Builds the search from a parsed document. It throws when the root element is not "search".
	 */
	public SavedSearch(Document pDoc) throws Exception {
		fromXML(pDoc);
	}
		
    //=========================================================================
    // Access Methods (get/set).
    //=========================================================================

    public long getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public Date getSavedDate() {
        return mSavedDate;
    }

	public SearchTermGroup getSearchTermGroup() {
		return mSearchTermGroup;
	}

    public void setID(long id) {
		mID = id;
	}

    public void setName(String pName) {
		mName = pName;
	}

    public void setDescription(String pDescription) {
		mDescription = pDescription;
	}

    public void setSavedDate(Date pSavedDate) {
		mSavedDate = pSavedDate;
	}

	public void setSearchTermGroup(SearchTermGroup pSearchTermGroup) {
		mSearchTermGroup = pSearchTermGroup;		
	} 

	/**
	 * Expects a root of "searchTerm", the wrapper that load adds around the stored blob. Any other
	 * root returns with the current group left as it was. Parse errors are logged at debug and not
	 * rethrown.
	 */
	public void setSearchTermGroup(String pXML) {
    
		Document lDoc = XmlUtil.createDocument(pXML);
		
		// All Search Criteria XML starts with this root element
		if(!(lDoc.getRootElement().getName().equalsIgnoreCase("searchTerm"))) {
			return;
		}
		  
		try {
			Element lSearchTermElement = lDoc.getRootElement();
			List searchTerms = lSearchTermElement.getChildren();
			// Only the first child element becomes the group; later children are ignored. An empty
			// root throws here and is caught below, so the previous group stays.
			Element searchTerm = (Element)searchTerms.get(0);
			// The field is replaced before fromXML runs, so if that call fails the group is a
			// fresh, partly filled one.
			mSearchTermGroup = new SearchTermGroup();
			mSearchTermGroup.fromXML(searchTerm);
			
		} catch (Exception e) {
			log.debug(e.getMessage(), e);
		}
	   }

    /**
     * Writes the format that fromXML(Document) reads back. Name and description pass through
     * Formatter.formatForXML. A search term group must be set before this is called.
     */
    public String toXML() {
		
	StringBuffer xml = new StringBuffer();
	
	// Start of SavedSearch - begin tag
	xml.append("<search ");
	// entityType is always "asset"; fromXML ignores the whole document for any other value.
	xml.append("id=\"").append(getID()).append("\" ")
	   .append("entityType=\"").append("asset").append("\" ");
	   xml.append(">");
	xml.append("\r\n");

	// Name of Saved Search
	xml.append("<name>").append(Formatter.formatForXML(getName())).append("</name>");
	xml.append("\r\n");
	
	// Description of Saved Search
	xml.append("<description>").append(Formatter.formatForXML(getDescription())).append("</description>");
	xml.append("\r\n");		
	
		// Root of query - begin tag
		xml.append("<searchTerm>");
		xml.append("\r\n");
		// The group XML is wrapped in searchTerm; fromXML reads its "group" child.
		xml.append(getSearchTermGroup().toXML());
		xml.append("</searchTerm>");
		xml.append("\r\n");
	
		// End of SavedSearch - end tag
		xml.append("</search>");
	
		return xml.toString();
    }


    public void fromXML(String pXML) throws Exception {    
		Document lDoc = XmlUtil.createDocument(pXML);
		fromXML(lDoc);
    }
	
	/**
	 * Element and attribute names are compared case-insensitively. The entityType attribute must
	 * be present.
	 */
	public void fromXML(Document pDoc) throws Exception {  
		
	   // All Saved Search XML starts with this root element
	   if(!(pDoc.getRootElement().getName().equalsIgnoreCase("search"))) {
		   throw new Exception("Invalid root element: '" + pDoc.getRootElement().getName() + "'.  Expected: 'search'.");
	   } 
	   
	   Element lSearchElement = pDoc.getRootElement();
	   if (lSearchElement != null) {
		   Attribute lAttr = null;

		 // Required property - value is 'asset'
		   lAttr = lSearchElement.getAttribute("entityType");
		   String lEntityType = lAttr.getValue();
		   if (lEntityType.equalsIgnoreCase("asset")) {
			   lAttr = lSearchElement.getAttribute("id");
			   if (lAttr != null) {
				   try {
					   // An id that is not a valid long becomes 0, which save treats as a new
					   // search and inserts.
					   setID(lAttr.getLongValue());
				   } catch (Exception e) {
					   setID(0);
				   }
			   }
		   }
		   else {
			   // With any other entity type, nothing further is read and the fields keep their
			   // previous values.
			   return;
		   }
		   
		   List lElementList = lSearchElement.getChildren();
		
		   // Unknown elements are skipped. If an element repeats, the last one wins.
		   for(int i=0; i<lElementList.size(); i++) {
			   Element lElem = (Element) lElementList.get(i);	   
			
				if (lElem.getName().equalsIgnoreCase("name")) {
					setName(lElem.getValue());
				} else if (lElem.getName().equalsIgnoreCase("description")) {
					setDescription(lElem.getValue());
				} else if (lElem.getName().equalsIgnoreCase("searchTerm")) {
					Element lGroupElement = lElem.getChild("group");
					mSearchTermGroup = new SearchTermGroup();				
					mSearchTermGroup.fromXML(lGroupElement);
		   		}
		   }	  
	   }
   }
	
	
    //=========================================================================
    // IEntity delegates
    //=========================================================================
    
    /* 
     * @see com.renrevik.geneva.entity.IEntity#getEntityType()
     */
    public String getEntityType() {
        return ENTITYTYPE;
    }

    /* 
     * @see com.renrevik.geneva.entity.IEntity#getKey()
     */
    public String getKey() {
        // The key is the decimal ID. An unsaved search gives "0", the same as the portlet's empty
        // key.
        return String.valueOf(mID);
    }

	/* 
	 * @see com.renrevik.geneva.entity.IEntity#getActiveStatus()
	 */
	public int getActiveStatus() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.renrevik.geneva.entity.IEntity#setActiveStatus(int)
	 */
	public void setActiveStatus(int activeStatus) {
	}
	
    /* 
     * @see com.renrevik.geneva.entity.IEntity#setEntityType(java.lang.String)
     */
    public void setEntityType(String entitytype) {
    }
    
    /* 
     * @see com.renrevik.geneva.entity.IEntity#getUpdatedDate()
     */
    public Date getUpdatedDate() {
		return null;
    }
    
    /* (non-Javadoc)
     * @see com.renrevik.geneva.entity.IEntity#setUpdatedDate(java.util.Date)
     */
    public void setUpdatedDate(Date pDate) {
    }
    
	/* 
	 * @see com.renrevik.geneva.entity.IEntity#getOverWriteFlag()
	 */
	public boolean getOverWriteFlag() {
		return false;
	}

	/* 
	 * @see com.renrevik.geneva.entity.IEntity#setOverWriteFlag(boolean)
	 */
	public void setOverWriteFlag(boolean pFlag) {
	}

	/* 
	 * @see com.renrevik.geneva.entity.IEntity#getDisplayName()
	 */
	public String getDisplayName() {
		// The display name is the user-supplied name, so it is null until a name is set.
		return mName;
	}
	
    /* 
     * @see com.renrevik.geneva.entity.IEntity#setKey(java.lang.String)
     */
    public void setKey(String pKey) {
    }
	
    public IMetadataEntry getMetadata() {
        return mMetadata;
    }

    public void setMetadata(IMetadataEntry pMetadata) {
        mMetadata = pMetadata;
    }
}
