package com.ibm.dmh.external.services;

/**
 * Builds the Axis client stub of the asset analyzer service. The default address points at this
 * machine; callers normally pass the address from the cmee.wsaa.uri setting.
 */
public class WsaaServiceServiceLocator extends org.apache.axis.client.Service implements com.ibm.dmh.external.services.WsaaServiceService {

    public WsaaServiceServiceLocator() {
    }

    // Use to get a proxy class for WsaaService
    private java.lang.String WsaaService_address = "http://localhost:8095/axis/services/WsaaService";

    public java.lang.String getWsaaServiceAddress() {
        return WsaaService_address;
    }

    public com.ibm.dmh.external.services.WsaaService getWsaaService() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(WsaaService_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getWsaaService(endpoint);
    }

    /**
     * Each call builds a new stub for the given address, labelled with the port name WsaaService.
     */
    public com.ibm.dmh.external.services.WsaaService getWsaaService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.ibm.dmh.external.services.WsaaServiceSoapBindingStub _stub = new com.ibm.dmh.external.services.WsaaServiceSoapBindingStub(portAddress, this);
            _stub.setPortName("WsaaService");
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

}
