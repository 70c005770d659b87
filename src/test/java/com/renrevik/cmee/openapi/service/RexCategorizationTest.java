/*
 * Builds a categorization type and a two-level tree over SOAP, renames the child, deactivates the
 * root, and reactivates the root by updating its active status. Each step is checked through the
 * service or in the categorizationtypes and categorizations tables. The type name carries
 * System.nanoTime so the name query finds only this run's type.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;

import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.query.CategorizationTypeCriteria;

import org.junit.Test;

/**
 * Categorization types and their trees over SOAP.
 */
public class RexCategorizationTest {

	@Test
	public void typeAndTreeAreCreatedReadUpdatedDeactivatedAndReactivated() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		String lName = "rexcat" + System.nanoTime();
		CategorizationType lType = call(CategorizationType.class, "categorizationTypeCreate", lToken, lName, "Rex", "Rexes", false, true);
		// For this create call the stored projectassignable flag reads back as 1.
		assertEquals("1", value("select projectassignable from categorizationtypes where id = ?", lType.getID()));
		lType.setDisplaySingular("Rex one");
		call(CategorizationType.class, "categorizationTypeUpdate", lToken, lType);
		assertEquals("Rex one", value("select displaysingular from categorizationtypes where id = ?", lType.getID()));
		assertEquals("Rex one", call(CategorizationType.class, "categorizationTypeRead", lToken, lType.getID()).getDisplaySingular());
		CategorizationTypeCriteria lCriteria = new CategorizationTypeCriteria();
		lCriteria.setNameCriteria(lName);
		assertEquals(lType.getID(), call(CategorizationType[].class, "categorizationTypeQuery", lToken, lCriteria)[0].getID());

		Categorization lRoot = call(Categorization.class, "categorizationCreate", lToken, "root", lType);
		Categorization lChild = call(Categorization.class, "categorizationChildCreate", lToken, "child", lType, lRoot);
		// The child's superid holds the root's id.
		assertEquals(String.valueOf(lRoot.getID()), value("select superid from categorizations where id = ?", lChild.getID()));
		// With both flags true the read returns the root and the child: two entries.
		assertEquals(2, call(Categorization[].class, "categorizationReadByType", lToken, lType, true, true).length);
		assertEquals(lChild.getID(), call(Categorization[].class, "categorizationChildRead", lToken, lType, lRoot, true)[0].getID());

		lChild.setName("renamed");
		call(Categorization.class, "categorizationUpdate", lToken, lChild, lType);
		assertEquals("renamed", call(Categorization.class, "categorizationRead", lToken, lChild.getID()).getName());

		call(Categorization.class, "categorizationDeactivate", lToken, lRoot, lType);
		// Deactivating the root also sets the child's activestatus, here to 10.
		assertEquals("10", value("select activestatus from categorizations where id = ?", lChild.getID()));
		// Read again so the update starts from the root's stored state after deactivation.
		lRoot = call(Categorization.class, "categorizationRead", lToken, lRoot.getID());
		lRoot.setActiveStatus(0);
		call(Categorization.class, "categorizationUpdate", lToken, lRoot, lType);
		// Setting activeStatus to 0 and updating reactivates the root; 0 is what the table then
		// holds.
		assertEquals("0", value("select activestatus from categorizations where id = ?", lRoot.getID()));
	}

	@Test
	public void faultsCarryTheCategorizationCodes() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		// 6001 for an unknown categorization type id, 6002 for an unknown categorization id.
		assertEquals(6001, code("categorizationTypeRead", lToken, 999999L));
		assertEquals(6002, code("categorizationRead", lToken, 999999L));
	}
}
