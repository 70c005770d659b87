package com.ibm.dmh.external.services;

/**
 * Error the asset analyzer service reports for a call it cannot carry out, such as a login with
 * unknown credentials or a query for an unknown asset type.
 */
public class WsaaExternalException extends java.rmi.RemoteException {
    public WsaaExternalException() {
    }

    public WsaaExternalException(java.lang.String message) {
        super(message);
    }
}
