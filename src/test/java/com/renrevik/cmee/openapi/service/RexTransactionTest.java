/*
 * Checks that calls made with one token between beginTransaction and commit or rollback take
 * effect together. Vendors are created inside the transaction and looked up with direct queries,
 * which see nothing until commit. The test also expects refusals for a second begin while a
 * transaction is open and for a commit after rollback, and it finds the commit's record among the
 * import/export jobs.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.NameValue;

import org.junit.Test;

/**
 * Cross-call transactions over SOAP: calls made with the token inside one commit or roll back together.
 */
public class RexTransactionTest {

	private static String vendor(AuthTokenBean pToken, String pName) throws Exception {
		// The ID is returned as a string so it can be passed straight to value as a query
		// parameter.
		return String.valueOf(call(Vendor.class, "vendorCreate", pToken, pName).getID());
	}

	@Test
	public void callsInATransactionCommitOrRollBackTogether() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		String lName = "rex-tx-" + System.nanoTime();

		call(null, "beginTransaction", lToken, new NameValue[0]);
		String lFirst = vendor(lToken, lName + "-a");
		String lSecond = vendor(lToken, lName + "-b");
		// Inside the open transaction the insert isn't visible to the direct query yet.
		assertNull(value("select name from vendors where id = ?", lFirst));
		call(null, "transactionNOOP", lToken);
		// Beginning another transaction with a fresh admin login while this one is open is
		// expected to fail with 16007.
		assertEquals(16007, code("beginTransaction", RexClient.admin(), null));
		call(null, "commit", lToken);
		assertEquals(lName + "-a", value("select name from vendors where id = ?", lFirst));
		assertEquals(lName + "-b", value("select name from vendors where id = ?", lSecond));
		// Commit leaves a job of type 5, described by the token string, whose latest entry is
		// expected to be completed.
		assertEquals("completed", value("select state from impexpjobs where type = 5 and description = ? order by id desc", lToken.getToken()));

		// A null parameter array is accepted here, where the first begin passed an empty one.
		call(null, "beginTransaction", lToken, null);
		String lThird = vendor(lToken, lName + "-c");
		call(null, "rollback", lToken);
		assertNull(value("select name from vendors where id = ?", lThird));
		// After rollback no transaction is open, so commit fails with 16003.
		assertEquals(16003, code("commit", lToken));
	}
}
