package com.renrevik.geneva.query;

import com.renrevik.geneva.query.terms.BTW;
import com.renrevik.geneva.query.terms.DateRangeSearchTerm;
import com.renrevik.geneva.query.terms.EQ;
import com.renrevik.geneva.query.terms.EQIC;
import com.renrevik.geneva.query.terms.GT;
import com.renrevik.geneva.query.terms.GTE;
import com.renrevik.geneva.query.terms.IN;
import com.renrevik.geneva.query.terms.LIKE;
import com.renrevik.geneva.query.terms.LIKEIC;
import com.renrevik.geneva.query.terms.LT;
import com.renrevik.geneva.query.terms.LTE;
import com.renrevik.geneva.query.terms.NEQ;
import com.renrevik.geneva.query.terms.NOTIN;
import com.renrevik.geneva.query.terms.SearchTerm;
import com.renrevik.geneva.query.terms.TabStatusSearchTerm;
import com.renrevik.util.HashMapList;
import com.renrevik.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 *  This class defines a grouped list of search terms that may be combined by a qualifier (i.e. AND or OR).
 */
public class SearchTermGroup implements ISearchElement
{
    // Static variables...
    public static final String OPERATOR_EQ = "eq";
    public static final String OPERATOR_EQIC = "eqic";
    public static final String OPERATOR_LIKE = "like";
    public static final String OPERATOR_LIKEIC = "likeic";
    public static final String OPERATOR_NEQ = "neq";  
    public static final String OPERATOR_LT = "lt";
    public static final String OPERATOR_LTE = "lte";
    public static final String OPERATOR_GT = "gt";
    public static final String OPERATOR_GTE = "gte";
    public static final String OPERATOR_IN = "in";
    public static final String OPERATOR_NOTIN = "notin";
    public static final String OPERATOR_BTW = "btw";

    // Qualifiers
    public static final String QUALIFIER_OR = "or";
    public static final String QUALIFIER_AND = "and";

    public static final String TYPE_STRING = "string";
    public static final String TYPE_INT = "int";
    public static final String TYPE_LONG = "long";
    public static final String TYPE_FLOAT = "float";
    public static final String TYPE_DOUBLE = "double";
    public static final String TYPE_DATE = "date";

    // Member variables.
    Map            mSearchTerms = new HashMapList();
    /**
     * Holds only SearchTermGroups. getSearchElements casts each entry to that type.
     */
    List			 mSubCriteria = new ArrayList();
    String         mOperator = QUALIFIER_AND;
    String[]       mOrderBy = null;
	   
      
    /**
     *
     * @return All <code>ISearchElement</code>s in this <code>SearchTermGroup</code>.
     */
    public ISearchElement[] getSearchElements()
    {
        // Elements from the term map come first, including groups parsed by fromXML. The
        // sub-groups in mSubCriteria follow.
        Collection              lVals = mSearchTerms.values();
        Iterator                lIter = lVals.iterator();
        List                    lRet = new ArrayList();
        
        while(lIter.hasNext())
        {
            List lList = (List)lIter.next();
            lRet.addAll(lList);
        }
        if(mSubCriteria != null)
        {
        	lIter = mSubCriteria.iterator();
        	while(lIter.hasNext())
        	{
        		ISearchElement    stg = (SearchTermGroup)lIter.next();
        		lRet.add(stg);
        	}
            
        }
        return (ISearchElement [])lRet.toArray(new ISearchElement[0]);
    }
    
    
	/**
	 * Gets an array of <code>SearchTerm</code>s.
	 */
	public SearchTerm[] getSearchTerms()
	{
        Collection              lVals = mSearchTerms.values();
        Iterator                lIter = lVals.iterator();
        List                    lRet = new ArrayList();
        
        while(lIter.hasNext())
        {
            List lList = (List)lIter.next();
            // Only the first element of each list is type-checked. A list is taken to hold one
            // kind of element, so groups stored under the group key are skipped whole.
            if(lList.get(0) instanceof SearchTerm)
            	lRet.addAll(lList);
        }

        return (SearchTerm [])lRet.toArray(new SearchTerm[0]);
	}


	/**
	 * Sets all search terms.
	 */
	public void setSearchTerms(SearchTerm[] pTerms)
	{
		// A null array or a null element throws a NullPointerException.
		for(int i = 0; i < pTerms.length; i++)
		{
            mSearchTerms.put(pTerms[i].getKey(), pTerms[i]);
		}
	}


