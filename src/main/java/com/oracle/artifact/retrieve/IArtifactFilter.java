/*
 * Callback that returns a boolean verdict on a record found under a parent asset ID, given a
 * database connection; it may throw any exception.
 */
package com.oracle.artifact.retrieve;

import com.renrevik.db.DBconnection;

/*****************************************************************************
*	Callback interface for filtering Asset graphs
****************************************************************************/
public interface IArtifactFilter 
{
	public boolean filter(DBconnection dbc, long parentAssetID, ArtifactRecord record)
		throws Exception;
}
