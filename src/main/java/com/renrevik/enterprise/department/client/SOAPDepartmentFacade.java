package com.renrevik.enterprise.department.client;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.department.IDepartmentFacade;
import com.renrevik.exception.LoggableException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.QName;

/**
 * Provides access to Department entities.
 * This implementation is a call to the SOAP service hosted somewhere.
 */
public class SOAPDepartmentFacade implements IDepartmentFacade {

  /**
   * Returns the department information that matches the given department id.
   * @param pConn a database connection.
   * @param id    the department id to search for.
   * @return the department information that matches the given department id.
   */     
  public Department getDepartment(DBconnection pConn, long id){
    Department department = null;
    URL url = null;
    // This will make a SOAP call to this URL
    try {
      // The host URL is read from the configuration on every call, so it must be set before the
      // first request. A malformed URL is wrapped in LoggableException, logged and thrown. These
      // methods declare no throws clause, so LoggableException is unchecked.
      url = new URL(DepartmentFacadeConfiguration.getInstance().getClientDepartmentFacadeHostURL());
    } catch (MalformedURLException mue) {
      LoggableException le = new LoggableException(mue);
      le.log();
      throw le;
    }

    // Build the call.
    Call call = new Call();
    // The target URI must match how the service is deployed. The same namespace is also used for
    // the Department type mapping below.
    call.setTargetObjectURI("urn:renrevik-com.departmentfacade");
    call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

    // map data type, this mapping needs to happen on the client
    // side before the call and on the server side
    SOAPMappingRegistry smr = new SOAPMappingRegistry();
    call.setSOAPMappingRegistry(smr);
    BeanSerializer beanSer = new BeanSerializer();
    // One BeanSerializer serves both directions. Department is written and read through its bean
    // properties, and the server has to map the same QName.
    smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
                   new QName("urn:renrevik-com.departmentfacade", "Department"),
                   Department.class, beanSer, beanSer );

    // Create arguments
    Vector params = new Vector();
    // The id is sent boxed as a Long under the name id. The name and type must agree with what the
    // server's getDepartment expects.
    params.addElement( new Parameter("id", Long.class, 
                                      new Long(id), null)); 
    call.setParams(params);