	/**
	 * Default operator is <code>OPERATOR_EQ</code>.
   * @param pTermName
   * @param pTermValue 
	 */
	public void addSearchTerm(String pTermName, String pTermValue) 
	{
		// The value type is not set here, so it stays whatever EQ sets by default.
		mSearchTerms.put(pTermName, new EQ(pTermName, pTermValue));    
	}


	/**
	 * @param pTermName
   * @param pTermValue
   * @param pOp
	 */
	public void addSearchTerm(String pTermName, String pTermValue, String pOp) 
	{
		mSearchTerms.put(pTermName, createNewSearchTerm(pTermName, pTermValue, pOp, TYPE_STRING));    
	}


	/**
   * @param pTermName
   * @param pTermValue
   * @param pOp
   * @param pValueType
	 */
	public void addSearchTerm(String pTermName, String pTermValue, String pOp, String pValueType) 
	{
		mSearchTerms.put(pTermName, createNewSearchTerm(pTermName, pTermValue, pOp, pValueType));
	}

	
	/**
   * @param pTermName
   * @param pTermValue
   * @param pOp
   * @param pValueType
   * @return SearchTerm
	 */
	private SearchTerm createNewSearchTerm(String pTermName, String pTermValue, String pOp, String pValueType)
	{
        SearchTerm	lRet = null;
        
        // A null operator means EQ, and operator names match ignoring case. An unrecognised
        // operator falls through every branch and is rejected with an IllegalArgumentException.
        if(pOp == null || pOp.equalsIgnoreCase(OPERATOR_EQ))
        {
        	lRet = new EQ(pTermName, pTermValue);
        	lRet.setValueType(pValueType);
        }
        else if(pOp.equalsIgnoreCase(OPERATOR_BTW))
        {
        	// Range and set operators get a one-element array holding the single value given.
        	lRet = new BTW(pTermName, new String[]{pTermValue});    
        	lRet.setValueType(pValueType);
        }
        else if(pOp.equalsIgnoreCase(OPERATOR_EQIC))
        {
        	lRet = new EQIC(pTermName, pTermValue);    
        	lRet.setValueType(pValueType);
        }
        else if(pOp.equalsIgnoreCase(OPERATOR_GT))
        {
        	lRet = new GT(pTermName, pTermValue);
        	lRet.setValueType(pValueType);
        }
        else if(pOp.equalsIgnoreCase(OPERATOR_GTE))
        {
        	lRet = new GTE(pTermName, pTermValue);
        	lRet.setValueType(pValueType);
        }
        else if(pOp.equalsIgnoreCase(OPERATOR_IN))
        {
        	lRet = new IN(pTermName, new String[]{pTermValue}); 
        	lRet.setValueType(pValueType);
        }
        else if(pOp.equalsIgnoreCase(OPERATOR_LIKE))
        {
        	lRet = new LIKE(pTermName, pTermValue);
        	lRet.setValueType(pValueType);
        }
        else if(pOp.equalsIgnoreCase(OPERATOR_LIKEIC))
        {
        	lRet = new LIKEIC(pTermName, pTermValue);
        	lRet.setValueType(pValueType);
        }
        else if(pOp.equalsIgnoreCase(OPERATOR_LT))
        {
        	lRet = new LT(pTermName, pTermValue);
        	lRet.setValueType(pValueType);
        }
        else if(pOp.equalsIgnoreCase(OPERATOR_LTE))
        {
        	lRet = new LTE(pTermName, pTermValue);
        	lRet.setValueType(pValueType);
        }
        else if(pOp.equalsIgnoreCase(OPERATOR_NEQ))
        {
        	lRet = new NEQ(pTermName, pTermValue);
        	lRet.setValueType(pValueType);
        }
        else if(pOp.equalsIgnoreCase(OPERATOR_NOTIN))
        {
        	lRet = new NOTIN(pTermName, new String[]{pTermValue});
        	lRet.setValueType(pValueType);
        }
        
        if(lRet == null)
        	throw new IllegalArgumentException("Unsupported operator: " + pOp);
        return lRet;
	}
	
	/**
	 * Adds the given search term under its key.
	 * @param pTerm
	 */
	public void addSearchTerm(SearchTerm pTerm)
	{
		mSearchTerms.put(pTerm.getKey(), pTerm);
	}
	

