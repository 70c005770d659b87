/*
 * Callback that is handed a database connection, a parent asset ID and a record and returns
 * nothing; it may throw any exception.
 */
package com.oracle.artifact.retrieve;

import com.renrevik.db.DBconnection;

/*****************************************************************************
*	Callback interface for traversing an Asset graph
****************************************************************************/
public interface IArtifactVisitor 
{
	public void visit(DBconnection dbc, long parentAssetID, ArtifactRecord record)
		throws Exception;
}
