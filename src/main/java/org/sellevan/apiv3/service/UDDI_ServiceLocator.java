/*
 * Builds Apache Axis client proxies for five UDDI ports, each backed by a mutable endpoint address
 * string and a port name. A no-argument getter parses the stored address into a URL and delegates
 * to the URL-taking getter, which builds the matching SOAP binding stub, tags it with the port
 * name and returns it. The generic getPort methods let JAX-RPC callers pick a port by interface
 * type or by the local part of a port name. setEndpointAddress routes a port name to the matching
 * per-port address setter. Addresses and names are instance state, so a change affects only stubs
 * created afterwards.
 */
package org.sellevan.apiv3.service;

public class UDDI_ServiceLocator extends org.apache.axis.client.Service implements org.sellevan.apiv3.service.UDDI_Service {

    /**
     * Relies on the superclass for engine setup; endpoint addresses start as the localhost
     * defaults held in the fields below.
     */
    public UDDI_ServiceLocator() {
    }


    /**
     * Hands the given Axis engine configuration to the superclass; the per-port addresses and
     * names still start at their field defaults.
     */
    public UDDI_ServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * Lets the superclass load the service description from wsdlLoc under the name sName, but the
     * stubs built here still use the field addresses unless a setter changes them.
     */
    public UDDI_ServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for UDDI_Security_Port
    private java.lang.String UDDI_Security_Port_address = "http://localhost/uddi/security/";

    /**
     * Returns the raw string, which is parsed only when a proxy is requested, so an invalid value
     * set earlier is not reported here.
     */
    public java.lang.String getUDDI_Security_PortAddress() {
        return UDDI_Security_Port_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String UDDI_Security_PortWSDDServiceName = "UDDI_Security_Port";

    /**
     * This value is applied through setPortName to every security stub built by the getters and by
     * the class-based getPort.
     */
    public java.lang.String getUDDI_Security_PortWSDDServiceName() {
        return UDDI_Security_PortWSDDServiceName;
    }

    /**
     * Affects only stubs created after the call; a stub already returned keeps the name it was
     * given.
     */
    public void setUDDI_Security_PortWSDDServiceName(java.lang.String name) {
        UDDI_Security_PortWSDDServiceName = name;
    }

    public org.sellevan.apiv3.porttype.UDDI_Security_PortType getUDDI_Security_Port() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            // The address string is parsed again on every call, so the latest value from
            // setUDDI_Security_PortEndpointAddress or setEndpointAddress is the one used.
            endpoint = new java.net.URL(UDDI_Security_Port_address);
        }
        catch (java.net.MalformedURLException e) {
            // A malformed address, such as one with no protocol part, is reported as a
            // ServiceException that wraps the MalformedURLException.
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getUDDI_Security_Port(endpoint);
    }

