/*
 * Exercises MetadataFactory against the "test" database. One test saves an indexed entry type and
 * an entry carrying an XML blob, then reads the entry and its index entries back. The other checks
 * that two paths differing in one character get distinct path IDs. Each test opens its own
 * DBconnection and releases it in a finally block.
 */
package com.renrevik.enterprise.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.indexing.XMLIndexer;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.metadata.IMetadataIndexEntry;

public class MetadataFactoryTest
{
	@Test
	public void anEntryIsStoredAndIndexedByTheDefaultXmlIndex() throws Exception
	{
		DBconnection lConn = new DBconnection("test");
		try
		{
			MetadataEntryType lType = new MetadataEntryType();
			// The nanoTime suffix gives each run a fresh type name, so reruns against the same
			// database never meet a type stored earlier.
			lType.setName("test.indexed" + System.nanoTime());
			lType.setContentType("text/xml");
			lType.setIndexed(true);
			lType.setIndexingClassname(XMLIndexer.class.getName());
			long lTypeId = MetadataFactory.getInstance().saveMetadataEntryType(lConn, lType).getID();
			// Loading by name and comparing IDs confirms that the type found by name is the one
			// just saved, before it is attached to the entry.
			IMetadataEntryType lLoadedType = MetadataFactory.getInstance().getMetadataEntryType(lConn, lType.getName());
			assertEquals(lTypeId, lLoadedType.getID());

			MetadataEntryImpl lEntry = new MetadataEntryImpl();
			lEntry.setName("entry");
			lEntry._setEntryType(lLoadedType);
			lEntry._setEntityTypeDef(EntityTypeDefFactory.getInstance().getEntityTypeDef(EntityTypeDefFactory.ENTITY_TYPE_ASSET));
			lEntry.setEntityID(7);
			lEntry.setBlob("<service name=\"quotes\"><endpoint>http://localhost/q</endpoint></service>");
			long lId = MetadataFactory.getInstance().saveMetadataEntry(lConn, lEntry).getID();

			IMetadataEntry lLoaded = MetadataFactory.getInstance().getMetadataEntry(lConn, lId);
			assertEquals("entry", lLoaded.getName());
			// Index entries are gathered into a path-to-value map, so the assertions do not depend
			// on the order in which getMetadataIndexEntries returns them.
			Map lValues = new HashMap();
			IMetadataIndexEntry[] lIndex = MetadataFactory.getInstance().getMetadataIndexEntries(lConn, lLoaded);
			for (int i = 0; i < lIndex.length; i++)
				lValues.put(lIndex[i].getPath(), lIndex[i].getStringValue());
			// An attribute is indexed under its element path plus "/@name", and element text under
			// the element's own path.
			assertEquals("quotes", lValues.get("/service/@name"));
			assertEquals("http://localhost/q", lValues.get("/service/endpoint"));
		}
		finally
		{
			lConn.cleanup();
		}
	}

	@Test
	public void pathsThatDifferWhereOneHasAnUnderscoreGetTheirOwnIds() throws Exception
	{
		DBconnection lConn = new DBconnection("test");
		try
		{
			String lBase = "/test" + System.nanoTime();
			long lOther = MetadataFactory.getInstance().getPathID(lConn, lBase + "/aXb");
			// The two paths differ only where one has an underscore. If the lookup let the
			// underscore match any character, the second call would return the ID of the first
			// path and this assertion would fail.
			assertNotEquals(lOther, MetadataFactory.getInstance().getPathID(lConn, lBase + "/a_b"));
		}
		finally
		{
			lConn.cleanup();
		}
	}
}
