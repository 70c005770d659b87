/*
 * Saving a relationship type that has no complement must throw a RuntimeException. The type's id
 * must stay 0 afterwards.
 */
package com.renrevik.geneva.relationships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renrevik.db.DBconnection;

import org.junit.Test;

public class RelationshipTypeFactoryTest
{
	@Test
	public void aTypeWithoutComplementIsRefusedAndStaysUnsaved() throws Exception
	{
		DBconnection lConn = new DBconnection("RelationshipTypeFactoryTest");
		try
		{
			RelationshipTypeImpl lType = new RelationshipTypeImpl();
			lType.setName("alone");
			lType.setPrimaryEntityType("user");
			lType.setSecondaryEntityType("user");
			try
			{
				RelationshipTypeFactory.getInstance().save(lConn, lType);
				fail("saved without a complement");
			}
			catch (RuntimeException e)
			{
			}
			// The id is still 0, so the failed save left no id on the object.
			assertEquals(0, lType.getID());
		}
		finally
		{
			lConn.cleanup();
		}
	}
}
