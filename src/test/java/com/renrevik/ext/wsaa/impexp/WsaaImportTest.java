/*
 * Runs a wsaa import job end to end. Before the class runs, stubs/wsaa/WsaaStandIn.java is
 * compiled and started as a SimpleAxisServer on a free loopback port, and the cmee.wsaa settings
 * are pointed at it. The test logs in, starts importExecute through the RexAPI SOAP service and
 * polls importStatus until the job ends. It then checks the Program assets in the database and the
 * ExternalAnnotation attribute written back on the WSAA side. The server is stopped after the
 * class.
 */
package com.renrevik.ext.wsaa.impexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.dmh.external.services.WsaaAssetKey;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaService;
import com.ibm.dmh.external.services.WsaaServiceServiceLocator;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.audit.entity.AuditMsgBean;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.testsupport.WebApp;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.tools.ToolProvider;
import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A wsaa import job started over the OpenAPI, against the WSAA stand-in (stubs/wsaa) on loopback.
 */
public class WsaaImportTest {
    /**
     * Started once for the whole class and stopped in stopStandIn.
     */
    private static SimpleAxisServer sStandIn;
    private static String sStandInUrl;

    /** Compiles the stand-in and starts it on a free loopback port; the settings point at it. */
    @BeforeClass
    public static void startStandIn() throws Exception {
        File lDir = new File("target/wsaa-standin");
        lDir.mkdirs();
        // Surefire's test class path is used when set, so the compiler sees the same Axis and
        // generated classes the tests run with; otherwise the JVM's own class path is used.
        String lClassPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // The compiler returns 0 on success, with annotation processing off and warnings silenced.
        // A JDK is needed, because getSystemJavaCompiler returns null on a runtime that has no
        // compiler.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-nowarn", "-proc:none", "-cp", lClassPath, "-d", lDir.getPath(), "stubs/wsaa/WsaaStandIn.java"));
        // The loader's parent is the test class loader, so the compiled class links against the
        // same SimpleAxisServer class the result is cast to. Its static start(int, String)
        // receives port 0, which asks for any free port, and the deployment descriptor.
        Class lClass = new URLClassLoader(new URL[] {lDir.toURI().toURL()}, WsaaImportTest.class.getClassLoader()).loadClass("WsaaStandIn");
        sStandIn = (SimpleAxisServer) lClass.getMethod("start", int.class, String.class).invoke(null, 0, "stubs/wsaa/wsaa.wsdd");
        // The real port is read back from the server socket, because 0 only asked for one to be
        // chosen.
        sStandInUrl = "http://127.0.0.1:" + sStandIn.getServerSocket().getLocalPort() + "/axis/services/WsaaService";
        SettingsBroker.getInstance().setSettingValue("cmee.wsaa.uri", sStandInUrl);
        // two assets a page, so the three matching assets take two pages
        SettingsBroker.getInstance().setSettingValue("cmee.wsaa.pagesize", "2");
    }

    @AfterClass
    public static void stopStandIn() {
        sStandIn.stop();
    }

    /**
     * Builds an Axis Call to the web application's RexAPI service for one operation. Serializers
     * are registered so the token, job and audit message beans travel as typed XML.
     */
    private static Call call(String pOperation) throws Exception {
        Call lCall = (Call) new Service().createCall();
        lCall.setTargetEndpointAddress(new URL(WebApp.baseUrl() + "/services/RexAPI"));
        lCall.setOperationName(pOperation);
        Object[][] lBeans = {{AuthTokenBean.class, "http://databeans.openapi.cmee.renrevik.com"},
            {JobBean.class, "http://databeans.framework.renrevik.com"}, {AuditMsgBean.class, "http://entity.audit.enterprise.renrevik.com"}};
        for (Object[] lBean : lBeans) {
            Class lClass = (Class) lBean[0];
            // Each bean is mapped to a QName made of its namespace and its simple class name.
            QName lType = new QName((String) lBean[1], lClass.getSimpleName());
            lCall.registerTypeMapping(lClass, lType, new BeanSerializerFactory(lClass, lType), new BeanDeserializerFactory(lClass, lType));
        }
        return lCall;
    }

