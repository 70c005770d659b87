/*
 * Declares the typed entry points of a UDDI SOAP client service that extends the JAX-RPC Service
 * contract. It has five ports: security, custody transfer, inquiry, publication and subscription.
 * For each port a caller can read the configured address string, get a proxy bound to that
 * address, or get a proxy bound to a URL it supplies.
 */
package org.sellevan.apiv3.service;

public interface UDDI_Service extends javax.xml.rpc.Service {
    /**
     * Each address getter returns a plain string; it is not required to be a valid URL.
     */
    public java.lang.String getUDDI_Security_PortAddress();

    /**
     * Both proxy getter forms for each port may throw ServiceException, so callers must handle
     * JAX-RPC failures whether the address comes from configuration or from the argument.
     */
    public org.sellevan.apiv3.porttype.UDDI_Security_PortType getUDDI_Security_Port() throws javax.xml.rpc.ServiceException;

    public org.sellevan.apiv3.porttype.UDDI_Security_PortType getUDDI_Security_Port(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;

    public java.lang.String getUDDI_Custody_PortAddress();

    /**
     * The custody accessors return the custody-transfer port type, so the accessor name and the
     * returned type name differ for this port only.
     */
    public org.sellevan.apiv3.porttype.UDDI_CustodyTransfer_PortType getUDDI_Custody_Port() throws javax.xml.rpc.ServiceException;

    public org.sellevan.apiv3.porttype.UDDI_CustodyTransfer_PortType getUDDI_Custody_Port(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;

    public java.lang.String getUDDI_Inquiry_PortAddress();

    public org.sellevan.apiv3.porttype.UDDI_Inquiry_PortType getUDDI_Inquiry_Port() throws javax.xml.rpc.ServiceException;

    public org.sellevan.apiv3.porttype.UDDI_Inquiry_PortType getUDDI_Inquiry_Port(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;

    public java.lang.String getUDDI_Publication_PortAddress();

    public org.sellevan.apiv3.porttype.UDDI_Publication_PortType getUDDI_Publication_Port() throws javax.xml.rpc.ServiceException;

    public org.sellevan.apiv3.porttype.UDDI_Publication_PortType getUDDI_Publication_Port(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;

    public java.lang.String getUDDI_Subscription_PortAddress();

    public org.sellevan.apiv3.porttype.UDDI_Subscription_PortType getUDDI_Subscription_Port() throws javax.xml.rpc.ServiceException;

    public org.sellevan.apiv3.porttype.UDDI_Subscription_PortType getUDDI_Subscription_Port(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
