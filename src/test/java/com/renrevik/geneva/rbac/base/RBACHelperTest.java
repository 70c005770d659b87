/*
 * Sets up RBAC data in the database and checks how RBACHelper decides permissions over it. setUp
 * saves role types reader and blocked and a chain top > mid > leaf. It commits two role contexts,
 * ctxA and ctxB, whose roles grant or deny view and edit. It then creates three users: one holding
 * reader, one holding reader and blocked, and one holding nothing. Every change goes through
 * modify on a fetched object followed by commit, which each test asserts succeeds. The tests also
 * cover the lock broker, custom access settings and the admin user. Every name carries a per-run
 * suffix so earlier runs' rows do not interfere.
 */
package com.renrevik.geneva.rbac.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.entity.preferences.RoleTypeFactory;
import com.renrevik.geneva.rbac.base.lock.ILock;
import com.renrevik.geneva.rbac.base.lock.ILockBroker;
import com.renrevik.geneva.rbac.base.lock.LockHeldException;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RBACHelper over role types, role contexts and permissions as committed to the database: a user's
 * role types grant or deny permission types in a context; several contexts are evaluated together.
 */
public class RBACHelperTest
{
	private static final String U = Long.toString(System.nanoTime());
	private static DBconnection sConn;
	/**
	 * Role types are saved through this factory directly, not through RBACHelper.
	 */
	private static final RoleTypeFactory TYPES = new RoleTypeFactory();
	private static long sReader, sBoth, sNobody;

	/**
	 * Inserts a bare user row with the suffixed name and returns its id, so each call gives a
	 * distinct user.
	 */
	private static long user(String pName) throws Exception
	{
		long lId = sConn.getNextID("ENTSECUSERS");
		DBcursorEx lCursor = sConn.getNativeConnection().prepareCursor("insert into entsecusers (id, username) values (?, ?)");
		lCursor.setLong(1, lId);
		lCursor.setString(2, pName + U);
		lCursor.doSQL();
		lCursor.cleanup();
		return lId;
	}

	/**
	 * Fetches the user's role holder and makes it editable with modify. It adds each suffixed role
	 * type and commits; the commit must succeed.
	 */
	private static void holds(long pUser, String... pRoleTypes)
	{
		RBACHelper lHelper = RBACHelper.getInstance();
		IRoleHolder lHolder = (IRoleHolder) lHelper.modify((IPersistable) lHelper.getRoleHolder(pUser, true));
		for (String lType : pRoleTypes)
			lHolder.addRoleType(lType + U);
		assertTrue(lHelper.commit((IPersistable) lHolder));
	}

	@BeforeClass
	public static void setUp() throws Exception
	{
		sConn = new DBconnection("RBACHelperTest");
		RBACHelper lHelper = RBACHelper.getInstance();
		// reader, blocked; and the hierarchy top > mid > leaf
		String lParent = null;
		for (String lName : new String[] { "reader", "blocked", "top", "mid", "leaf" }) {
			// lParent carries the name of the previous type. Mid therefore gets top's name and
			// leaf gets mid's, while reader, blocked and top get no parent. The names come out
			// dotted, such as topU.midU.
			RoleType lType = (RoleType) TYPES.getEmptyEntity();
			lType.setLocalName(lName + U);
			if (lName.equals("mid") || lName.equals("leaf"))
				lType.setParent(lParent);
			TYPES.save(sConn, lType);
			lParent = lType.getName();
		}
		// ctxA: readers may view; blocked users are denied view. ctxB: readers may edit; everyone
		// without the blocked role type may view (NOT role).
		RoleContext lA = (RoleContext) lHelper.modify(lHelper.getRoleContext("ctxA" + U, true));
		lA.addPermissionType("view");
		lA.addPermissionType("edit");
		lA.addRole("reader" + U, Role.EQ).addPermission("view", 30);
		lA.addRole("blocked" + U, Role.EQ).addPermission("view", 40);
		assertTrue(lHelper.commit(lA));
		RoleContext lB = (RoleContext) lHelper.modify(lHelper.getRoleContext("ctxB" + U, true));
		lB.addPermissionType("view");
		lB.addPermissionType("edit");
		lB.addRole("reader" + U, Role.EQ).addPermission("edit", 30);
		lB.addRole("blocked" + U, Role.NOT).addPermission("view", 30);
		assertTrue(lHelper.commit(lB));
		// sReader holds only reader, sBoth holds reader and blocked, and sNobody holds no role
		// type at all.
		sReader = user("reader");
		holds(sReader, "reader");
		sBoth = user("both");
		holds(sBoth, "reader", "blocked");
		sNobody = user("nobody");
	}

