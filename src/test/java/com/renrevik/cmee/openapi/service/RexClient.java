package com.renrevik.cmee.openapi.service;

import static org.junit.Assert.fail;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.testsupport.WebApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.utils.JavaUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An Axis client of RexAPI in the test web application, with the bean mappings of
 * WEB-INF/server-config.wsdd. Faults carrying an OpenAPIException come back as one.
 */
public final class RexClient {
	private static Service sService;

	private RexClient() {}

	private static synchronized Service service() throws Exception {
		if (sService == null) {
			Service lService = new Service();
			TypeMapping lMapping = (TypeMapping) lService.getTypeMappingRegistry().getTypeMapping(Constants.URI_SOAP11_ENC);
			NodeList lServices = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/server-config.wsdd")).getElementsByTagName("service");
			NodeList lBeans = null;
			for (int i = 0; i < lServices.getLength(); i++)
				if ("RexAPI".equals(((Element) lServices.item(i)).getAttribute("name")))
					lBeans = ((Element) lServices.item(i)).getElementsByTagName("beanMapping");
			for (int i = 0; i < lBeans.getLength(); i++) {
				Element lBean = (Element) lBeans.item(i);
				String[] lQName = lBean.getAttribute("qname").split(":");
				QName lType = new QName(lBean.getAttribute("xmlns:" + lQName[0]), lQName[1]);
				Class lClass = Class.forName(lBean.getAttribute("languageSpecificType").substring(5));
				// criteria go as their search terms alone, as a generated client sends them with the
				// convenience properties (nameCriteria, ...) left nil
				Class lShape = SearchTermGroup.class.isAssignableFrom(lClass) ? SearchTermGroup.class : lClass;
				lMapping.register(lClass, lType, new BeanSerializerFactory(lShape, lType), new BeanDeserializerFactory(lClass, lType));
			}
			sService = lService;
		}
		return sService;
	}

	/** A new call of pOperation on RexAPI. */
	public static Call newCall(String pOperation) throws Exception {
		return newCall(WebApp.baseUrl(), pOperation);
	}

	/** A new call of pOperation on RexAPI of the application at pBase. */
	public static Call newCall(String pBase, String pOperation) throws Exception {
		Call lCall = (Call) service().createCall();
		lCall.setTargetEndpointAddress(new URL(pBase + "/services/RexAPI"));
		lCall.setOperationName(new QName("RexAPI", pOperation));
		return lCall;
	}

	/** Invokes pOperation with pArgs, the result converted to pReturn. */
	public static <T> T call(Class<T> pReturn, String pOperation, Object... pArgs) throws Exception {
		return invoke(newCall(pOperation), pReturn, pArgs);
	}

	/** A call of pOperation that sends pPayload as an attachment, DIME or else SwA (MIME). */
	public static Call withPayload(String pOperation, boolean pDime, String pPayload) throws Exception {
		Call lCall = newCall(pOperation);
		lCall.setProperty(Call.ATTACHMENT_ENCAPSULATION_FORMAT,
			pDime ? Call.ATTACHMENT_ENCAPSULATION_FORMAT_DIME : Call.ATTACHMENT_ENCAPSULATION_FORMAT_MIME);
		lCall.addAttachmentPart(new DataHandler(new ByteArrayDataSource(pPayload.getBytes("UTF-8"), "text/xml")));
		return lCall;
	}

	/** The attachments of the response to pCall, as text. */
	public static List<String> payloads(Call pCall) throws Exception {
		List<String> lRet = new ArrayList<String>();
		for (Iterator i = pCall.getResponseMessage().getAttachments(); i.hasNext();) {
			ByteArrayOutputStream lOut = new ByteArrayOutputStream();
			((AttachmentPart) i.next()).getDataHandler().writeTo(lOut);
			lRet.add(lOut.toString("UTF-8"));
		}
		return lRet;
	}

	public static <T> T invoke(Call pCall, Class<T> pReturn, Object... pArgs) throws Exception {
		Object lRet;
		try {
			lRet = pCall.invoke(pArgs);
		} catch (AxisFault f) {
			if (Boolean.getBoolean("rex.debug"))
				System.err.println("REXFAULT " + pCall.getMessageContext().getResponseMessage().getSOAPPartAsString());
			throw unwrap(f);
		}
		return pReturn == null || lRet == null ? null : (T) JavaUtils.convert(lRet, pReturn);
	}

	private static Exception unwrap(AxisFault pFault) {
		if (pFault.detail instanceof OpenAPIException)
			return new OpenAPIException(((OpenAPIException) pFault.detail).getServerErrorCode());
		return pFault;
	}

	/** The OpenAPIException code pCall fails with. */
	public static int code(String pOperation, Object... pArgs) throws Exception {
		try {
			call(null, pOperation, pArgs);
		} catch (OpenAPIException e) {
			return e.getServerErrorCode();
		}
		fail(pOperation + " gave no OpenAPIException");
		return 0;
	}

	/** A token of pUser made through the login context, as AuthenticationSubsystem does. */
	public static AuthTokenBean login(String pUser, String pPassword) throws Exception {
		DBconnection lConn = new DBconnection("RexClient.login");
		try {
			Map lParms = new HashMap();
			lParms.put("username", pUser);
			lParms.put("password", pPassword);
			return new AuthTokenBean(LoginContextFactory.getLoginContext(1).login(lConn, lParms).getToken());
		} finally {
			lConn.cleanup();
		}
	}

	/** The admin's token. */
	public static AuthTokenBean admin() throws Exception {
		return login("admin", "admin");
	}

	/** The rows of a query, each column as a string. */
	public static List<String[]> rows(String pSql, Object... pArgs) throws Exception {
		DBconnection lConn = new DBconnection("RexClient.rows");
		DBcursorEx lCursor = null;
		try {
			lCursor = lConn.getNativeConnection().prepareCursor(pSql);
			for (int i = 0; i < pArgs.length; i++)
				lCursor.setString(i + 1, String.valueOf(pArgs[i]));
			List<String[]> lRows = new ArrayList<String[]>();
			if (lCursor.doSelect()) {
				int lCount = lCursor.getResultSet().getMetaData().getColumnCount();
				while (lCursor.fetch()) {
					String[] lRow = new String[lCount];
					for (int i = 0; i < lCount; i++)
						lRow[i] = lCursor.getResultSet().getString(i + 1);
					lRows.add(lRow);
				}
			}
			return lRows;
		} finally {
			if (lCursor != null)
				lCursor.cleanup();
			lConn.cleanup();
		}
	}

	/** The first column of the first row, or null. */
	public static String value(String pSql, Object... pArgs) throws Exception {
		List<String[]> lRows = rows(pSql, pArgs);
		return lRows.isEmpty() ? null : lRows.get(0)[0];
	}
}
