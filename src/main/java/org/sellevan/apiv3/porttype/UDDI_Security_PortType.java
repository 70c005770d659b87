package org.sellevan.apiv3.porttype;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.sellevan.apiv3.types.AuthToken;
import org.sellevan.apiv3.types.Discard_authToken;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.Get_authToken;

/**
 * Token issue and discard. get_authToken returns the AuthToken from org.sellevan.apiv3.types, not the
 * login context's AuthToken.
 */
public interface UDDI_Security_PortType extends Remote {
    public void discard_authToken(Discard_authToken body) throws RemoteException, DispositionReport;
    public AuthToken get_authToken(Get_authToken body) throws RemoteException, DispositionReport;
}
