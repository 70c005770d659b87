/*
 * Exercises user, role and custom access setting operations through SOAP and checks each effect
 * with a direct query. All tests share one admin token taken before the class runs. Users are made
 * by create, and load rebuilds a full bean from the database when an update needs one. Names carry
 * System.nanoTime(), so runs against the same database don't collide.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.databeans.RoleTypeBean;
import com.renrevik.cmee.openapi.query.RoleCriteria;
import com.renrevik.cmee.openapi.query.UserCriteria;
import com.renrevik.cmee.openapi.service.subsystem.UnitTestSubsystem;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.rbac.base.RoleContextTypes;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users, roles and custom access settings over SOAP.
 */
public class RexUserTest {
	/**
	 * Set once by login before any test runs and shared by all of them.
	 */
	private static AuthTokenBean sToken;

	@BeforeClass
	public static void login() throws Exception {
		sToken = RexClient.admin();
	}

	private static long create(String pName) throws Exception {
		RbacRegistrySecUserBean lUser = call(RbacRegistrySecUserBean.class, "userCreate", sToken, pName, "Rex", "Tester",
			pName + "@localhost", "secret", false, true, true);
		// The bean holds the ID as a string, so it is parsed to a long.
		return Long.parseLong((String) lUser.getValue(RbacRegistrySecUserBean.ID));
	}

	/** The user as the server's bean, built here from the shared database. */
	private static RbacRegistrySecUserBean load(long pID) throws Exception {
		// The connection is released in the finally block whether or not the load throws.
		DBconnection lConn = new DBconnection("RexUserTest");
		try {
			return new RbacRegistrySecUserBean(CMEESecUserFactory.getInstance().load(lConn, pID));
		} finally {
			lConn.cleanup();
		}
	}

	@Test
	public void usersAreCreatedReadUpdatedAndQueried() throws Exception {
		String lName = "rexuser" + System.nanoTime();
		long lID = create(lName);
		assertEquals(lName, value("select username from entsecusers where id = ?", lID));
		assertEquals(lName, call(RbacRegistrySecUserBean.class, "userRead", sToken, lID).getValue(RbacRegistrySecUserBean.USERNAME));

		// The bean starts from the stored user, so the update changes only the last name.
		RbacRegistrySecUserBean lUser = load(lID);
		lUser.setLastName("Renamed");
		call(RbacRegistrySecUserBean.class, "userUpdate", sToken, lUser);
		assertEquals("Renamed", value("select last from entsecusers where id = ?", lID));

		UserCriteria lCriteria = new UserCriteria();
		lCriteria.setNameCriteria(lName);
		RbacRegistrySecUserBean[] lFound = call(RbacRegistrySecUserBean[].class, "userQuery", sToken, lCriteria);
		assertEquals(String.valueOf(lID), lFound[0].getValue(RbacRegistrySecUserBean.ID));
		// The admin token belongs to user 1.
		assertEquals("1", (String) call(RbacRegistrySecUserBean.class, "userReadByAuthToken", sToken).getValue(RbacRegistrySecUserBean.ID));
	}

	/** A new password is checked as given, before it is digested. */
	@Test
	public void aBlankPasswordIsRefusedOnUpdate() throws Exception {
		RbacRegistrySecUserBean lUser = load(create("rexblank" + System.nanoTime()));
		lUser.setPassword("");
		// The blank password is expected to be refused with 4003.
		assertEquals(4003, code("userUpdate", sToken, lUser));
	}

	@Test
	public void statusChangesReachTheDatabase() throws Exception {
		long lID = create("rexstatus" + System.nanoTime());
		// Each pair is an operation and the activestatus expected after it. The steps run in this
		// order on one user, so each starts from the status the previous one left.
		String[][] lSteps = { { "userLockout", "20" }, { "userUnapprove", "10" }, { "userDeactivate", "30" }, { "userActivate", "0" } };
		for (String[] lStep : lSteps) {
			call(RbacRegistrySecUserBean.class, lStep[0], sToken, lID);
			// The operation name is the failure message, so a mismatch names the step that went
			// wrong.
			assertEquals(lStep[0], lStep[1], value("select activestatus from cmeeusers where entsecuserid = ?", lID));
		}
	}

