/*
 * Loads an application by calling a remote loadApplication operation over SOAP RPC instead of
 * reading the database. The endpoint URL comes from LicenseContextConfiguration, the ID is sent as
 * a Long parameter, and the reply is deserialized into an Application bean. Remote faults, bad
 * URLs and SOAP transport errors are each logged and rethrown as LoggableException.
 */
package com.renrevik.enterprise.license.client;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.license.Application;
import com.renrevik.enterprise.license.IApplication;
import com.renrevik.enterprise.license.ILicenseContext;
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

public class SOAPLicenseContext implements ILicenseContext
{

	public IApplication loadApplication(DBconnection pConn, long applicationID) throws LoggableException
	{
		IApplication application = null;
		URL url = null;

		//Set up to get the context.
		try 
			{
			// A malformed configured URL stops the call before any request is built.
			url = new URL(LicenseContextConfiguration.getInstance().getClientLicenseContextHostURL());
			}
		catch (MalformedURLException mue)
			{
			LoggableException le = new LoggableException(mue);
			le.log();
			throw le;
			}

		Call call = new Call();
		call.setTargetObjectURI("urn:renrevik-com.licensecontext");
		call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
		//for passing of complex types
		SOAPMappingRegistry smr = new SOAPMappingRegistry();
		call.setSOAPMappingRegistry(smr);
		//register the bean serializer/deserializer
		BeanSerializer	beanSer = new BeanSerializer();
		// Maps the Application type name in the service namespace to the Application class, so the
		// bean serializer can turn the returned XML into an Application through its getters and
		// setters.
		smr.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", new QName("urn:renrevik-com.licensecontext", "Application"), Application.class, beanSer, beanSer);
        Vector params = new Vector();
		params.addElement(new Parameter("applicationID", Long.class, new Long(applicationID), null));
    	call.setParams(params);
		//set the method call context
		try
			{
			//invoke the remote method
			call.setMethodName("loadApplication");
			Response resp = call.invoke(url, "");
	        if (resp.generatedFault()) 
            	{
               	// A fault becomes an exception whose message has the form code:string.
               	String faultCode = resp.getFault().getFaultCode();
               	String faultString = resp.getFault().getFaultString();
				LoggableException	le = new LoggableException(faultCode+":"+faultString);
				le.log();
				throw le;
				}
    	    else
            	{
               	Parameter ret = resp.getReturnValue();
               	// The cast relies on the type mapping above having produced an Application for the
               	// return value.
               	application = (Application)ret.getValue();
	 	        return application;
				}
			}
		catch (SOAPException e)
			{
			LoggableException	le = new LoggableException(e);
			le.log();
			throw le;
			}
	}

}
