/*
 * Declares a remote asset service: login exchanges a user name and password for a token, and most
 * other calls take that token first, while getVersion takes none. Assets are addressed by key
 * objects, and the type, attribute, relationship and analysis calls work on those keys or on plain
 * string ids. Every method can throw RemoteException; all but getAssetType and getVersion also
 * declare WsaaExternalException.
 */
package com.ibm.dmh.external.services;

/**
 * Extending java.rmi.Remote makes this a remote interface, which is why every method must declare
 * RemoteException.
 */
public interface WsaaService extends java.rmi.Remote {
    /**
     * Returns only keys of the related assets; fetch each one with getAsset to read its contents.
     */
    public com.ibm.dmh.external.services.WsaaAssetKey [] getRelatedAssets(com.ibm.dmh.external.services.WsaaAuthToken authToken, com.ibm.dmh.external.services.WsaaAssetKey assetKey, java.lang.String relationshipid) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
    public com.ibm.dmh.external.services.WsaaAuthToken login(java.lang.String username, java.lang.String password) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
    public com.ibm.dmh.external.services.WsaaAssetType getAssetType(com.ibm.dmh.external.services.WsaaAuthToken authToken, java.lang.String assetType) throws java.rmi.RemoteException;
    public com.ibm.dmh.external.services.WsaaAsset getAsset(com.ibm.dmh.external.services.WsaaAuthToken authToken, com.ibm.dmh.external.services.WsaaAssetKey assetKey) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
    /**
     * Pairs with getAssetCount, which takes the same query without paging data, to size a paged
     * listing.
     */
    public com.ibm.dmh.external.services.WsaaAsset [] getAssets(com.ibm.dmh.external.services.WsaaAuthToken authToken, com.ibm.dmh.external.services.WsaaQuery query, com.ibm.dmh.external.services.WsaaPagingData pagingData) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
    public boolean analyze(com.ibm.dmh.external.services.WsaaAuthToken authToken, java.lang.String assetType, java.lang.String assetId, java.lang.String options) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
    /**
     * Takes several keys but returns a single key.
     */
    public com.ibm.dmh.external.services.WsaaAssetKey impactAnalysis(com.ibm.dmh.external.services.WsaaAuthToken authToken, com.ibm.dmh.external.services.WsaaAssetKey [] assetKey) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
    public java.lang.String getVersion() throws java.rmi.RemoteException;
    public void delete(com.ibm.dmh.external.services.WsaaAuthToken authToken, com.ibm.dmh.external.services.WsaaAssetKey assetKey) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
    /**
     * Values are passed as plain strings here and returned as strings by getAttributeValue.
     */
    public void setAttributeValue(com.ibm.dmh.external.services.WsaaAuthToken authToken, com.ibm.dmh.external.services.WsaaAssetKey assetKey, java.lang.String attributeId, java.lang.String value) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
    /**
     * Takes no asset or type, only the token.
     */
    public java.lang.String getAnalysisStatus(com.ibm.dmh.external.services.WsaaAuthToken authToken) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
    public com.ibm.dmh.external.services.WsaaAssetType [] getAllAssetTypes(com.ibm.dmh.external.services.WsaaAuthToken authToken) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
    public int getAssetCount(com.ibm.dmh.external.services.WsaaAuthToken authToken, com.ibm.dmh.external.services.WsaaQuery query) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
    public java.lang.String getAttributeValue(com.ibm.dmh.external.services.WsaaAuthToken authToken, com.ibm.dmh.external.services.WsaaAssetKey assetKey, java.lang.String attributeId) throws java.rmi.RemoteException, com.ibm.dmh.external.services.WsaaExternalException;
}