    public org.sellevan.apiv3.porttype.UDDI_Security_PortType getUDDI_Security_Port(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // The stub is given the supplied URL and this locator as its owning service, so the
            // caller's URL overrides the stored address for this one proxy only.
            org.sellevan.apiv3.binding.UDDI_Security_SoapBindingStub _stub = new org.sellevan.apiv3.binding.UDDI_Security_SoapBindingStub(portAddress, this);
            // The port name is read at call time, so it reflects any earlier call to
            // setUDDI_Security_PortWSDDServiceName.
            _stub.setPortName(getUDDI_Security_PortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * No check happens here; a bad address surfaces as a ServiceException on the next no-argument
     * proxy request for this port.
     */
    public void setUDDI_Security_PortEndpointAddress(java.lang.String address) {
        UDDI_Security_Port_address = address;
    }

    // Use to get a proxy class for UDDI_Custody_Port
    private java.lang.String UDDI_Custody_Port_address = "http://localhost/uddi/custody/";

    public java.lang.String getUDDI_Custody_PortAddress() {
        return UDDI_Custody_Port_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String UDDI_Custody_PortWSDDServiceName = "UDDI_Custody_Port";

    public java.lang.String getUDDI_Custody_PortWSDDServiceName() {
        return UDDI_Custody_PortWSDDServiceName;
    }

    public void setUDDI_Custody_PortWSDDServiceName(java.lang.String name) {
        UDDI_Custody_PortWSDDServiceName = name;
    }

    /**
     * Takes the same parse-then-delegate path as the security port, but reads the custody address,
     * whose default ends in /uddi/custody/.
     */
    public org.sellevan.apiv3.porttype.UDDI_CustodyTransfer_PortType getUDDI_Custody_Port() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(UDDI_Custody_Port_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getUDDI_Custody_Port(endpoint);
    }

    /**
     * Builds a custody-transfer binding stub and names it with the custody WSDD service name.
     */
    public org.sellevan.apiv3.porttype.UDDI_CustodyTransfer_PortType getUDDI_Custody_Port(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            org.sellevan.apiv3.binding.UDDI_CustodyTransfer_SoapBindingStub _stub = new org.sellevan.apiv3.binding.UDDI_CustodyTransfer_SoapBindingStub(portAddress, this);
            _stub.setPortName(getUDDI_Custody_PortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Also reached through setEndpointAddress with the port name "UDDI_Custody_Port".
     */
    public void setUDDI_Custody_PortEndpointAddress(java.lang.String address) {
        UDDI_Custody_Port_address = address;
    }

    // Use to get a proxy class for UDDI_Inquiry_Port
    private java.lang.String UDDI_Inquiry_Port_address = "http://localhost/uddi/inquire/";

    public java.lang.String getUDDI_Inquiry_PortAddress() {
        return UDDI_Inquiry_Port_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String UDDI_Inquiry_PortWSDDServiceName = "UDDI_Inquiry_Port";

    public java.lang.String getUDDI_Inquiry_PortWSDDServiceName() {
        return UDDI_Inquiry_PortWSDDServiceName;
    }

    public void setUDDI_Inquiry_PortWSDDServiceName(java.lang.String name) {
        UDDI_Inquiry_PortWSDDServiceName = name;
    }

    public org.sellevan.apiv3.porttype.UDDI_Inquiry_PortType getUDDI_Inquiry_Port() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            // The default target is the localhost inquire path until
            // setUDDI_Inquiry_PortEndpointAddress or setEndpointAddress("UDDI_Inquiry_Port", ...)
            // replaces it.
            endpoint = new java.net.URL(UDDI_Inquiry_Port_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getUDDI_Inquiry_Port(endpoint);
    }

    public org.sellevan.apiv3.porttype.UDDI_Inquiry_PortType getUDDI_Inquiry_Port(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            org.sellevan.apiv3.binding.UDDI_Inquiry_SoapBindingStub _stub = new org.sellevan.apiv3.binding.UDDI_Inquiry_SoapBindingStub(portAddress, this);
            _stub.setPortName(getUDDI_Inquiry_PortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Also reached through setEndpointAddress with the port name "UDDI_Inquiry_Port".
     */
    public void setUDDI_Inquiry_PortEndpointAddress(java.lang.String address) {
        UDDI_Inquiry_Port_address = address;
    }

    // Use to get a proxy class for UDDI_Publication_Port
    private java.lang.String UDDI_Publication_Port_address = "http://localhost/uddi/publish/";

    public java.lang.String getUDDI_Publication_PortAddress() {
        return UDDI_Publication_Port_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String UDDI_Publication_PortWSDDServiceName = "UDDI_Publication_Port";

    public java.lang.String getUDDI_Publication_PortWSDDServiceName() {
        return UDDI_Publication_PortWSDDServiceName;
    }

    public void setUDDI_Publication_PortWSDDServiceName(java.lang.String name) {
        UDDI_Publication_PortWSDDServiceName = name;
    }

    public org.sellevan.apiv3.porttype.UDDI_Publication_PortType getUDDI_Publication_Port() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            // Parses the publication address; its default ends in /uddi/publish/.
            endpoint = new java.net.URL(UDDI_Publication_Port_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getUDDI_Publication_Port(endpoint);
    }

    public org.sellevan.apiv3.porttype.UDDI_Publication_PortType getUDDI_Publication_Port(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            org.sellevan.apiv3.binding.UDDI_Publication_SoapBindingStub _stub = new org.sellevan.apiv3.binding.UDDI_Publication_SoapBindingStub(portAddress, this);
            _stub.setPortName(getUDDI_Publication_PortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Also reached through setEndpointAddress with the port name "UDDI_Publication_Port".
     */
    public void setUDDI_Publication_PortEndpointAddress(java.lang.String address) {
        UDDI_Publication_Port_address = address;
    }

    // Use to get a proxy class for UDDI_Subscription_Port
    private java.lang.String UDDI_Subscription_Port_address = "http://localhost/uddi/subscription/";

    public java.lang.String getUDDI_Subscription_PortAddress() {
        return UDDI_Subscription_Port_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String UDDI_Subscription_PortWSDDServiceName = "UDDI_Subscription_Port";

    public java.lang.String getUDDI_Subscription_PortWSDDServiceName() {
        return UDDI_Subscription_PortWSDDServiceName;
    }

    public void setUDDI_Subscription_PortWSDDServiceName(java.lang.String name) {
        UDDI_Subscription_PortWSDDServiceName = name;
    }

    public org.sellevan.apiv3.porttype.UDDI_Subscription_PortType getUDDI_Subscription_Port() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            // Parses the subscription address; its default ends in /uddi/subscription/.
            endpoint = new java.net.URL(UDDI_Subscription_Port_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getUDDI_Subscription_Port(endpoint);
    }

    public org.sellevan.apiv3.porttype.UDDI_Subscription_PortType getUDDI_Subscription_Port(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            org.sellevan.apiv3.binding.UDDI_Subscription_SoapBindingStub _stub = new org.sellevan.apiv3.binding.UDDI_Subscription_SoapBindingStub(portAddress, this);
            _stub.setPortName(getUDDI_Subscription_PortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Also reached through setEndpointAddress with the port name "UDDI_Subscription_Port".
     */
    public void setUDDI_Subscription_PortEndpointAddress(java.lang.String address) {
        UDDI_Subscription_Port_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // The tests run in a fixed order, and the first port type that equals the given interface
        // or is extended by it wins. An interface extending several port types therefore gets a
        // security stub before any other.
        try {
            if (org.sellevan.apiv3.porttype.UDDI_Security_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                // Unlike the no-argument getters, this path builds the stub directly from the
                // address field, so a MalformedURLException reaches the catch below.
                org.sellevan.apiv3.binding.UDDI_Security_SoapBindingStub _stub = new org.sellevan.apiv3.binding.UDDI_Security_SoapBindingStub(new java.net.URL(UDDI_Security_Port_address), this);
                _stub.setPortName(getUDDI_Security_PortWSDDServiceName());
                return _stub;
            }
            if (org.sellevan.apiv3.porttype.UDDI_CustodyTransfer_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                org.sellevan.apiv3.binding.UDDI_CustodyTransfer_SoapBindingStub _stub = new org.sellevan.apiv3.binding.UDDI_CustodyTransfer_SoapBindingStub(new java.net.URL(UDDI_Custody_Port_address), this);
                _stub.setPortName(getUDDI_Custody_PortWSDDServiceName());
                return _stub;
            }
            if (org.sellevan.apiv3.porttype.UDDI_Inquiry_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                org.sellevan.apiv3.binding.UDDI_Inquiry_SoapBindingStub _stub = new org.sellevan.apiv3.binding.UDDI_Inquiry_SoapBindingStub(new java.net.URL(UDDI_Inquiry_Port_address), this);
                _stub.setPortName(getUDDI_Inquiry_PortWSDDServiceName());
                return _stub;
            }
            if (org.sellevan.apiv3.porttype.UDDI_Publication_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                org.sellevan.apiv3.binding.UDDI_Publication_SoapBindingStub _stub = new org.sellevan.apiv3.binding.UDDI_Publication_SoapBindingStub(new java.net.URL(UDDI_Publication_Port_address), this);
                _stub.setPortName(getUDDI_Publication_PortWSDDServiceName());
                return _stub;
            }
            if (org.sellevan.apiv3.porttype.UDDI_Subscription_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                org.sellevan.apiv3.binding.UDDI_Subscription_SoapBindingStub _stub = new org.sellevan.apiv3.binding.UDDI_Subscription_SoapBindingStub(new java.net.URL(UDDI_Subscription_Port_address), this);
                _stub.setPortName(getUDDI_Subscription_PortWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Any failure in the branches is rethrown as a ServiceException wrapping the cause.
            // This includes a malformed address, an Axis fault from stub construction, or a
            // NullPointerException from a null interface.
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached only when no branch matched, for example for java.rmi.Remote itself, since none
        // of the five port types is assignable from it.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null port name skips name matching and behaves exactly like getPort(Class).
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName in any namespace with local part
        // "UDDI_Inquiry_Port" still returns the inquiry stub. On these branches the interface
        // argument is ignored.
        if ("UDDI_Security_Port".equals(inputPortName)) {
            return getUDDI_Security_Port();
        }
        else if ("UDDI_Custody_Port".equals(inputPortName)) {
            return getUDDI_Custody_Port();
        }
        else if ("UDDI_Inquiry_Port".equals(inputPortName)) {
            return getUDDI_Inquiry_Port();
        }
        else if ("UDDI_Publication_Port".equals(inputPortName)) {
            return getUDDI_Publication_Port();
        }
        else if ("UDDI_Subscription_Port".equals(inputPortName)) {
            return getUDDI_Subscription_Port();
        }
        else  {
            // For an unrecognised name the stub is chosen by interface, and then its port name is
            // replaced with the full QName given. If no port matches the interface, getPort throws
            // before the cast is reached.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // A new QName is built on each call; its namespace is the same one used for every port
        // name in getPorts.
        return new javax.xml.namespace.QName("urn:uddi-org:v3_service", "UDDI_Service");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built on the first call and reused afterwards, so each iterator walks the
        // same set of five names in HashSet order, which is unspecified.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:uddi-org:v3_service", "UDDI_Security_Port"));
            ports.add(new javax.xml.namespace.QName("urn:uddi-org:v3_service", "UDDI_Custody_Port"));
            ports.add(new javax.xml.namespace.QName("urn:uddi-org:v3_service", "UDDI_Inquiry_Port"));
            ports.add(new javax.xml.namespace.QName("urn:uddi-org:v3_service", "UDDI_Publication_Port"));
            ports.add(new javax.xml.namespace.QName("urn:uddi-org:v3_service", "UDDI_Subscription_Port"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Names must match exactly, including case. The address is stored as given and parsed into
        // a URL only when a stub is next requested; a null or unknown name ends in the
        // ServiceException below.
        if ("UDDI_Security_Port".equals(portName)) {
            setUDDI_Security_PortEndpointAddress(address);
        }
        else if ("UDDI_Custody_Port".equals(portName)) {
            setUDDI_Custody_PortEndpointAddress(address);
        }
        else if ("UDDI_Inquiry_Port".equals(portName)) {
            setUDDI_Inquiry_PortEndpointAddress(address);
        }
        else if ("UDDI_Publication_Port".equals(portName)) {
            setUDDI_Publication_PortEndpointAddress(address);
        }
        else if ("UDDI_Subscription_Port".equals(portName)) {
            setUDDI_Subscription_PortEndpointAddress(address);
        }
        else {
            // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part of the QName is used, so the namespace is ignored; a null QName
        // makes getLocalPart throw a NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