    // Execute the call.
    try {
      call.setMethodName("getDepartment");

      // The empty string is passed as the SOAPAction value of the request.
      Response resp = call.invoke(url, "");

      // A SOAP fault becomes a LoggableException whose message joins code and string with a colon.
      // For example, code Server and string Not found give Server:Not found.
      if (resp.generatedFault()) {
        String faultCode = resp.getFault().getFaultCode();
        String faultString = resp.getFault().getFaultString();
        LoggableException le = new LoggableException( faultCode + ":" + faultString );
        le.log();
        throw le;
      }

      Parameter ret = resp.getReturnValue();
      // The cast relies on the Department mapping above. A value of any other type throws
      // ClassCastException.
      department = (Department) ret.getValue();

      return department;     
    } catch (SOAPException e) {
      // Transport and encoding errors are logged and rethrown the same way as faults, so callers
      // see only LoggableException.
      LoggableException le = new LoggableException(e);
      le.log();
      throw le;
    }
  }

  /**
   * Returns the list of all departments.
   * @param pConn a database connection.
   * @return the list of all departments.
   */     
  public List getDepartments(DBconnection pConn) {
    // A new list is built on every call, so each caller gets its own copy.
    List departmentList = new ArrayList();
    URL url = null;
    // This will make a SOAP call to this URL
    try {
      url = new URL(DepartmentFacadeConfiguration.getInstance().getClientDepartmentFacadeHostURL());
    } catch (MalformedURLException mue) {
      LoggableException le = new LoggableException(mue);
      le.log();
      throw le;
    }

    // Build the call.
    Call call = new Call();
    call.setTargetObjectURI("urn:renrevik-com.departmentfacade");
    call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

    // map data type, this mapping needs to happen on the client
    // side before the call and on the server side
    SOAPMappingRegistry smr = new SOAPMappingRegistry();
    call.setSOAPMappingRegistry(smr);
    BeanSerializer beanSer = new BeanSerializer();
    smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
                   new QName("urn:renrevik-com.departmentfacade", "Department"),
                   Department.class, beanSer, beanSer );

    // Execute the call.
    try {
      call.setMethodName("getDepartments");

      Response resp = call.invoke(url, "");

      if (resp.generatedFault()) {
        String faultCode = resp.getFault().getFaultCode();
        String faultString = resp.getFault().getFaultString();
        LoggableException le = new LoggableException( faultCode + ":" + faultString );
        le.log();
        throw le;
      }

      Parameter ret = resp.getReturnValue();
      // The server replies with an array, not a List. It is copied into the new ArrayList in the
      // same order, so an array of three departments gives a list of size three.
      Department[] departmentArray = (Department[]) ret.getValue();
      for (int i=0; i<departmentArray.length; i++)
			  departmentList.add(departmentArray[i]);

      return departmentList;     
    } catch (SOAPException e) {
      LoggableException le = new LoggableException(e);
      le.log();
      throw le;
    }
  }
  /**
   * Returns the list of all departments associated with the given user.
   * @param pConn  a database connection.
   * @param userid the user id for which we want to find all departments
   * @return the list of all departments associated with the given user.
   */     
  public List getUserDepartments(DBconnection pConn, long userid) {
    List departmentList = new ArrayList();
    URL url = null;
    // This will make a SOAP call to this URL
    try {
      url = new URL(DepartmentFacadeConfiguration.getInstance().getClientDepartmentFacadeHostURL());
    } catch (MalformedURLException mue) {
      LoggableException le = new LoggableException(mue);
      le.log();
      throw le;
    }

    // Build the call.
    Call call = new Call();
    call.setTargetObjectURI("urn:renrevik-com.departmentfacade");
    call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

    // map data type, this mapping needs to happen on the client
    // side before the call and on the server side
    SOAPMappingRegistry smr = new SOAPMappingRegistry();
    call.setSOAPMappingRegistry(smr);
    BeanSerializer beanSer = new BeanSerializer();
    smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
                   new QName("urn:renrevik-com.departmentfacade", "Department"),
                   Department.class, beanSer, beanSer );

    // Create arguments
    Vector params = new Vector();
    params.addElement( new Parameter("userid", Long.class, 
                                      new Long(userid), null)); 
    call.setParams(params);

    // Execute the call.
    try {
      call.setMethodName("getUserDepartments");

      Response resp = call.invoke(url, "");

      if (resp.generatedFault()) {
        String faultCode = resp.getFault().getFaultCode();
        String faultString = resp.getFault().getFaultString();
        LoggableException le = new LoggableException( faultCode + ":" + faultString );
        le.log();
        throw le;
      }

      Parameter ret = resp.getReturnValue();
      // This is the same array-to-list copy as in getDepartments. The list holds only what the
      // server returned for this user id.
      Department[] departmentArray = (Department[]) ret.getValue();
      for (int i=0; i<departmentArray.length; i++)
			  departmentList.add(departmentArray[i]);

      return departmentList;     
    } catch (SOAPException e) {
      LoggableException le = new LoggableException(e);
      le.log();
      throw le;
    }
  }

  /**
   * Saves the given department in the data source.
   * @param pConn      a database connection.
   * @param department the department to save.
   * @return The Department object reflecting the state of the department saved.
   */
	public Department saveDepartment(DBconnection pConn, Department department) {
    URL url = null;
    // This will make a SOAP call to this URL
    try {
      url = new URL(DepartmentFacadeConfiguration.getInstance().getClientDepartmentFacadeHostURL());
    } catch (MalformedURLException mue) {
      LoggableException le = new LoggableException(mue);
      le.log();
      throw le;
    }

    // Build the call.
    Call call = new Call();
    call.setTargetObjectURI("urn:renrevik-com.departmentfacade");
    call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

    // map data type, this mapping needs to happen on the client
    // side before the call and on the server side
    SOAPMappingRegistry smr = new SOAPMappingRegistry();
    call.setSOAPMappingRegistry(smr);
    BeanSerializer beanSer = new BeanSerializer();
    smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
                   new QName("urn:renrevik-com.departmentfacade", "Department"),
                   Department.class, beanSer, beanSer );

    // Create arguments
    Vector params = new Vector();
    // The whole Department is serialized as a bean through the mapping above.
    params.addElement( new Parameter("department", Department.class, 
                                      department, null)); 
    call.setParams(params);

    // Execute the call.
    try {
      call.setMethodName("saveDepartment");

      Response resp = call.invoke(url, "");

      if (resp.generatedFault()) {
        String faultCode = resp.getFault().getFaultCode();
        String faultString = resp.getFault().getFaultString();
        LoggableException le = new LoggableException( faultCode + ":" + faultString );
        le.log();
        throw le;
      }

      Parameter ret = resp.getReturnValue();
      // The parameter is overwritten with the server's reply. The caller's original object is left
      // as it was, and only the returned one reflects the saved state.
      department = (Department) ret.getValue();

      return department;     
    } catch (SOAPException e) {
      LoggableException le = new LoggableException(e);
      le.log();
      throw le;
    }
	}

  /**
   * Associate a user with given list of departments
   * @param pConn       a database connection.
   * @param userid      the user id to which we want to assign departments
   * @param departments the list of departments to assign to the given user
   */
	public void setUserDepartments(DBconnection pConn, long userid, List departments) {   
    URL url = null;
    // This will make a SOAP call to this URL
    try {
      url = new URL(DepartmentFacadeConfiguration.getInstance().getClientDepartmentFacadeHostURL());
    } catch (MalformedURLException mue) {
      LoggableException le = new LoggableException(mue);
      le.log();
      throw le;
    }

    // Build the call.
    Call call = new Call();
    call.setTargetObjectURI("urn:renrevik-com.departmentfacade");
    call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

    // map data type, this mapping needs to happen on the client
    // side before the call and on the server side
    SOAPMappingRegistry smr = new SOAPMappingRegistry();
    call.setSOAPMappingRegistry(smr);
    BeanSerializer beanSer = new BeanSerializer();
    smr.mapTypes( "http://schemas.xmlsoap.org/soap/encoding/",
                   new QName("urn:renrevik-com.departmentfacade", "Department"),
                   Department.class, beanSer, beanSer );

    // Create arguments
    Vector params = new Vector();
    // Parameters are sent in this order: userid first, then departments.
    params.addElement( new Parameter("userid", Long.class, 
                                      new Long(userid), null)); 
    // The list goes as a Vector of Department beans, which the service reads as a List.
    params.addElement( new Parameter("departments", Vector.class, 
                                      new Vector(departments), null)); 
    call.setParams(params);

    // Execute the call.
    try {
      call.setMethodName("setUserDepartments");

      Response resp = call.invoke(url, "");

      if (resp.generatedFault()) {
        String faultCode = resp.getFault().getFaultCode();
        String faultString = resp.getFault().getFaultString();
        LoggableException le = new LoggableException( faultCode + ":" + faultString );
        le.log();
        throw le;
      }

      resp.getReturnValue();

    } catch (SOAPException e) {
      LoggableException le = new LoggableException(e);
      le.log();
      throw le;
    }
	}
}
