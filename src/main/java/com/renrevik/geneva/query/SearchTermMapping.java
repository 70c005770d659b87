package com.renrevik.geneva.query;

/**
 * This class provides a mapping between the name of the search term and the SQL
 * columns it maps to.
 */
public class SearchTermMapping implements ISearchTermMapping
{
    /**
     * Both values are stored as given, with no null or format check.
     */
    String    mTermKey = null;
    String    mSqlRep = null; 


    /**
     * Default Constructor
     * 
     * @param pTerm Query Term
     * @param pSqlMapping SQL table column(s) mapped to from the query term above.
     */
    public SearchTermMapping(String pTerm, String pSqlMapping)
    {
        mTermKey = pTerm;
        mSqlRep = pSqlMapping;    
    }


    /**
     * @see com.renrevik.geneva.query.ISearchTermMapping#getSearchTermKey()
     */
    public String getSearchTermKey()
    {
        return mTermKey;
    }


    /**
     * @see com.renrevik.geneva.query.ISearchTermMapping#getSQLRepresentation()
     */
    public String getSQLRepresentation()
    {
        // Returned unchanged, as passed to the constructor. Callers place this text into SQL or
        // HQL conditions.
        return mSqlRep;
    }
}