	@Test
	public void childRoleTypeInheritsAndParentOverrideDenyWins() throws Exception
	{
		RBACHelper lHelper = RBACHelper.getInstance();
		// The dotted names match what setUp's loop produced for the mid and leaf types.
		String lMid = "top" + U + ".mid" + U, lLeaf = lMid + ".leaf" + U;
		RoleContext lCtx = (RoleContext) lHelper.modify(lHelper.getRoleContext("tree" + U, true));
		lCtx.addPermissionType("view");
		lCtx.addPermissionType("edit");
		Role lMidRole = lCtx.addRole(lMid, Role.EXT);
		lMidRole.addPermission("view", 30);
		lMidRole.addPermission("edit", 40);
		Role lLeafRole = lCtx.addRole(lLeaf, Role.EXT);
		lLeafRole.addPermission("view", 10);
		lLeafRole.addPermission("edit", 30);
		assertTrue(lHelper.commit(lCtx));
		// The user holds only the leaf type; whatever the mid role contributes has to reach them
		// through the hierarchy.
		long lUser = user("leaf");
		IRoleHolder lHolder = (IRoleHolder) lHelper.modify((IPersistable) lHelper.getRoleHolder(lUser, true));
		lHolder.addRoleType(lLeaf);
		assertTrue(lHelper.commit((IPersistable) lHolder));

		// The context and holder are read back, so the assertions test what was committed and not
		// the edited objects.
		RoleContext lSaved = lHelper.getRoleContext("tree" + U);
		IRoleHolder lSavedHolder = lHelper.getRoleHolder(lUser);
		// view: the leaf inherits its parent's grant; edit: the parent's override deny beats the leaf's grant
		assertTrue(lSaved.hasPermission(lSavedHolder, "view"));
		assertFalse(lSaved.hasPermission(lSavedHolder, "edit"));
		// sReader holds no type in the top > mid > leaf chain, so the tree context gives it no
		// view.
		assertFalse(lSaved.hasPermission(lHelper.getRoleHolder(sReader), "view"));
	}

	@AfterClass
	public static void tearDown()
	{
		sConn.cleanup();
	}

	@Test
	public void roleTypeGrantsPermissionInContext()
	{
		RBACHelper lHelper = RBACHelper.getInstance();
		// Reader's view grant comes from ctxA. ctxA has no role with edit, so edit is refused, and
		// a user with no role types gets nothing.
		assertTrue(lHelper.hasPermission(sConn, sReader, "ctxA" + U, "view"));
		assertFalse(lHelper.hasPermission(sConn, sReader, "ctxA" + U, "edit"));
		assertFalse(lHelper.hasPermission(sConn, sNobody, "ctxA" + U, "view"));
	}

	@Test
	public void denyOverridesGrant()
	{
		// sBoth is granted view as reader and denied as blocked
		assertFalse(RBACHelper.getInstance().hasPermission(sConn, sBoth, "ctxA" + U, "view"));
	}

	@Test
	public void dottedContextsAreEvaluatedTogether()
	{
		RBACHelper lHelper = RBACHelper.getInstance();
		// edit granted in ctxB only: allowed in one context and denied in none
		assertTrue(lHelper.hasPermission(sConn, sReader, "ctxA" + U + ".ctxB" + U, "edit"));
		// view: the NOT role of ctxB grants it to users without the blocked role type, but ctxA denies it
		assertTrue(lHelper.hasPermission(sConn, sNobody, "ctxB" + U, "view"));
		// For sBoth, ctxB's NOT role does not apply because sBoth holds blocked. ctxA adds a grant
		// through reader and a deny through blocked, so the combined answer is no.
		assertFalse(lHelper.hasPermission(sConn, sBoth, "ctxA" + U + ".ctxB" + U, "view"));
	}