	/**
	 * For {@link DateRangeSearchTerm} and {@link TabStatusSearchTerm} the operator is set
	 * on the passed in term itself. Any other SearchTerm will be converted to a new
	 * search term with the given operator.
	 * @param pTerm
	 * @param pOperator
	 */
	public void addSearchTerm(SearchTerm pTerm, String pOperator)
	{
		// Only these two types keep their own instance with the new operator. Any other term is
		// rebuilt with its key, value type and all of its values.
		if(pTerm instanceof DateRangeSearchTerm || pTerm instanceof TabStatusSearchTerm)
		{
			pTerm.setOperator(pOperator);
			mSearchTerms.put(pTerm.getKey(), pTerm);
		}
		else
		{
			SearchTerm lTerm = createNewSearchTerm(pTerm.getKey(), pTerm.getValue(), pOperator, pTerm.getValueType());
			lTerm.setValues(pTerm.getValues());
			mSearchTerms.put(pTerm.getKey(), lTerm);		
		}
	}
	

	/**
	 * Search through the list of search terms for one matching a specific key. If one is found, it is returned.
	 * If not, null is returned.
	 * @param pTermName search term key 
	 * @return first search with <code>pTermName</code> as its key
	 */
	protected SearchTerm getSearchTerm(String pTermName)
	{
		// Returns the first term under the key, or null if the key is missing or its list is
		// empty.
		List	lTerms = (List)mSearchTerms.get(pTermName);
		if (lTerms == null || lTerms.size() == 0)
			return null;
		return (SearchTerm) lTerms.get(0); 
	}
	
	
	/**
	 * Get list of SearchTerm objects which have the given name.
	 * @param pTermName name of search term
	 * @return list of search terms
	 */
	public List findSearchTerms(String pTermName)
	{
		// Returns null when nothing was stored under the key.
		return (List)mSearchTerms.get(pTermName);
	}
	
	
	/**
	 * Call {@link #findSearchTerms} and return the first SearchTerm.  Return null if no terms with <code>pTermName</code> exist.
	 * @param pTermName name of search term
	 * @return SearchTerm or null
	 */
	public SearchTerm findSearchTerm(String pTermName)
	{
		List lMatches = this.findSearchTerms(pTermName);
		if (lMatches == null || lMatches.size() <= 0)
			return null;
			
		return (SearchTerm) lMatches.get(0);
	}
	
    
    /**
     * Return the key associated with each search term style.
     * 
     * @return array of keys that are used for this type of search term
     */
    public String[] getSupportedKeys()
    {
        // The base group supports no keys. Subclasses return their own list.
        return new String[0];
    };
    
    
    /**
     * Return the sub groups of search term criteria.
     * 
     * @return SearchTermGroup[]
     */
    public SearchTermGroup[] getSearchTermGroups()
    {
        // Returns only groups added through addSearchTermGroup or setSearchTermGroups. Groups read
        // by fromXML live in the term map instead.
        return (SearchTermGroup[]) mSubCriteria.toArray(new SearchTermGroup[0]);
    };
    
    
	/**
	 * @param subCriteria
	 */
	public void setSearchTermGroups(SearchTermGroup[] subCriteria)
	{
		// copied so that addSearchTermGroup can still add to the list
		mSubCriteria = new ArrayList(Arrays.asList(subCriteria));
	}


	/**
	 * @param pCrit
	 */
	public void addSearchTermGroup(SearchTermGroup pCrit)
	{
		// A null group is ignored rather than stored.
		if (pCrit == null)
			return;
		mSubCriteria.add(pCrit);
	}


    /**
     * @return operator concatenating result set, QUALIFIER_AND by default.
     */
    public String getQualifier()
    {
        return mOperator;
    }


	/**
	 * @param operator
	 */
	public void setQualifier(String operator)
	{
		// Any string is accepted, including null.
		mOperator = operator;
	}


    /**
     * Set the collection of columns that will be used in an ORDER BY clause
     * 
     * @param pOrderByColumns  list of column names (field names from Criteria object)
     */
    public void setOrderBy(String[] pOrderByColumns)
    {
        // Stores the caller's array itself, so later changes to that array show through here.
        mOrderBy = pOrderByColumns;
    }  
    

