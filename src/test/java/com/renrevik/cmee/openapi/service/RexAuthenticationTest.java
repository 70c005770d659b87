/*
 * Walks an auth token through create, validate and delete over SOAP, checking the entauthtokens
 * table at each step, then checks the fault codes for refused logins and tokens.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;

import org.junit.Test;

/**
 * Authentication over SOAP: the licence check is left to the OpenAPI section's own default for
 * cmee.extframework.enabled, which no file or test sets.
 */
public class RexAuthenticationTest {

	@Test
	public void tokenIsCreatedValidatedAndDeleted() throws Exception {
		AuthTokenBean lToken = call(AuthTokenBean.class, "authTokenCreate", "admin", "admin");
		// The admin login maps to user id 1.
		assertEquals("1", value("select entsecuserid from entauthtokens where token = ?", lToken.getToken()));
		call(null, "authTokenValidate", lToken);
		call(null, "authTokenDelete", lToken);
		assertNull(value("select id from entauthtokens where token = ?", lToken.getToken()));
		// A deleted token fails validation with 1001.
		assertEquals(1001, code("authTokenValidate", lToken));
	}

	@Test
	public void badCredentialsAreRefused() throws Exception {
		// A wrong password and an unknown user both give 1000; a null token gives 1002.
		assertEquals(1000, code("authTokenCreate", "admin", "wrong"));
		assertEquals(1000, code("authTokenCreate", "nobody-" + System.nanoTime(), "admin"));
		assertEquals(1002, code("authTokenValidate", (Object) null));
	}
}