	@Test
	public void lockHeldElsewhereFailsTheWholeRequest()
	{
		RBACHelper lHelper = RBACHelper.getInstance();
		// The lock broker comes from the helper's sandbox persistence engine, the same one that
		// commit uses.
		ILockBroker lBroker = lHelper.getSandbox().getPersistenceEngine().getLockBroker();
		RoleContext lA = lHelper.getRoleContext("ctxA" + U), lB = lHelper.getRoleContext("ctxB" + U);
		// Holding ctxB first means the request for ctxA then ctxB hits a conflict on its second
		// item.
		ILock lHeld = lBroker.getLock(lB, false);
		try {
			lBroker.getLocks(Arrays.asList(lA, lB), false);
			fail("lock conflict not detected");
		} catch (LockHeldException e) {
			// the locks granted before the conflict are given back
			assertFalse(lBroker.isLocked(lA));
		} finally {
			lBroker.releaseLock(lHeld);
		}
		// Once the held lock is gone, the same pair can be locked together. The pair is released
		// again so later tests are not blocked.
		lBroker.releaseLocks(lBroker.getLocks(Arrays.asList(lA, lB), false));
	}

	@Test
	public void customAccessSettingsApplyToNewAssetsWhenEnabled()
	{
		RBACHelper lHelper = RBACHelper.getInstance();
		RoleContext lCas = lHelper.createSecuritySetting(RBACHelper.ROLECONTEXT_ASSET);
		lCas.setLocalName("cas" + U);
		// Only a setting marked to apply to new assets should show up in
		// getDefaultSecuritySettings, which is checked next.
		lCas.setApplyToNew(true);
		assertTrue(lHelper.commit(lCas));
		boolean lFound = false;
		for (Object lSetting : lHelper.getDefaultSecuritySettings(RBACHelper.ROLECONTEXT_ASSET))
			lFound |= ((RoleContext) lSetting).getName().equals("cas" + U);
		assertTrue(lFound);

		SettingsBroker lSettings = SettingsBroker.getInstance();
		// The setting is expected to start false. Both the asset and file checks follow this one
		// key, which is put back to false in finally for the other tests.
		assertFalse(lHelper.isAssetCasEnabled());
		lSettings.setSettingValue("cmee.customaccesssettings.enabled", "true");
		try {
			assertTrue(lHelper.isAssetCasEnabled());
			assertTrue(lHelper.isFileCasEnabled());
		} finally {
			lSettings.setSettingValue("cmee.customaccesssettings.enabled", "false");
		}
	}

	@Test
	public void unchangedRolesOfASecuritySettingSurviveItsSave()
	{
		RBACHelper lHelper = RBACHelper.getInstance();
		RoleContext lCas = lHelper.createSecuritySetting(RBACHelper.ROLECONTEXT_ASSET);
		lCas.setLocalName("kept" + U);
		assertTrue(lHelper.commit(lCas));
		// Each change starts from a freshly fetched and modified context. After the second save,
		// which changes only the description, the reader role added by the first must still be
		// there.
		lCas = (RoleContext) lHelper.modify(lHelper.getRoleContext("kept" + U));
		lCas.addRole("reader" + U, Role.EQ);
		assertTrue(lHelper.commit(lCas));
		lCas = (RoleContext) lHelper.modify(lHelper.getRoleContext("kept" + U));
		lCas.setDesc("changed");
		assertTrue(lHelper.commit(lCas));
		assertNotNull(lHelper.getRoleContext("kept" + U).getRole("reader" + U, Role.EQ));
	}

	@Test
	public void adminHasEveryPermission()
	{
		RBACHelper lHelper = RBACHelper.getInstance();
		assertTrue(lHelper.isAdmin(1));
		assertFalse(lHelper.isAdmin(sReader));
		// User 1 passes isAdmin and gets edit in ctxA even though no role there grants edit.
		assertTrue(lHelper.hasPermission(sConn, 1, "ctxA" + U, "edit"));
	}
}