    /**
     * Get the search term attributes that will be used in the ORDER BY clause.
     *
     * @return collection of attributes that will be used in the ORDER BY clause.
     */
    public String[] getOrderBy()
    {
        return mOrderBy;   
    }

   
    /**
     * Create an Xml document populated with the data from this search criteria object.
     * @return String  XML version of the criteria object.
     */
    public String toXML()
    {
        StringBuffer    lXML = new StringBuffer();
        String          newline = "\r\n";
        
        // A null qualifier is written as an empty attribute value.
        lXML.append("<group qualifier=\"" + checkNull(mOperator) + "\">").append(newline);

		// The term map is written in its key-set order, then the sub-groups in mSubCriteria. The
		// order-by columns are not written.
		Iterator lSearchTermKeys = mSearchTerms.keySet().iterator();
		while (lSearchTermKeys.hasNext())
		{
			String lSearchTermKey = (String)lSearchTermKeys.next();
			List lSearchTermList = (List)mSearchTerms.get(lSearchTermKey);
			Iterator lSearchTerms = lSearchTermList.iterator();
			while (lSearchTerms.hasNext())
			{
				ISearchElement lSearchElement = (ISearchElement) lSearchTerms.next();
				lXML.append(lSearchElement.toXML());
			}
		}
		Iterator lSubGroups = mSubCriteria.iterator();
		while (lSubGroups.hasNext())
		{
			lXML.append(((SearchTermGroup)lSubGroups.next()).toXML());
		}
        lXML.append("</group>").append(newline);
        return lXML.toString();
    }


    /**
     * Populate a criteria object with the data from the given XML data.
     * @param pXML the XML data.
     * @throws Exception
     */
    public void fromXML(String pXML) 
        throws Exception
    {
        Document lDoc = XmlUtil.createDocument(pXML);
        Element lGroupElement = lDoc.getRootElement();
        this.fromXML(lGroupElement);        
    }


    /**
     * Populate the criteria object with data from the given JDOM element.
     * @param pGroupElement the group element.
     * @throws Exception
     */
	public void fromXML(Element pGroupElement) throws Exception
    {
        ISearchElement lSearchItem = null;
        
        // The root element must be named "group", compared ignoring case.
        if(!pGroupElement.getName().equalsIgnoreCase("group"))
            throw new Exception("Invalid element: '" + pGroupElement.getName() + "'.  Expected: 'group'.");
        
        // Without a qualifier attribute the current qualifier is kept, which is "and" unless it
        // was changed. The field is written directly here, bypassing setQualifier.
        Attribute lAttr = pGroupElement.getAttribute("qualifier");
        if(lAttr != null)
           this.mOperator = lAttr.getValue(); 
        
        if(pGroupElement != null)
        {
            List lElementList = pGroupElement.getChildren();
            for(int i = 0; i < lElementList.size(); i++)
            {
                Element lElem = (Element)lElementList.get(i);
                if(lElem.getName().equalsIgnoreCase("term"))
                {
                   // Parsed items are added to whatever the group already holds. Calling this
                   // twice accumulates terms instead of replacing them.
                   lSearchItem = new SearchTerm();
                   lSearchItem.fromXML(lElem);
                   mSearchTerms.put(lSearchItem._getKey(), lSearchItem);
                }
                else if(lElem.getName().equalsIgnoreCase("group"))
                {
                    // A nested group is always a plain SearchTermGroup. It is stored in the term
                    // map under the shared group key, not in mSubCriteria.
                    lSearchItem = new SearchTermGroup();
                    lSearchItem.fromXML(lElem);
                    mSearchTerms.put(lSearchItem._getKey(), lSearchItem);
                }
                else
                {
                    // Any other child element aborts parsing. Items added before it remain in the
                    // group.
                    throw new Exception("Invalid element: '" + lElem.getName() + "'.  Expected: 'group' or 'term'.");
                }
            }
        }
    }
    
    
    /**
     * Returns an empty string or the input string if not null.
     * @param pString the input string
     * @return "" if input is null
     */
    private String checkNull(String pString)
    {
        if(pString == null)
            return "";
        return pString;
    }
    
    
    /** 
     * The key associated with this search term.
     * @return String.
     */
    public String _getKey()
    {
        // Every group returns this same key, so all nested groups read from XML share one map
        // entry.
        return "SearchTermGroup";
    }     
}