    @Test
    public void importCreatesTheStandInsAssetsAndAnnotatesThem() throws Exception {
        // the token the login context gives, as the OpenAPI's authTokenCreate does after its licence check
        Map lLogin = new HashMap();
        lLogin.put("username", "admin");
        lLogin.put("password", "admin");
        AuthTokenBean lToken;
        DBconnection lConn = new DBconnection();
        try {
            // Login happens locally through LoginContextFactory, and only the resulting token
            // string goes into the bean sent over SOAP.
            lToken = new AuthTokenBean(LoginContextFactory.getLoginContext(1).login(lConn, lLogin).getToken());
        } finally {
            lConn.cleanup();
        }

        byte[] lPayload = Files.readAllBytes(Paths.get(getClass().getResource("import-programs.xml").toURI()));
        // The arguments are the token, "wsaa", an empty String array, a job name and the raw bytes
        // of import-programs.xml.
        JobBean lJob = (JobBean) call("importExecute").invoke(new Object[] {lToken, "wsaa", new String[0], "WSAA import", lPayload});
        // Polls every 100 ms for at most 300 rounds, about 30 seconds, and stops as soon as the
        // state is completed or failed. Each round replaces lJob with the job returned by the
        // server.
        for (int i = 0; i < 300 && !JobBean.STATE_COMPLETED.equals(lJob.getState()) && !JobBean.STATE_FAILED.equals(lJob.getState()); i++) {
            Thread.sleep(100);
            lJob = (JobBean) call("importStatus").invoke(new Object[] {lToken, lJob});
        }
        // The job's error message is used as the assertion message, so a failed or unfinished job
        // shows why.
        assertEquals(lJob.getErrorMsg(), JobBean.STATE_COMPLETED, lJob.getState());

        // the Program assets named PAY*, of the asset type the import made
        Map<String, Long> lAssets = new TreeMap<String, Long>();
        lConn = new DBconnection();
        DBcursorEx lCursor = lConn.getNewCursor();
        try {
            lCursor.setSqlstmt("SELECT a.id, a.name FROM assets a, assettypes t WHERE a.assettypeid = t.id AND t.name = ?");
            lCursor.setString(1, "Program");
            lCursor.doSelect();
            while (lCursor.fetch()) {
                lAssets.put(lCursor.getString("name"), lCursor.getLong("id"));
            }
        } finally {
            lCursor.cleanup();
            lConn.cleanup();
        }
        // Exactly these three names are expected, so no other Program assets may exist in the
        // database.
        assertEquals("[PAYROLL01, PAYROLL02, PAYSLIP]", lAssets.keySet().toString());

        // each WSAA asset got the link back to its imported asset
        WsaaService lWsaa = new WsaaServiceServiceLocator().getWsaaService(new URL(sStandInUrl));
        WsaaAuthToken lWsaaToken = lWsaa.login("wsaa", "wsaa");
        // Each pair holds a WSAA asset id and the name of the asset imported from it.
        String[][] lKeys = {{"101", "PAYROLL01"}, {"102", "PAYROLL02"}, {"104", "PAYSLIP"}};
        for (String[] lKey : lKeys) {
            WsaaAssetKey lAssetKey = new WsaaAssetKey();
            lAssetKey.setTypeName("Program");
            lAssetKey.setId(lKey[0]);
            String lLink = lWsaa.getAttributeValue(lWsaaToken, lAssetKey, "ExternalAnnotation");
            // The annotation must link to the imported asset by the ID read from the database
            // above; the full link is printed if the check fails.
            assertTrue(lLink, lLink.contains("index.jsp?assetid=" + lAssets.get(lKey[1]) + "\""));
        }
    }
}
