/*
 * Exercises asset subscriptions and form-letter notifications through SOAP, confirming each effect
 * in the eventhandlers and smtpqueue tables. Subscriptions are made both with the admin token and
 * with a freshly created user's own login. The notification test fills the asset_accept template's
 * asset.name substitution and finds the queued mail by the subject built from it.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.NameValue;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;

import java.util.Arrays;

import org.junit.Test;

/**
 * Subscriptions to assets and notifications from form letters over SOAP.
 */
public class RexSubscriptionTest {

	@Test
	public void userSubscribesAndUnsubscribes() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		long lID = call(Asset.class, "assetCreate", lToken, "rex-sub-" + System.nanoTime(), "1", 1L).getID();
		// The subscription is made with the admin token, so the handler row is expected to name
		// user 1 as the interested entity.
		call(null, "subscriptionCreate", lToken, new long[] { lID }, true);
		assertEquals("1", value("select interestedentityid from eventhandlers where originentityid = ?", lID));
		long[] lAssets = call(long[].class, "subscriptionReadSubscribedAssets", lToken);
		// The array's text is the failure message, so a missing ID shows what was returned.
		assertTrue(Arrays.toString(lAssets), Arrays.stream(lAssets).anyMatch(a -> a == lID));
		RbacRegistrySecUserBean[] lUsers = call(RbacRegistrySecUserBean[].class, "subscriptionReadUsersSubscribedToAsset", lToken, lID);
		assertEquals("1", lUsers[0].getValue(RbacRegistrySecUserBean.ID));
		call(null, "subscriptionDelete", lToken, new long[] { lID });
		// A null value means no handler row is left for the asset.
		assertNull(value("select id from eventhandlers where originentityid = ?", lID));
	}

	/** A user made with the default role types may view a registered asset, so subscribes to it. */
	@Test
	public void newUserSubscribesToARegisteredAsset() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		String lName = "rexsub" + System.nanoTime();
		// The new user's ID is kept as returned so it can be compared with the interested entity
		// in the handler row.
		Object lUser = call(RbacRegistrySecUserBean.class, "userCreate", lToken, lName, "Rex", "Sub", lName + "@localhost", "pw", false, true, true)
			.getValue(RbacRegistrySecUserBean.ID);
		long lID = RexExtractionTest.registeredAsset(lToken);
		// The subscription is made with the new user's own login, not the admin's.
		call(null, "subscriptionCreate", RexClient.login(lName, "pw"), new long[] { lID }, true);
		assertEquals(lUser, value("select interestedentityid from eventhandlers where originentityid = ?", lID));
	}

	@Test
	public void notificationQueuesTheFormLetter() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		// The template must offer asset.name, since that is the substitution filled in below.
		assertTrue(Arrays.asList(call(String[].class, "notificationSubstitutionsRead", lToken, "asset_accept")).contains("asset.name"));
		String lName = "rex-note-" + System.nanoTime();
		NameValue lAsset = new NameValue();
		lAsset.setName("asset.name");
		lAsset.setValue(lName);
		// The queued mail is found by its subject, which only matches if asset.name was
		// substituted into it.
		call(null, "notificationCreate", lToken, "asset_accept", new String[] { "someone@localhost" }, new NameValue[] { lAsset });
		assertEquals("someone@localhost", value("select mailto from smtpqueue where subject = ?", "Asset accepted: " + lName));
	}
}
