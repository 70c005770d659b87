/*
 * Gives each test a pair of complementary relationship types (mentorOf and mentoredBy, each row
 * naming the other as complement) and a user in entsecusers and cmeeusers. Links from user 1 to
 * that user are written through LinkBroker and read back from both sides. The web application is
 * started first so LinkBroker.getEntity can load entities. tearDown deletes only the entitylinks
 * rows of the two types; the relationship and user rows stay.
 */
package com.renrevik.geneva.relationships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.config.PortletDefFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.testsupport.WebApp;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Links between entities in entitylinks: written by EntityLinksLinkBroker with the complementary
 * row, read back with the linked entities loaded through the portlet definitions of
 * /WEB-INF/config/portlets (the factory cache gets the servlet context at the application's start).
 */
public class EntityLinksLinkBrokerTest
{
	private DBconnection mConn;
	private long mTo, mFrom, mUser;

	/**
	 * Runs one statement with 1-based parameters. Long values are bound with setLong and every
	 * other value is cast to String, so other types fail with a ClassCastException.
	 */
	private void sql(String pSql, Object... pValues) throws Exception
	{
		DBcursorEx lCursor = mConn.getNativeConnection().prepareCursor(pSql);
		for (int i = 0; i < pValues.length; i++)
			if (pValues[i] instanceof Long)
				lCursor.setLong(i + 1, (Long) pValues[i]);
			else
				lCursor.setString(i + 1, (String) pValues[i]);
		lCursor.doSQL();
		lCursor.cleanup();
	}

	@Before
	public void setUp() throws Exception
	{
		WebApp.baseUrl();
		mConn = new DBconnection("EntityLinksLinkBrokerTest");
		// a bidirectional relationship type: mentor of / mentored by
		mTo = mConn.getNextID("ENTITYRELATIONSHIPS");
		// Both ids are drawn before either insert, so the first row can already name the second as
		// its complement.
		mFrom = mConn.getNextID("ENTITYRELATIONSHIPS");
		String lIns = "insert into entityrelationships (id, name, primaryentitytype, secondaryentitytype, activestatus, complementid) values (?, ?, 'user', 'user', 0, ?)";
		sql(lIns, mTo, "mentorOf", mFrom);
		sql(lIns, mFrom, "mentoredBy", mTo);
		mUser = mConn.getNextID("ENTSECUSERS");
		sql("insert into entsecusers (id, username, prefix, first, middle, last, suffix) values (?, ?, '', 'Linked', '', 'User', '')", mUser, "linked" + mUser);
		sql("insert into cmeeusers (entsecuserid) values (?)", mUser);
	}

	@After
	public void tearDown() throws Exception
	{
		sql("delete from entitylinks where relationshiptypeid in (?, ?)", mTo, mFrom);
		mConn.cleanup();
	}

	/**
	 * Loads the entity by type and id, fails the test if nothing is found, and sets its entity
	 * type to user before returning it.
	 */
	private IEntity user(long pId)
	{
		IEntity lUser = LinkBroker.getEntity(mConn, "user", pId);
		assertNotNull(lUser);
		lUser.setEntityType("user");
		return lUser;
	}

	@Test
	public void linkIsStoredWithItsComplementAndReadBack()
	{
		IEntity lAdmin = user(1);
		ILinkBroker lBroker = LinkBroker.getBroker();
		// One link from admin to the new user under the mentorOf type.
		lBroker.setLinkedEntities(mConn, LinkBroker.getLinkedEntity(lAdmin), "user",
			Collections.singletonList(new RelatedEntity(mConn, "user", mUser, mTo)));

		List lLinks = lBroker.getLinkedEntities(mConn, lAdmin, "user");
		assertEquals(1, lLinks.size());
		ILink lLink = (ILink) lLinks.get(0);
		assertEquals(mUser, lLink.getSecondaryEntity().getID());
		assertEquals("mentorOf", lLink.getRelationshipType().getName());
		// The complementary type is the mentoredBy row that setUp named in complementid.
		assertEquals(mFrom, lLink.getRelationshipType().getComplementaryType().getID());

		// From the other side the link shows up as the complementary row: secondary entity 1 under
		// mentoredBy.
		List lBack = lBroker.getLinkedEntities(mConn, user(mUser), "user");
		assertEquals(1, lBack.size());
		assertEquals(1, ((ILink) lBack.get(0)).getSecondaryEntity().getID());
		assertEquals("mentoredBy", ((ILink) lBack.get(0)).getRelationshipType().getName());

		// an empty list removes the links of that type, both ways
		lBroker.setLinkedEntities(mConn, LinkBroker.getLinkedEntity(lAdmin), "user", Collections.emptyList());
		assertTrue(lBroker.getLinkedEntities(mConn, user(mUser), "user").isEmpty());
	}

	@Test
	public void replacingTheLinksKeepsAnIncomingLinkWithNoRowBack() throws Exception
	{
		IEntity lAdmin = user(1);
		ILinkBroker lBroker = LinkBroker.getBroker();
		lBroker.setLinkedEntities(mConn, LinkBroker.getLinkedEntity(lAdmin), "user",
			Collections.singletonList(new RelatedEntity(mConn, "user", mUser, mTo)));
		// the other user's own link to admin, stored one way
		sql("insert into entitylinks (id, primaryentitytype, primaryentityid, secondaryentitytype, secondaryentityid, relationshiptypeid) values (?, 'user', ?, 'user', 1, ?)",
			mConn.getNextID("entitylinks"), mUser, mTo);

		// Trace: before this call the new user's side has two links, mentoredBy written as the
		// complement and the mentorOf row above. Clearing admin's links removes the complement but
		// keeps the one-way row, so one mentorOf link is left.
		lBroker.setLinkedEntities(mConn, LinkBroker.getLinkedEntity(lAdmin), "user", Collections.emptyList());
		List lBack = lBroker.getLinkedEntities(mConn, user(mUser), "user");
		assertEquals(1, lBack.size());
		assertEquals("mentorOf", ((ILink) lBack.get(0)).getRelationshipType().getName());
	}

	@Test
	public void settingTheLinksOfOneRelationshipTypeKeepsTheOthers()
	{
		IEntity lAdmin = user(1);
		ILinkBroker lBroker = LinkBroker.getBroker();
		lBroker.setLinkedEntities(mConn, LinkBroker.getLinkedEntity(lAdmin), "user",
			Collections.singletonList(new RelatedEntity(mConn, "user", mUser, mTo)));

		ILinkedEntity lLinked = LinkBroker.getLinkedEntity(lAdmin);
		// Only the mentoredBy type is set on the linked entity and saved, and admin's mentorOf
		// link must survive the save.
		lLinked.setLinkedEntities("user", RelationshipTypeFactory.getInstance().get(mConn, mFrom),
			Collections.singletonList(new RelatedEntity(mConn, "user", mUser, mFrom)));
		LinkBroker.saveLinks(mConn, lLinked);

		int lKept = 0;
		// Only links of the two test types are counted, since admin may hold links left in the
		// database by other runs.
		for (Object lLink : lBroker.getLinkedEntities(mConn, lAdmin, "user"))
			if (((ILink) lLink).getRelationshipType().getID() == mTo || ((ILink) lLink).getRelationshipType().getID() == mFrom)
				lKept++;
		assertEquals(2, lKept);
	}

	@Test
	public void entityTypeWithoutPortletDefinitionLoadsNothing()
	{
		assertNotNull(PortletDefFactory.getInstance().get("person"));
		// An unknown entity type gives null rather than an exception, while a known type such as
		// person has a definition.
		assertNull(LinkBroker.getEntity(mConn, "nosuchtype", 1));
	}
}
