/*
 * Calls the UDDI bindings of the shared Jetty web application over SOAP, using the locator and
 * port types for the v3 ports and a raw HTTP POST for the v2 inquiry port. It checks that a token
 * from the security port is accepted by the login context until it is discarded. It also checks
 * that bad credentials and inquiry calls come back as DispositionReport faults with set numbers,
 * and that both v2 WSDLs can be fetched.
 */
package org.sellevan.apiv3.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.testsupport.WebApp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.sellevan.apiv3.porttype.UDDI_Security_PortType;
import org.sellevan.apiv3.service.UDDI_ServiceLocator;
import org.sellevan.apiv3.types.Discard_authToken;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.Find_business;
import org.sellevan.apiv3.types.Get_authToken;
import org.sellevan.apiv3.types.Name;

/**
 * The UDDI bindings as the web application's Axis serves them, called over SOAP.
 */
public class UddiServicesTest {

    private static URL port(String pName) throws Exception {
        // Each port is served under /services/ and its name; baseUrl starts the server on first
        // use.
        return new URL(WebApp.baseUrl() + "/services/" + pName);
    }

    private static Get_authToken credentials(String pUser, String pPassword) {
        Get_authToken lGet = new Get_authToken();
        lGet.setUserID(pUser);
        lGet.setCred(pPassword);
        return lGet;
    }

    @Test
    public void securityIssuesATokenOfTheLoginContextAndDiscardsIt() throws Exception {
        UDDI_Security_PortType lPort = new UDDI_ServiceLocator().getUDDI_Security_Port(port("UDDI_Security_Port"));
        String lToken = lPort.get_authToken(credentials("admin", "admin")).getAuthInfo();
        // The server runs in this JVM, so a token issued over SOAP can be checked directly against
        // login context 1.
        assertNotNull(LoginContextFactory.getLoginContext(1).authenticateToken(lToken));

        Discard_authToken lDiscard = new Discard_authToken();
        lDiscard.setAuthInfo(lToken);
        lPort.discard_authToken(lDiscard);
        // Once discarded, the same token must no longer authenticate.
        assertNull(LoginContextFactory.getLoginContext(1).authenticateToken(lToken));
    }

    @Test
    public void securityRefusesAWrongPassword() throws Exception {
        try {
            new UDDI_ServiceLocator().getUDDI_Security_Port(port("UDDI_Security_Port")).get_authToken(credentials("admin", "wrong"));
            fail("no fault");
        } catch (DispositionReport e) {
            // The first result of the fault carries both the error number and the error code.
            assertEquals(10150, e.getResult(0).getErrno());
            assertEquals("E_unknownUser", e.getResult(0).getErrInfo().getErrCode());
        }
    }

    @Test
    public void v2WsdlsAreServed() throws Exception {
        // Appending ?wsdl must return HTTP 200 for each v2 port, and the port name is the failure
        // message.
        for (String lPort : new String[] {"UDDI_v2_Inquire", "UDDI_v2_Publish"})
            assertEquals(lPort, 200, ((HttpURLConnection) new URL(port(lPort) + "?wsdl").openConnection()).getResponseCode());
    }

    @Test
    public void inquiryAnswersNoLongerSupported() throws Exception {
        Find_business lFind = new Find_business();
        lFind.setName(new Name[] {new Name("any")});
        try {
            // Any find_business on the v3 inquiry port must fault rather than return businesses.
            new UDDI_ServiceLocator().getUDDI_Inquiry_Port(port("UDDI_Inquiry_Port")).find_business(lFind);
            fail("no fault");
        } catch (DispositionReport e) {
            assertEquals(20250, e.getResult(0).getErrno());
            assertTrue(e.getResult(0).getErrInfo().get_value().endsWith("UDDI Registry is no longer supported."));
        }

        // the v2 inquiry binding, as a plain SOAP request
        HttpURLConnection lConn = (HttpURLConnection) port("UDDI_v2_Inquire").openConnection();
        lConn.setDoOutput(true);
        lConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // SOAP 1.1 over HTTP requires a SOAPAction header; an empty quoted value leaves the target
        // to the request URI.
        lConn.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream lOut = lConn.getOutputStream()) {
            lOut.write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<find_business generic=\"2.0\" xmlns=\"urn:uddi-org:api_v2\"><name>any</name></find_business>"
                + "</s:Body></s:Envelope>").getBytes("UTF-8"));
        }
        // A SOAP fault comes back with HTTP 500, so the body has to come from getErrorStream;
        // getInputStream would throw.
        assertEquals(500, lConn.getResponseCode());
        try (InputStream lIn = lConn.getErrorStream(); Scanner lScanner = new Scanner(lIn, "UTF-8")) {
            String lBody = lScanner.useDelimiter("\\A").next();
            // The fault string ends in the message after a space, and the error number appears as
            // an attribute.
            assertTrue(lBody, lBody.contains(" UDDI Registry is no longer supported.</faultstring>"));
            assertTrue(lBody, lBody.contains("errno=\"20250\""));
        }
    }
}
