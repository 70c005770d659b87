package com.renrevik.enterprise.metadata.indexing;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.geneva.metadata.IMetadataIndexer;

/**
 * An indexer that never writes any index rows.
 */
public class NoOpIndexer extends IMetadataIndexer 
{
    /**
     * IndexerFactory calls this (IMetadataFactory, String) signature reflectively.
     */
    public NoOpIndexer(IMetadataFactory pFactory, String pIndexingArgs)
    {
        super(pFactory, pIndexingArgs);
    }

    /**
     * Entries of a type mapped to this class get no index rows.
     */
    @Override
    public void index(DBconnection pConn, IMetadataEntry pEntry)
    {
        //this is a no op.  Do nothing
    }


}
