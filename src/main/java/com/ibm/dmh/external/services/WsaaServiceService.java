/*
 * Locates WsaaService stubs, either at the default address that getWsaaServiceAddress reports or
 * at a given URL.
 */
package com.ibm.dmh.external.services;

public interface WsaaServiceService extends javax.xml.rpc.Service {
    public java.lang.String getWsaaServiceAddress();

    public com.ibm.dmh.external.services.WsaaService getWsaaService() throws javax.xml.rpc.ServiceException;

    public com.ibm.dmh.external.services.WsaaService getWsaaService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