	@Test
	public void rolesAreManagedAndGranted() throws Exception {
		String lRole = "rexrole" + System.nanoTime();
		RoleTypeBean lBean = call(RoleTypeBean.class, "roleCreate", sToken, lRole, "made over SOAP", false);
		// The role's ID is read from the database and compared with the one in the returned bean.
		String lRoleID = value("select id from entsecroletypes where name = ?", lRole);
		assertEquals(String.valueOf(lBean.getID()), lRoleID);
		lBean.setDescription("changed");
		call(RoleTypeBean.class, "roleUpdate", sToken, lBean);
		assertEquals("changed", call(RoleTypeBean.class, "roleRead", sToken, lRole).getDescription());
		RoleCriteria lCriteria = new RoleCriteria();
		lCriteria.setNameCriteria(lRole);
		assertEquals(lRole, call(RoleTypeBean[].class, "roleQuery", sToken, lCriteria)[0].getName());

		long lUser = create("rexrolee" + System.nanoTime());
		// Roles are added and removed by name; the check uses both IDs, so other roles of the user
		// don't matter.
		call(RbacRegistrySecUserBean.class, "userAddRole", sToken, lUser, lRole);
		assertEquals(lRoleID, value("select roletypeid from entsecuserroletypes where secuserid = ? and roletypeid = ?", lUser, lRoleID));
		call(RbacRegistrySecUserBean.class, "userRemoveRole", sToken, lUser, lRole);
		assertNull(value("select roletypeid from entsecuserroletypes where secuserid = ? and roletypeid = ?", lUser, lRoleID));
		// The role is deleted at the end; the user made for the grant stays.
		call(null, "roleDelete", sToken, lRole);
	}

	@Test
	public void customAccessSettingsAndPermissions() throws Exception {
		// The types must come back in exactly this order.
		assertEquals(Arrays.asList("all", "asset", "file"), Arrays.asList(call(String[].class, "customAccessSettingTypesGet", sToken)));
		String lCas = "rexcas" + System.nanoTime();
		UnitTestSubsystem.getInternalInstance().testCasCreate(sToken, lCas, "asset");
		assertTrue(Arrays.asList(call(String[].class, "customAccessSettingNamesGet", sToken, "asset")).contains(lCas));
		// The setting made for type "asset" is expected to be stored with role context type ID 1.
		assertEquals("1", value("select rolecontexttypeid from entsecrolecontexts where name = ?", lCas));
		String lDefault = "rexdefaultcas" + System.nanoTime();
		// A default setting of the file security type is made, with the flag set to true.
		UnitTestSubsystem.getInternalInstance().testCreateCustomAccessSetting(sToken,
			RoleContextTypes.getInstance().getRoleContextType(RoleContextTypes.TYPE_FILE_SECURITY_SETTTING), lDefault, true);
		assertTrue(Arrays.asList(call(String[].class, "customAccessSettingDefaultNamesGet", sToken, "file")).contains(lDefault));
		// Asking for type "all" must also list the file default.
		assertTrue(Arrays.asList(call(String[].class, "customAccessSettingDefaultNamesGet", sToken, "all")).contains(lDefault));

		String lName = "rexplain" + System.nanoTime();
		long lPlainID = create(lName);
		AuthTokenBean lPlainToken = RexClient.login(lName, "secret");
		// A user without extra roles is refused user creation with 4000.
		assertEquals(4000, code("userCreate", lPlainToken, "x" + lName, "a", "b", "c@localhost", "pw", false, true, false));
		// Permission is asked for a user ID: the admin, user 1, may view; the new user may view
		// but not edit.
		assertEquals(Boolean.TRUE, call(Boolean.class, "rbacHasPermission", sToken, 1L, new String[] { "cmee" }, "View"));
		assertEquals(Boolean.TRUE, call(Boolean.class, "rbacHasPermission", sToken, lPlainID, new String[] { "cmee" }, "view"));
		assertEquals(Boolean.FALSE, call(Boolean.class, "rbacHasPermission", lPlainToken, lPlainID, new String[] { "cmee" }, "edit"));
		// The same edit check made in process on RenrevikRegistry must agree with the SOAP answer.
		assertFalse(new RenrevikRegistry().rbacHasPermission(lPlainToken, lPlainID, new String[] { "cmee" }, "edit"));
	}
}
