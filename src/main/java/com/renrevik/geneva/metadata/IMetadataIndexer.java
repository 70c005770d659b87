package com.renrevik.geneva.metadata;

/**
 * Metadata index builder. 
 */
public abstract class IMetadataIndexer {

    // The factory storing the index
    protected IMetadataFactory mFactory = null;

    // The args string
    protected String mArgs = null;
    
    /** 
     * Construct IMetadataIndexer
     * 
     * @param pFactory The factory instance to connect to.
     * @param pArgs The indexer dependent arguments. 
     */
    public IMetadataIndexer( IMetadataFactory pFactory, String pArgs ){

	// Both values are stored as given, with no null check. The format of mArgs is defined by each
	// subclass.
	mFactory = pFactory;
	mArgs = pArgs;

    }

    /**
     * Indexes the given metadata entry.
     * 
     * @param pConn The database connection.
     * @param pEntry The metadata entry. 
     */
    abstract public void index( com.renrevik.db.DBconnection pConn,  IMetadataEntry pEntry );

}
