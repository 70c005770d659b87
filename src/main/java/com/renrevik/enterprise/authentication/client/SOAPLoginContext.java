/*
 * Acts as the client side of a login context. It forwards each supported ILoginContext operation
 * as a SOAP RPC to the service at urn:renrevik-com.logincontext, at the host URL taken from
 * LoginContextConfiguration. Every remote method follows the same steps: build the URL, create a
 * Call with SOAP encoding, register bean serializers for the AuthToken, SecUser, Department or
 * SecLogin types its request or reply carries, set the parameters, invoke, then cast the return
 * value or turn a fault into an exception. A fault with the method's expected code is parsed by
 * soapException2AuthenticationException into an AuthenticationException. Other faults, bad URLs
 * and SOAPExceptions are logged and rethrown as LoggableException. The class has no fields, so
 * each call builds its own Call and registry and shares no state with the others.
 */
package com.renrevik.enterprise.authentication.client;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.ILoginContext;
import com.renrevik.enterprise.authentication.ISecLogin;
import com.renrevik.enterprise.authentication.SecLogin;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.exception.LoggableException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.Cookie;

import org.apache.soap.Constants;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.QName;

/**
 *  Provides client access to a remote LoginContext object  via a SOAP rpc.
 */
public class SOAPLoginContext implements ILoginContext {

    /**
     * Construct SOAPLoginContext object
     */
    public SOAPLoginContext() {   
    }
    
