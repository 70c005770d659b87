/*
 * Sends each user-facade operation as a remote procedure call through Apache SOAP to the service
 * `urn:renrevik-com.secuserfacade`, at the host URL read from `SecUserFacadeConfiguration`. Each
 * remote method repeats the same steps on its own. It builds the URL, prepares a `Call` with SOAP
 * encoding and a fresh type registry, fills a parameter `Vector`, invokes the call, and casts the
 * return value. Faults and `SOAPException`s are logged and rethrown as `LoggableException`. Calls
 * share no state apart from the configuration singleton. `get` and `getIds` never reach the server
 * and always throw.
 */
package com.renrevik.enterprise.secureuser.client;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.ISecUserFacade;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.exception.LoggableException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.QName;

public class SOAPSecUserFacade implements ISecUserFacade
{

    public SOAPSecUserFacade() {
        super();
    }

    /**
     * Fetches one user by id from the remote facade and returns the deserialized `SecUser`. A
     * reply with a null value gives a null result.
     */
    public ISecUser load(
        DBconnection    pConn,
        AuthToken       authToken,
        long            id)
        throws LoggableException
    {
        ISecUser    secUser         = null;
        URL         url             = null;
        
        try
        {
            // The URL is read from the configuration on every call. If nothing is loaded yet,
            // `getInstance()` first fills in the defaults.
            url = new URL(SecUserFacadeConfiguration.getInstance().getClientSecUserFacadeHostURL());
        }
        catch(MalformedURLException mue)
        {
            // A bad URL is logged, wrapped and rethrown before any `Call` is built, so nothing is
            // sent.
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }
        
        Call        call            = new Call();
        // The target object URI names the deployed service that the SOAP router dispatches to. It
        // must match the server's deployment, or every call faults.
        call.setTargetObjectURI("urn:renrevik-com.secuserfacade");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/"); 
        
        // The registry is built per call, so each method must register every bean type it sends or
        // receives. A type missing here cannot be serialized or deserialized. Each mapping ties a
        // qualified name in the service namespace to a Java class, with one `BeanSerializer` used
        // in both directions.
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        BeanSerializer      beanSer = new BeanSerializer();
        smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
                      new QName("urn:renrevik-com.secuserfacade", "AuthToken"),
                      AuthToken.class,
                      beanSer,
                      beanSer );
        
        smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
                      new QName("urn:renrevik-com.secuserfacade", "SecUser"),
                      SecUser.class,
                      beanSer,
                      beanSer );           
        // SecUser carries its departments, so Department is mapped as well
        smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/", new QName("urn:renrevik-com.secuserfacade", "Department"), Department.class, beanSer, beanSer );

        // Parameters are named and boxed objects. The primitive id becomes a `Long` so that
        // `Parameter` can carry it.
        Vector      params = new Vector();
        params.addElement(new Parameter("authToken", AuthToken.class, authToken, null));
        params.addElement(new Parameter("id", Long.class, new Long(id), null));
        call.setParams(params);
        
        try
        {
            call.setMethodName("load");
            // An empty SOAPAction header is sent.
            Response resp = call.invoke(url, "");
            // A fault becomes a logged exception whose message is the code and string joined by a
            // colon. For example, code "SOAP-ENV:Server" and string "not found" give
            // "SOAP-ENV:Server:not found".
            if ( resp.generatedFault() ) {
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                LoggableException le = new LoggableException(faultCode + ":" + faultString);
                le.log();
                throw le;
            }
            Parameter   ret = resp.getReturnValue();
            // The reply is read through the `SecUser` mapping registered above, so the value is
            // cast to the concrete class.
            secUser = (SecUser) ret.getValue();
        }
        catch(SOAPException e)
        {
            // Transport and serialization failures raised as `SOAPException` are wrapped, logged
            // and rethrown, so callers only see `LoggableException`.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
        return secUser;
    }



    /**
    * Save the persistent object.
    * @param pConn A valid database connection object.
    * @param authToken A token to authenticate the user performing this operation.
    * @param secUser The object containing the updated field values.
    * @throws LoggableException Thrown if the remote call fails or returns a fault.
    * @return The persistent object.
    */
   public ISecUser save(
       DBconnection pConn,
       AuthToken       authToken,
       ISecUser      secUser)
       throws LoggableException
    {
        // Unlike `load`, no separate result variable is kept. The `secUser` argument itself is
        // overwritten with the server's reply.
        URL         url             = null;
        
        try
        {
            url = new URL(SecUserFacadeConfiguration.getInstance().getClientSecUserFacadeHostURL());
        }
        catch(MalformedURLException mue)
        {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }
        
        Call        call            = new Call();
        call.setTargetObjectURI("urn:renrevik-com.secuserfacade");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/"); 
        
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        BeanSerializer      beanSer = new BeanSerializer();
        smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
                      new QName("urn:renrevik-com.secuserfacade", "AuthToken"),
                      AuthToken.class,
                      beanSer,
                      beanSer );
        
        smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
                      new QName("urn:renrevik-com.secuserfacade", "SecUser"),
                      SecUser.class,
                      beanSer,
                      beanSer );           
        // SecUser carries its departments, so Department is mapped as well
        smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/", new QName("urn:renrevik-com.secuserfacade", "Department"), Department.class, beanSer, beanSer );

        Vector      params = new Vector();
        params.addElement(new Parameter("authToken", AuthToken.class, authToken, null));
        // The parameter is declared as `SecUser.class` even though the argument is typed
        // `ISecUser`, so the `SecUser` bean mapping drives its serialization.
        params.addElement(new Parameter("secUser", SecUser.class, secUser, null));
        call.setParams(params);
        
        try
        {
            call.setMethodName("save");
            Response resp = call.invoke(url, "");
            if ( resp.generatedFault() ) {
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                LoggableException le = new LoggableException(faultCode + ":" + faultString);
                le.log();
                throw le;
            }
            Parameter   ret = resp.getReturnValue();
            // The caller gets the object returned by the server, not the one it passed in.
            secUser = (SecUser) ret.getValue();
        }
        catch(SOAPException e)
        {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
        return secUser;
    }
   /**
    * Sends the id and the three password strings with the token, and returns whatever string the
    * server replies with. Only `AuthToken` needs a bean mapping, because `Long` and `String` are
    * covered by the registry's default SOAP-encoding mappings.
    */
   public String changePassword(
      DBconnection pConn,
  	  AuthToken       authToken,
  	  long            id,
      String          oldPassword,
      String          newPassword,
      String          confirmationPassword)
      throws LoggableException
	{
		String      errorMsg        = null;
		URL         url             = null;

		try
		{
            url = new URL(SecUserFacadeConfiguration.getInstance().getClientSecUserFacadeHostURL());
		}
		catch(MalformedURLException mue)
		{
			LoggableException le = new LoggableException(mue);
			le.log();
			throw le;
		}

		Call        call            = new Call();
		call.setTargetObjectURI("urn:renrevik-com.secuserfacade");
		call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

		SOAPMappingRegistry smr = new SOAPMappingRegistry();
		call.setSOAPMappingRegistry(smr);
		BeanSerializer      beanSer = new BeanSerializer();
		smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
					  new QName("urn:renrevik-com.secuserfacade", "AuthToken"),
					  AuthToken.class,
					  beanSer,
					  beanSer );

		Vector      params = new Vector();
		params.addElement(new Parameter("authToken", AuthToken.class, authToken, null));
		params.addElement(new Parameter("id", Long.class, new Long(id), null));
		params.addElement(new Parameter("oldPassword", String.class, oldPassword, null));
		params.addElement(new Parameter("newPassword", String.class, newPassword, null));
		params.addElement(new Parameter("confirmationPassword", String.class, confirmationPassword, null));
		call.setParams(params);

		try
		{
			call.setMethodName("changePassword");
			Response resp = call.invoke(url, "");
			if ( resp.generatedFault() ) {
				String faultCode = resp.getFault().getFaultCode();
				String faultString = resp.getFault().getFaultString();
				LoggableException le = new LoggableException(faultCode + ":" + faultString);
				le.log();
				throw le;
			}
			Parameter   ret = resp.getReturnValue();
			// The meaning of the returned string, including a null reply, is decided by the remote
			// service.
			errorMsg = (String) ret.getValue();
		}
		catch(SOAPException e)
		{
			LoggableException le = new LoggableException(e);
			le.log();
			throw le;
		}
		return errorMsg;
	}
   /**
    * Looks up a user by name without an auth token. For that reason only the `SecUser` and
    * `Department` types are registered, and the single parameter is the name.
    */
   public ISecUser getUserByUserName(
      DBconnection pConn,
      String          userName)
      throws LoggableException
    {
        ISecUser    secUser         = null;
        URL         url             = null;

        try
        {
            url = new URL(SecUserFacadeConfiguration.getInstance().getClientSecUserFacadeHostURL());
        }
        catch(MalformedURLException mue)
        {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }

        Call        call            = new Call();
        call.setTargetObjectURI("urn:renrevik-com.secuserfacade");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        BeanSerializer      beanSer = new BeanSerializer();
        smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
                      new QName("urn:renrevik-com.secuserfacade", "SecUser"),
                      SecUser.class,
                      beanSer,
                      beanSer );
        // SecUser carries its departments, so Department is mapped as well
        smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/", new QName("urn:renrevik-com.secuserfacade", "Department"), Department.class, beanSer, beanSer );

        Vector      params = new Vector();
        params.addElement(new Parameter("userName", String.class, userName, null));
        call.setParams(params);

        try
        {
            // Identical in shape to `getUserByContainerUserName`; the two differ only in the
            // remote method name invoked here.
            call.setMethodName("getUserByUserName");
            Response resp = call.invoke(url, "");
            if ( resp.generatedFault() ) {
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                LoggableException le = new LoggableException(faultCode + ":" + faultString);
                le.log();
                throw le;
            }
            Parameter   ret = resp.getReturnValue();
            secUser = (SecUser) ret.getValue();
        }
        catch(SOAPException e)
        {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
        return secUser;
    }
   public ISecUser getUserByContainerUserName(
      DBconnection pConn,
      String          userName)
      throws LoggableException
    {
        ISecUser    secUser         = null;
        URL         url             = null;

        try
        {
            url = new URL(SecUserFacadeConfiguration.getInstance().getClientSecUserFacadeHostURL());
        }
        catch(MalformedURLException mue)
        {
            LoggableException le = new LoggableException(mue);
            le.log();
            throw le;
        }

        Call        call            = new Call();
        call.setTargetObjectURI("urn:renrevik-com.secuserfacade");
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        call.setSOAPMappingRegistry(smr);
        BeanSerializer      beanSer = new BeanSerializer();
        smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
                      new QName("urn:renrevik-com.secuserfacade", "SecUser"),
                      SecUser.class,
                      beanSer,
                      beanSer );
        // SecUser carries its departments, so Department is mapped as well
        smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/", new QName("urn:renrevik-com.secuserfacade", "Department"), Department.class, beanSer, beanSer );

        Vector      params = new Vector();
        params.addElement(new Parameter("userName", String.class, userName, null));
        call.setParams(params);

        try
        {
            call.setMethodName("getUserByContainerUserName");
            Response resp = call.invoke(url, "");
            if ( resp.generatedFault() ) {
                String faultCode = resp.getFault().getFaultCode();
                String faultString = resp.getFault().getFaultString();
                LoggableException le = new LoggableException(faultCode + ":" + faultString);
                le.log();
                throw le;
            }
            Parameter   ret = resp.getReturnValue();
            secUser = (SecUser) ret.getValue();
        }
        catch(SOAPException e)
        {
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        }
        return secUser;
    }
    /**
     * Query by parameter provider is not carried over SOAP. This method throws `EntityException`
     * without contacting the server.
     */
    public java.util.List get( com.renrevik.db.DBconnection dbConnection, com.renrevik.geneva.util.interfaces.IParameterProvider paramProvider ) throws com.renrevik.geneva.errors.EntityException
    {
        throw new com.renrevik.geneva.errors.EntityException("SOAPSecUserFacade.get(IParameterProvider)");
    }
    /**
     * Likewise throws at once, so list queries through this facade always fail.
     */
    public java.util.List getIds( com.renrevik.db.DBconnection dbConnection, com.renrevik.geneva.util.interfaces.IParameterProvider paramProvider ) throws com.renrevik.geneva.errors.EntityException
    {
        throw new com.renrevik.geneva.errors.EntityException("SOAPSecUserFacade.get(IParameterProvider)");
    }
}
