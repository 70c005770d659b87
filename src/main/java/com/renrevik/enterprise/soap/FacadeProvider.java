package com.renrevik.enterprise.soap;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.ILoginContext;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.authentication.server.AuthTokenManager;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.providers.RPCJavaProvider;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;

/**
 * Apache SOAP provider for the server side of the urn:renrevik-com.* services: it calls the
 * server class its deployment descriptor names (the server LoginContext, SecUserFacade,
 * DepartmentFacade, LicenseContext). Their methods take a DBconnection first, which no client
 * sends, so each call runs on a connection of its own. A descriptor option maps an operation
 * name to the method it calls; "key:value" strings arrive as the Map the method takes (the
 * "enterprise.authtoken" value as the AuthToken it names); a List goes back as an array of the
 * class the option "java.util.List" names; an AuthenticationException goes back as the fault
 * SOAP-ENV:Server.Login with "class:code:message", the form the SOAP login context reads.
 */
public class FacadeProvider extends RPCJavaProvider {

	public void invoke(SOAPContext pRequest, SOAPContext pResponse) throws SOAPException {
		DBconnection lConn = null;
		try {
			Map lOptions = dd.getProps() == null ? new HashMap() : dd.getProps();
			String lName = lOptions.containsKey(methodName) ? (String) lOptions.get(methodName) : methodName;
			Vector lParams = call.getParams() == null ? new Vector() : call.getParams();
			Method lMethod = null;
			Method[] lMethods = targetObject.getClass().getMethods();
			for (int i = 0; i < lMethods.length && lMethod == null; i++) {
				Class[] lTypes = lMethods[i].getParameterTypes();
				int lOffset = lTypes.length - lParams.size();
				if (lMethods[i].getName().equals(lName) && (lOffset == 0 || lOffset == 1 && lTypes[0] == DBconnection.class)
						&& accepts(lTypes, lOffset, lParams)) {
					lMethod = lMethods[i];
				}
			}
			if (lMethod == null) {
				throw new SOAPException(Constants.FAULT_CODE_SERVER, "No method " + lName + " taking " + lParams.size() + " arguments in " + targetObject.getClass().getName());
			}
			Class[] lTypes = lMethod.getParameterTypes();
			Object[] lArgs = new Object[lTypes.length];
			int lOffset = lTypes.length - lParams.size();
			if (lOffset == 1) {
				lConn = new DBconnection(getClass().getName());
				lArgs[0] = lConn;
			}
			for (int i = 0; i < lParams.size(); i++) {
				Object lValue = ((Parameter) lParams.get(i)).getValue();
				lArgs[i + lOffset] = lValue instanceof String[] && Map.class.isAssignableFrom(lTypes[i + lOffset]) ? toMap((String[]) lValue) : lValue;
			}
			Object lResult = lMethod.invoke(targetObject, lArgs);
			if (lResult instanceof List) {
				List lList = (List) lResult;
				lResult = lList.toArray((Object[]) Array.newInstance(Class.forName((String) lOptions.get("java.util.List")), lList.size()));
			}
			Parameter lReturn = null;
			if (lMethod.getReturnType() != void.class) {
				// a null reply needs no bean mapping: it goes back as a null string
				lReturn = new Parameter(RPCConstants.ELEM_RETURN, lResult == null ? String.class : wireType(lResult.getClass()), lResult, null);
			}
			Envelope lEnvelope = new Response(call.getTargetObjectURI(), call.getMethodName(), lReturn, null, null,
					call.getEncodingStyleURI(), pResponse).buildEnvelope();
			StringWriter lWriter = new StringWriter();
			lEnvelope.marshall(lWriter, call.getSOAPMappingRegistry(), pResponse);
			pResponse.setRootPart(lWriter.toString(), Constants.HEADERVAL_CONTENT_TYPE_UTF8);
		} catch (InvocationTargetException ite) {
			Throwable lCause = ite.getTargetException();
			if (lCause instanceof AuthenticationException) {
				throw new SOAPException("SOAP-ENV:Server.Login", lCause.getClass().getName() + ":"
						+ ((AuthenticationException) lCause).getExceptionCode() + ":" + lCause.getMessage());
			}
			throw new SOAPException(Constants.FAULT_CODE_SERVER, lCause.toString(), lCause);
		} catch (SOAPException se) {
			throw se;
		} catch (Exception e) {
			throw new SOAPException(Constants.FAULT_CODE_SERVER, e.toString(), e);
		} finally {
			if (lConn != null) {
				lConn.cleanup();
			}
		}
	}

	/** Whether each argument fits its parameter (a long takes a Long, a Map takes "key:value" strings). */
	private static boolean accepts(Class[] pTypes, int pOffset, Vector pParams) {
		for (int i = 0; i < pParams.size(); i++) {
			Class lType = pTypes[i + pOffset];
			Object lValue = ((Parameter) pParams.get(i)).getValue();
			if (lType.isPrimitive()) {
				lType = Array.get(Array.newInstance(lType, 1), 0).getClass();
			}
			if (lValue != null && !lType.isInstance(lValue) && !(lValue instanceof String[] && Map.class.isAssignableFrom(lType))) {
				return false;
			}
		}
		return true;
	}

	/** "key:value" strings as a map; the value is what follows the first colon, for "enterprise.authtoken" the AuthToken it names. */
	private static Map toMap(String[] pPairs) {
		Map lMap = new HashMap();
		for (int i = 0; i < pPairs.length; i++) {
			int lColon = pPairs[i].indexOf(':');
			String lKey = pPairs[i].substring(0, lColon);
			String lValue = pPairs[i].substring(lColon + 1);
			lMap.put(lKey, lKey.equals(ILoginContext.ATTRIB_AUTH_TOKEN) ? AuthTokenManager.getInstance().get(lValue) : lValue);
		}
		return lMap;
	}

	/** The class itself when the call's registry can serialize it, else its nearest superclass that it can. */
	private Class wireType(Class pType) {
		for (Class lType = pType; lType != null; lType = lType.getSuperclass()) {
			try {
				call.getSOAPMappingRegistry().querySerializer(lType, call.getEncodingStyleURI());
				return lType;
			} catch (IllegalArgumentException iae) {
				// not mapped: try the superclass
			}
		}
		return pType;
	}

	/**
	 * Writes a bean property declared as an interface (DeployedServices.xml maps ISecUser, List and
	 * HttpSession to it) in a form the clients' mappings read: the value by its own class (an
	 * ISecUser as its SecUser bean), a List as a Vector, an HttpSession, which means nothing off the
	 * server, as null.
	 */
	public static class PropertySerializer implements Serializer {
		public void marshall(String pStyle, Class pType, Object pSrc, Object pContext, Writer pSink, NSStack pStack,
				XMLJavaMappingRegistry pRegistry, SOAPContext pCtx) throws IllegalArgumentException, IOException {
			if (pSrc instanceof HttpSession) {
				SoapEncUtils.generateNullStructure(pStyle, pType, pContext, pSink, pStack, pRegistry);
			} else if (pSrc instanceof List) {
				pRegistry.marshall(pStyle, Vector.class, new Vector((List) pSrc), pContext, pSink, pStack, pCtx);
			} else {
				pRegistry.marshall(pStyle, pSrc.getClass(), pSrc, pContext, pSink, pStack, pCtx);
			}
		}
	}
}