   /**
    * Sends the login attributes to the remote login operation and returns the AuthToken the
    * service sends back. pConn is not passed on; only the attribute map goes over the wire,
    * flattened to an array of key:value strings. Only the fault code SOAP-ENV:Server.Login becomes
    * an AuthenticationException. Bad URLs, other fault codes and transport errors all reach the
    * caller as a logged LoggableException.
    */
   public AuthToken login(DBconnection pConn, Map loginAttributes)
        throws AuthenticationException, LoggableException {
        // Stays null unless the success branch assigns the deserialized reply; every other path
        // leaves the method by throwing.
        AuthToken authToken = null;

        URL url = null;
        // The host URL is read from the configuration singleton on every call, so each request
        // uses whatever value the configuration returns at that moment.
        try {
            url = new URL(
                LoginContextConfiguration.getInstance().getClientLoginContextHostURL());
        } catch (MalformedURLException mue) {
            // A malformed URL stops the call before any SOAP work is done. It is wrapped, logged
            // here and thrown, so callers get the same exception type as for transport failures.
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }

        // Build the call.
        Call call = new Call();
        // The target URI and the namespace of every QName registered below must match the
        // service's deployment; otherwise the call faults or the reply cannot be mapped back to a
        // bean.
        call.setTargetObjectURI("urn:renrevik-com.logincontext");
        // This is the SOAP encoding namespace, the same one the type mappings are registered under
        // through Constants.NS_URI_SOAP_ENC, so the call's encoding style and its mappings agree.
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
        // A new registry per call keeps these mappings out of every other method's calls. It must
        // be attached to the Call and filled before invoke, which uses it to serialize and
        // deserialize.
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        // Build the com.renrevik.enterprise.authentication.AuthToken serializer and
        // the deserializer.
        BeanSerializer beanSer = new BeanSerializer();
        // Map the com.renrevik.enterprise.authentication.AuthToken class.
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "AuthToken"),
            AuthToken.class,
            beanSer,
            beanSer);
        
        // Prepare the parameters as "key:value" Strings
        int i = 0;
        // The array is sized from the map, so an empty map sends a zero-length array. Example:
        // {user=ann, pwd=x} becomes the two elements "user:ann" and "pwd:x", in whatever order the
        // key set iterates.
        String[] loginParametersArray = new String[loginAttributes.size()];
        Set laSet = loginAttributes.keySet();
        Iterator laSetIter = laSet.iterator();
        while (laSetIter.hasNext()){
            // Keys and values are cast to String. A map holding other types fails here with
            // ClassCastException before anything is sent, and a null value is joined as the text
            // "null".
            String key = (String)laSetIter.next();
            String value = (String)loginAttributes.get(key);
            loginParametersArray[i] = key + ":" + value;
            // The index only grows with the iterator, so after the loop every slot from 0 to size
            // - 1 has been filled once.
            i++;
        }
        // The whole array goes as one parameter named "parameters", declared as String[]. The null
        // encoding-style argument leaves the call-level SOAP encoding in force.
        Vector params = new Vector();
        params.addElement(
            new Parameter(
                "parameters",
                String[].class,
                loginParametersArray,
                null));
        call.setParams(params);

        try {
            // The method name selects the server operation. It is set inside the try only so that
            // all SOAP work shares one catch.
            call.setMethodName("login");
            // Posts the envelope to the configured URL with an empty SOAPAction value and blocks
            // until a Response arrives or a SOAPException is thrown.
            Response resp = call.invoke(url, "");

            if (resp.generatedFault()) {
                // The expected fault code becomes an AuthenticationException; any other
                // fault is logged and re-thrown as a LoggableException.
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                // The comparison is case-insensitive and covers the whole code string. Any code
                // other than SOAP-ENV:Server.Login, including one with a different suffix, takes
                // the else branch.
                if (faultCode.equalsIgnoreCase("SOAP-ENV:Server.Login")) {
                    // The helper only builds the exception; this line throws it. Unlike the
                    // LoggableException branches, it is not logged first.
                    throw soapException2AuthenticationException(faultString);
                } else {
                    // Code and text are joined with a colon. Example: "SOAP-ENV:Server" and "boom"
                    // give "SOAP-ENV:Server:boom".
                    LoggableException le = new LoggableException(faultCode + ":" + faultString);
                    le.log();
                    throw le;
                }
            } else {
                // Get the return value.
                Parameter ret = resp.getReturnValue();
                // The bean deserializer registered above produces the AuthToken. The cast assumes
                // the service returns exactly that type.
                authToken = (AuthToken) ret.getValue();
                return authToken;
            }
        } catch (SOAPException e) {
            // SOAPExceptions from invoke or from building the envelope end up here; they are
            // wrapped, logged and rethrown as LoggableException.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
    }
    
  /**
     *
     * @see com.renrevik.enterprise.authentication.ILoginContext#logout(Map logoutAttributes)
     */
    public void logout(Map logoutAttributes)
        throws AuthenticationException, LoggableException {

        // Same steps as login, but logout expects the fault code SOAP-ENV:Server.Logout and
        // returns no value.
        URL url = null;
        try {
            url = new URL(
                LoginContextConfiguration.getInstance().getClientLoginContextHostURL());
        } catch (MalformedURLException mue) {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }

        // Build the call.
        Call call = new Call();
        call.setTargetObjectURI("urn:renrevik-com.logincontext");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        // Build the com.renrevik.enterprise.authentication.AuthToken serializer and
        // the deserializer.
        BeanSerializer beanSer = new BeanSerializer();
        // Map the com.renrevik.enterprise.authentication.AuthToken class.
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "AuthToken"),
            AuthToken.class,
            beanSer,
            beanSer);
        
        // Prepare the parameters as "key:value" Strings
        int i = 0;
        // Example: {token=abc} is sent as the single element "token:abc"; an empty map sends an
        // empty array.
        String[] logoutParametersArray = new String[logoutAttributes.size()];
        Set laSet = logoutAttributes.keySet();
        Iterator laSetIter = laSet.iterator();
        while (laSetIter.hasNext()){
            String key = (String)laSetIter.next();
            String value = (String)logoutAttributes.get(key);
            logoutParametersArray[i] = key + ":" + value;
            i++;
        }
        Vector params = new Vector();
        params.addElement(
            new Parameter(
                "parameters",
                String[].class,
                logoutParametersArray,
                null));
        call.setParams(params);

        try {
            call.setMethodName("logout");
            Response resp = call.invoke(url, "");

            if (resp.generatedFault()) {
                // The expected fault code becomes an AuthenticationException; any other
                // fault is logged and re-thrown as a LoggableException.
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                // Logout refusals use their own code. A Server.Login fault here counts as
                // unexpected and becomes a LoggableException.
                if (faultCode.equalsIgnoreCase("SOAP-ENV:Server.Logout")) {
                    throw soapException2AuthenticationException(faultString);
                } else {
                    LoggableException le = new LoggableException(faultCode + ":" + faultString);
                    le.log();
                    throw le;
                }
            } else {
                // Get the return value.
                resp.getReturnValue();
                // The reply value read on the line above is not inspected. Reaching this line
                // without a fault is what marks the logout as done.
                return;
            }
        } catch (SOAPException e) {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
    }

    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#authenticateToken(AuthToken authToken)
     */
    public ISecUser authenticateToken(AuthToken authToken)
        throws AuthenticationException, LoggableException {

        // Sends the whole AuthToken bean and expects a SecUser back, which is why AuthToken,
        // SecUser and Department are all mapped below.
        ISecUser secUser = null;

        URL url = null;
        try {
            url = new URL(LoginContextConfiguration.getInstance().getClientLoginContextHostURL());
        } catch (MalformedURLException mue) {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }

        // Build the call.
        Call call = new Call();
        call.setTargetObjectURI("urn:renrevik-com.logincontext");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        // Build the com.renrevik.enterprise.authentication.AuthToken serializer and
        // the deserializer.
        BeanSerializer beanSer = new BeanSerializer();
        // Map the com.renrevik.enterprise.authentication.AuthToken and com.renrevik.enterprise.secureuser.SecUser class.
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "AuthToken"),
            AuthToken.class,
            beanSer,
            beanSer);

        // Without this mapping, the SecUser in the reply could not be built into the bean that is
        // cast further down.
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "SecUser"),
            SecUser.class,
            beanSer,
            beanSer);
        // SecUser carries its departments, so Department is mapped as well
        smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:renrevik-com.logincontext", "Department"), Department.class, beanSer, beanSer);

        // Prepare the parameters
        Vector params = new Vector();
        // The token goes as a bean named authToken and is serialized through the AuthToken mapping
        // registered above.
        params.addElement(new Parameter("authToken", AuthToken.class, authToken, null));
        call.setParams(params);

        try {
            // Each overload calls its own operation: authenticateTokenWithAuthToken here and
            // authenticateTokenWithTokenString in the String version. Both expect the same fault
            // code, Server.AuthenticateToken.
            call.setMethodName("authenticateTokenWithAuthToken");
            Response resp = call.invoke(url, "");

            if (resp.generatedFault()) {
                // The expected fault code becomes an AuthenticationException; any other
                // fault is logged and re-thrown as a LoggableException.
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                // Only this code is read as a refused token; every other fault becomes a logged
                // LoggableException.
                if (faultCode.equalsIgnoreCase("SOAP-ENV:Server.AuthenticateToken")) {
                    throw soapException2AuthenticationException(faultString);
                } else {
                    LoggableException le = new LoggableException(faultCode + ":" + faultString);
                    le.log();
                    throw le;
                }
            } else {
                // Get the return value.
                Parameter ret = resp.getReturnValue();
                // The reply is cast to the concrete SecUser and returned through the ISecUser
                // interface.
                secUser = (SecUser) ret.getValue();

                return secUser;
            }
        } catch (SOAPException e) {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
    }

    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#authenticateToken(String token)
     */
    public ISecUser authenticateToken(String token)
        throws AuthenticationException, LoggableException {

        // Same flow as the AuthToken overload, but the request carries only the raw token string.
        ISecUser secUser = null;

        URL url = null;
        try {
            url = new URL(LoginContextConfiguration.getInstance().getClientLoginContextHostURL());
        } catch (MalformedURLException mue) {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }

        // Build the call.
        Call call = new Call();
        call.setTargetObjectURI("urn:renrevik-com.logincontext");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        // Only a String is sent; the reply carries a SecUser bean with its departments, mapped as in
        // the AuthToken overload.
        BeanSerializer beanSer = new BeanSerializer();
        smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:renrevik-com.logincontext", "AuthToken"), AuthToken.class, beanSer, beanSer);
        smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:renrevik-com.logincontext", "SecUser"), SecUser.class, beanSer, beanSer);
        smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:renrevik-com.logincontext", "Department"), Department.class, beanSer, beanSer);

        // Prepare the parameters
        Vector params = new Vector();
        // A plain String needs no bean mapping; it goes out under the name token.
        params.addElement(new Parameter("token", String.class, token, null));
        call.setParams(params);

        try {
            // The operation name must differ from the bean overload's so the service can tell
            // which argument form it has received.
            call.setMethodName("authenticateTokenWithTokenString");
            Response resp = call.invoke(url, "");

            if (resp.generatedFault()) {
                // The expected fault code becomes an AuthenticationException; any other
                // fault is logged and re-thrown as a LoggableException.
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                if (faultCode.equalsIgnoreCase("SOAP-ENV:Server.AuthenticateToken")) {
                    throw soapException2AuthenticationException(faultString);
                } else {
                    LoggableException le = new LoggableException(faultCode + ":" + faultString);
                    le.log();
                    throw le;
                }
            } else {
                // Get the return value.
                Parameter ret = resp.getReturnValue();
                // As in the bean overload, the reply must deserialize as a SecUser for the cast to
                // succeed.
                secUser = (SecUser) ret.getValue();

                return secUser;
            }
        } catch (SOAPException e) {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
    }


    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#getAuthToken(String token)
     */
    public AuthToken getAuthToken(String token)
        throws AuthenticationException, LoggableException {

        // Asks the service for the AuthToken that matches a token string. Only AuthToken is
        // mapped, because it is the only bean in the reply and the request is a plain String.
        AuthToken authToken = null;

        URL url = null;
        try {
            url = new URL(LoginContextConfiguration.getInstance().getClientLoginContextHostURL());
        } catch (MalformedURLException mue) {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }

        // Build the call.
        Call call = new Call();
        call.setTargetObjectURI("urn:renrevik-com.logincontext");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        // Build the com.renrevik.enterprise.authentication.AuthToken serializer and
        // the deserializer.
        BeanSerializer beanSer = new BeanSerializer();
        // Map the com.renrevik.enterprise.authentication.AuthToken class.
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "AuthToken"),
            AuthToken.class,
            beanSer,
            beanSer);
            
        // Prepare the parameters
        Vector params = new Vector();
        // The single String argument is named token, the same as in authenticateToken(String).
        params.addElement(new Parameter("token", String.class, token, null));
        call.setParams(params);

        try {
            call.setMethodName("getAuthToken");
            Response resp = call.invoke(url, "");

            if (resp.generatedFault()) {
                // The expected fault code becomes an AuthenticationException; any other
                // fault is logged and re-thrown as a LoggableException.
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                // A Server.GetAuthToken fault becomes an AuthenticationException. Every other
                // fault code is logged and thrown as LoggableException.
                if (faultCode.equalsIgnoreCase("SOAP-ENV:Server.GetAuthToken")) {
                    throw soapException2AuthenticationException(faultString);
                } else {
                    LoggableException le = new LoggableException(faultCode + ":" + faultString);
                    le.log();
                    throw le;
                }
            } else {
                // Get the return value.
                Parameter ret = resp.getReturnValue();
                // The deserialized AuthToken is returned unchanged.
                authToken = (AuthToken) ret.getValue();

                return authToken;
            }
        } catch (SOAPException e) {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
    }
    
    /**
     * Always throws a LoggableException since this is an unsupported remote call.
     * @see com.renrevik.enterprise.authentication.ILoginContext#getSecLogin(long id)
     */
    public ISecLogin getSecLogin(long id) throws AuthenticationException, LoggableException {
        // Unlike the UnsupportedOperationException thrown by the other unsupported members, this
        // one throws LoggableException, which the method already declares, so callers catching
        // LoggableException also catch this case.
        throw new LoggableException("getSecLogin is not supported by SOAPLoginContext");
    }

   /**
    * Identical to login except that it calls the remote operation containerLogin. It flattens the
    * attributes the same way and expects the same Server.Login fault code. pConn is not sent.
    */
   public AuthToken containerLogin(DBconnection pConn, Map loginAttributes)
        throws AuthenticationException, LoggableException {
        AuthToken authToken = null;

        URL url = null;
        try {
            url = new URL(
                LoginContextConfiguration.getInstance().getClientLoginContextHostURL());
        } catch (MalformedURLException mue) {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }

        // Build the call.
        Call call = new Call();
        call.setTargetObjectURI("urn:renrevik-com.logincontext");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        // Build the com.renrevik.enterprise.authentication.AuthToken serializer and
        // the deserializer.
        BeanSerializer beanSer = new BeanSerializer();
        // Map the com.renrevik.enterprise.authentication.AuthToken class.
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "AuthToken"),
            AuthToken.class,
            beanSer,
            beanSer);
        
        // Prepare the parameters as "key:value" Strings
        int i = 0;
        // Same flattening as login. Example: {user=ann} sends ["user:ann"].
        String[] loginParametersArray = new String[loginAttributes.size()];
        Set laSet = loginAttributes.keySet();
        Iterator laSetIter = laSet.iterator();
        while (laSetIter.hasNext()){
            String key = (String)laSetIter.next();
            String value = (String)loginAttributes.get(key);
            loginParametersArray[i] = key + ":" + value;
            i++;
        }
        Vector params = new Vector();
        params.addElement(
            new Parameter(
                "parameters",
                String[].class,
                loginParametersArray,
                null));
        call.setParams(params);

        try {
            call.setMethodName("containerLogin");
            Response resp = call.invoke(url, "");

            if (resp.generatedFault()) {
                // The expected fault code becomes an AuthenticationException; any other
                // fault is logged and re-thrown as a LoggableException.
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                // The container variant shares the Server.Login fault code with login and
                // cookieLogin.
                if (faultCode.equalsIgnoreCase("SOAP-ENV:Server.Login")) {
                    throw soapException2AuthenticationException(faultString);
                } else {
                    LoggableException le = new LoggableException(faultCode + ":" + faultString);
                    le.log();
                    throw le;
                }
            } else {
                // Get the return value.
                Parameter ret = resp.getReturnValue();
                // The reply is deserialized as an AuthToken, as in login.
                authToken = (AuthToken) ret.getValue();
                return authToken;
            }
        } catch (SOAPException e) {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
    }
    
    /**
     * Same request shape as login, dispatched to the cookieLogin operation. The attribute map is
     * sent as key:value strings and the reply is an AuthToken; pConn is not sent.
     */
    public AuthToken cookieLogin(DBconnection pConn, Map loginAttributes)
        throws AuthenticationException, LoggableException {
        AuthToken authToken = null;

        URL url = null;
        try {
            url = new URL(
                LoginContextConfiguration.getInstance().getClientLoginContextHostURL());
        } catch (MalformedURLException mue) {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }

        // Build the call.
        Call call = new Call();
        call.setTargetObjectURI("urn:renrevik-com.logincontext");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        // Build the com.renrevik.enterprise.authentication.AuthToken serializer and
        // the deserializer.
        BeanSerializer beanSer = new BeanSerializer();
        // Map the com.renrevik.enterprise.authentication.AuthToken class.
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "AuthToken"),
            AuthToken.class,
            beanSer,
            beanSer);
        
        // Prepare the parameters as "key:value" Strings
        int i = 0;
        String[] loginParametersArray = new String[loginAttributes.size()];
        Set laSet = loginAttributes.keySet();
        Iterator laSetIter = laSet.iterator();
        while (laSetIter.hasNext()){
            String key = (String)laSetIter.next();
            String value = (String)loginAttributes.get(key);
            // A key or value that itself contains a colon is joined as it is. Example: key a and
            // value b:c give "a:b:c".
            loginParametersArray[i] = key + ":" + value;
            i++;
        }
        Vector params = new Vector();
        params.addElement(
            new Parameter(
                "parameters",
                String[].class,
                loginParametersArray,
                null));
        call.setParams(params);

        try {
            call.setMethodName("cookieLogin");
            Response resp = call.invoke(url, "");

            if (resp.generatedFault()) {
                // The expected fault code becomes an AuthenticationException; any other
                // fault is logged and re-thrown as a LoggableException.
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                // A cookie login refused by the server uses the same Server.Login code as a
                // password login.
                if (faultCode.equalsIgnoreCase("SOAP-ENV:Server.Login")) {
                    throw soapException2AuthenticationException(faultString);
                } else {
                    LoggableException le = new LoggableException(faultCode + ":" + faultString);
                    le.log();
                    throw le;
                }
            } else {
                // Get the return value.
                Parameter ret = resp.getReturnValue();
                authToken = (AuthToken) ret.getValue();
                return authToken;
            }
        } catch (SOAPException e) {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
    }

    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#getLoggedInUsers()
     */
    public ISecLogin[] getLoggedInUsers() throws AuthenticationException, LoggableException {

        // Takes no arguments and expects an array of SecLogin beans. It registers all four bean
        // types this client uses before deserializing the reply.
        URL url = null;
        try {
            url = new URL(
                LoginContextConfiguration.getInstance().getClientLoginContextHostURL());
        } catch (MalformedURLException mue) {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }

        // Build the call.
        Call call = new Call();
        call.setTargetObjectURI("urn:renrevik-com.logincontext");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        // Build the bean serializer and the deserializer.
        BeanSerializer beanSer = new BeanSerializer();
        // Map the AuthToken, SecUser and SecLogin classes.
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "AuthToken"),
            AuthToken.class,
            beanSer,
            beanSer);

        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "SecUser"),
            SecUser.class,
            beanSer,
            beanSer);
        // SecUser carries its departments, so Department is mapped as well
        smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:renrevik-com.logincontext", "Department"), Department.class, beanSer, beanSer);

        // SecLogin must be mapped so that each element of the returned array can be rebuilt as a
        // bean.
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "SecLogin"),
            SecLogin.class,
            beanSer,
            beanSer);            

        // No Parameters
        Vector params = new Vector();
        // An empty vector is still set, so the request goes out with no arguments.
        call.setParams(params);

        try {
            call.setMethodName("getLoggedInUsers");
            Response resp = call.invoke(url, "");

            if (resp.generatedFault()) {
                // The expected fault code becomes an AuthenticationException; any other
                // fault is logged and re-thrown as a LoggableException.
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                // This query treats a Server.Login fault as its expected refusal.
                if (faultCode.equalsIgnoreCase("SOAP-ENV:Server.Login")) {
                    throw soapException2AuthenticationException(faultString);
                } else {
                    LoggableException le = new LoggableException(faultCode + ":" + faultString);
                    le.log();
                    throw le;
                }
            } else {
                // Get the return value.
                Parameter ret = resp.getReturnValue();
                // The reply must deserialize to SecLogin[], or the cast throws ClassCastException.
                // A null value passes the cast and is returned as null.
                return (SecLogin[]) ret.getValue();
            }
        } catch (SOAPException e) {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
    }
    
    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#getLoggedInUserMap()
     */
    public Map getLoggedInUserMap(){
    	// Not available remotely. Callers get an unchecked UnsupportedOperationException that
    	// names the runtime class.
    	throw new java.lang.UnsupportedOperationException(getClass().getName() + "::getLoggedInUserMap is unsupported");
    }    

    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#isLoggedIn(ISecUser secUser)
     */
    public boolean isLoggedIn(ISecUser secUser)
        throws AuthenticationException, LoggableException {

        // Sends the user as a SecUser bean and reads a Boolean reply that says whether the service
        // considers that user logged in.
        URL url = null;
        try {
            url = new URL(
                LoginContextConfiguration.getInstance().getClientLoginContextHostURL());
        } catch (MalformedURLException mue) {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }

        // Build the call.
        Call call = new Call();
        call.setTargetObjectURI("urn:renrevik-com.logincontext");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        // Build the com.renrevik.enterprise.secureuser.SecUser serializer and
        // the deserializer.
        BeanSerializer beanSer = new BeanSerializer();
        // Map the com.renrevik.enterprise.secureuser.SecUser class.
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "SecUser"),
            SecUser.class,
            beanSer,
            beanSer);
        // SecUser carries its departments, so Department is mapped as well
        smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:renrevik-com.logincontext", "Department"), Department.class, beanSer, beanSer);
        
        // Prepare the parameters
        Vector params = new Vector();
        // The parameter is declared as the concrete SecUser class, so the bean mapping registered
        // above is used to serialize it.
        params.addElement(
            new Parameter(
                "secUser",
                SecUser.class,
                secUser,
                null));
        call.setParams(params);

        try {
            call.setMethodName("isLoggedIn");
            Response resp = call.invoke(url, "");

            if (resp.generatedFault()) {
                // The expected fault code becomes an AuthenticationException; any other
                // fault is logged and re-thrown as a LoggableException.
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                // Like login, this check maps only Server.Login faults to AuthenticationException.
                if (faultCode.equalsIgnoreCase("SOAP-ENV:Server.Login")) {
                    throw soapException2AuthenticationException(faultString);
                } else {
                    LoggableException le = new LoggableException(faultCode + ":" + faultString);
                    le.log();
                    throw le;
                }
            } else {
                // Get the return value.
                Parameter ret = resp.getReturnValue();
                // The reply is unboxed from Boolean. A null value would throw NullPointerException
                // here rather than read as false.
                return ((Boolean)ret.getValue()).booleanValue();
            }
        } catch (SOAPException e) {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
    }


    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#isExternalAuthentication()
     */
    public boolean isExternalAuthentication()
    throws AuthenticationException, LoggableException {
  
      // Asks the service for a flag. The remote operation is getExternalAuthentication, which is
      // not the same as this method's name.
      URL url = null;
      try {
          url = new URL(
              LoginContextConfiguration.getInstance().getClientLoginContextHostURL());
      } catch (MalformedURLException mue) {
          LoggableException le = new LoggableException(mue);
          le.log();
          throw le;
      }
  
      // Build the call.
      Call call = new Call();
      call.setTargetObjectURI("urn:renrevik-com.logincontext");
      call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
      SOAPMappingRegistry smr = new SOAPMappingRegistry();
      call.setSOAPMappingRegistry(smr);
      // Build the com.renrevik.enterprise.secureuser.SecUser serializer and
      // the deserializer.
      BeanSerializer beanSer = new BeanSerializer();
      // Map the com.renrevik.enterprise.secureuser.SecUser class.
      smr.mapTypes(
          Constants.NS_URI_SOAP_ENC,
          new QName("urn:renrevik-com.logincontext", "SecUser"),
          SecUser.class,
          beanSer,
          beanSer);
      
      // No parameters

      try {
          // setParams is never called on this Call, so the request goes out without arguments.
          call.setMethodName("getExternalAuthentication");
          Response resp = call.invoke(url, "");
  
          if (resp.generatedFault()) {
              // The expected fault code becomes an AuthenticationException; any other
              // fault is logged and re-thrown as a LoggableException.
              String faultCode = resp.getFault().getFaultCode();
              String faultString = resp.getFault().getFaultString();
              // A Server.Login fault is thrown as AuthenticationException here.
              // isContainerAuthentication handles the same code by returning false instead.
              if (faultCode.equalsIgnoreCase("SOAP-ENV:Server.Login")) {
                  throw soapException2AuthenticationException(faultString);
              } else {
                  LoggableException le = new LoggableException(faultCode + ":" + faultString);
                  le.log();
                  throw le;
              }
          } else {
              // Get the return value.
              Parameter ret = resp.getReturnValue();
              // Unboxed from Boolean, as in isLoggedIn.
              return ((Boolean)ret.getValue()).booleanValue();
          }
      } catch (SOAPException e) {
          LoggableException le = new LoggableException(e);
          le.log();
          throw le;
      }
    }

    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#isContainerAuthentication()
     */
    public boolean isContainerAuthentication(){

        // Starts as false so that the expected login fault below yields false instead of an
        // exception.
        boolean result = false;        
        URL url = null;
        try {
            url = new URL(
                LoginContextConfiguration.getInstance().getClientLoginContextHostURL());
        } catch (MalformedURLException mue) {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }    
        // Build the call.
        Call call = new Call();
        call.setTargetObjectURI("urn:renrevik-com.logincontext");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        // Build the com.renrevik.enterprise.secureuser.SecUser serializer and
        // the deserializer.
        BeanSerializer beanSer = new BeanSerializer();
        // Map the com.renrevik.enterprise.secureuser.SecUser class.
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:renrevik-com.logincontext", "SecUser"),
            SecUser.class,
            beanSer,
            beanSer);
        
        // No parameters
          
        try {
            // The remote operation name differs from this method's name, as with
            // getExternalAuthentication.
            call.setMethodName("getContainerAuthentication");
            Response resp = call.invoke(url, "");
    
            if (resp.generatedFault()) {
                // A login fault leaves the result false; any other fault is logged
                // and re-thrown as a LoggableException.
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                // A Server.Login fault is absorbed here: the branch does nothing and the method
                // returns false. isExternalAuthentication throws for the same code.
                if (faultCode.equalsIgnoreCase("SOAP-ENV:Server.Login")) {
                    // result stays false
                } else {
                    LoggableException le = new LoggableException(faultCode + ":" + faultString);
                    le.log();
                    throw le;
                }
            } else {
                // Get the return value.
                Parameter ret = resp.getReturnValue();
                // Only a fault-free reply can set the result to true.
                result = ((Boolean)ret.getValue()).booleanValue();
            }
            // Reached both on success and after an absorbed Server.Login fault.
            return result;
        } catch (SOAPException e) {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
    }
    
    /**
     * Turns a fault string into an AuthenticationException that carries a numeric code and a
     * message. The description must not be null, since indexOf is called on it. Example:
     * "AUTH:42:Bad password" gives pos1 4 and pos2 7, so the code is parsed from "42" and the
     * message is "Bad password". Text after the second colon is kept whole, so "A:1:b:c" yields
     * the message "b:c".
     */
    private AuthenticationException soapException2AuthenticationException(String description){

        // The fault string is expected as "<prefix>:<code>:<message>".
        int pos1 = description.indexOf(":");
        // The search for the second colon starts just after the first. With no colon at all, pos1
        // is -1, the search starts at 0, and pos2 is also -1.
        int pos2 = description.indexOf(":",  pos1 + 1);
        // Defaults used when the string does not parse: code -1, and a message that quotes the
        // whole description.
        int exceptionCode = -1;
        String message = "soapException2AuthenticationException failed using description='" + description +"'";
        // With fewer than two colons, one position is negative and parsing is skipped. Example:
        // "x:y" gives pos1 1 and pos2 -1, so the defaults are kept.
        if( pos1 >= 0 && pos2 >= 1 && pos1 < pos2 ) {
            String exceptionCodeStr = description.substring(pos1+1, pos2);
            try {
                // A middle part that is not a number, such as "A:b:c" or the empty part in "::x",
                // throws NumberFormatException, which is swallowed so the defaults stand. The
                // message is assigned only after a successful parse, so a parsed code is never
                // paired with the default message.
                exceptionCode = Integer.parseInt(description.substring(pos1+1, pos2));
                message = description.substring(pos2+1);
            } catch (Exception e) {}  // do nothing
        }
        // The result is returned, not thrown. Callers throw it themselves.
        return new AuthenticationException(message, exceptionCode);
    }
    
    // Unsupported methods
    
    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#authenticateLogin(DBconnection, Map)
     */
    public ISecUser authenticateLogin(DBconnection pConn, Map pLoginAttributes)
        throws AuthenticationException, LoggableException{
    	// Authentication through a database connection is not offered over SOAP; this method
    	// always throws.
    	throw new java.lang.UnsupportedOperationException(getClass().getName() + "::authenticateLogin is unsupported");
    } 

    /**
     * Cookie handling is not sent to the remote service. This method and the next three cookie
     * methods always throw UnsupportedOperationException.
     */
    public void addCookie(long userid, Cookie usercookie){
    	throw new java.lang.UnsupportedOperationException(getClass().getName() + "::addCookie is unsupported");
    }
    
    public boolean removeCookie(Cookie usercookie){
    	throw new java.lang.UnsupportedOperationException(getClass().getName() + "::removeCookie is unsupported");
    }
    
    public boolean hasLoginCookie(Cookie usercookie){
    	throw new java.lang.UnsupportedOperationException(getClass().getName() + "::hasLoginCookie is unsupported");
    }
    
    /**
     * The incoming cookie array is not examined; the method throws before any use of it.
     */
    public Cookie[] getLoginCookies(Cookie[] cookies){
    	throw new java.lang.UnsupportedOperationException(getClass().getName() + "::getLoginCookies is unsupported");
    }
    
    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#getCookiePaths()
     */
  	public Iterator getCookiePaths(){
		// The configuration getters from here to the end have no remote call in this client, and
		// each one throws UnsupportedOperationException naming the runtime class.
		throw new java.lang.UnsupportedOperationException(getClass().getName() + "::getCookiePaths is unsupported");
    }    

    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#isShowLoginPopup()
     */
  	public boolean isShowLoginPopup(){
		throw new java.lang.UnsupportedOperationException(getClass().getName() + "::isShowLoginPopup is unsupported");
    }    

    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#isCookieAllow()
     */
  	public boolean isCookieAllow(){
		throw new java.lang.UnsupportedOperationException(getClass().getName() + "::isCookieAllow is unsupported");
    }    

    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#isAllowUnapprovedUserLogin()
     */
  	public boolean isAllowUnapprovedUserLogin(){
		// A caller that needs this setting must read it from a local login context, since this
		// client offers no remote operation for it.
		throw new java.lang.UnsupportedOperationException(getClass().getName() + "::isAllowUnapprovedUserLogin is unsupported");
    }  
    
    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#getUrlPathServlet()
     */
  	public String getUrlPathServlet(){
		throw new java.lang.UnsupportedOperationException(getClass().getName() + "::getUrlPathServlet is unsupported");
    }  
    
    /**
     * @see com.renrevik.enterprise.authentication.ILoginContext#getUrlPathJsp()
     */
  	public String getUrlPathJsp(){
		// Like the servlet path getter above, this throws instead of returning a path.
		throw new java.lang.UnsupportedOperationException(getClass().getName() + "::getUrlPathJsp is unsupported");
    }
}
