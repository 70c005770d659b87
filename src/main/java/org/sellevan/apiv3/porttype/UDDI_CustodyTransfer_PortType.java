/*
 * Declares the remote custody-transfer contract: obtaining a TransferToken, discarding one, and
 * transferring entities. As a java.rmi.Remote interface, every method declares RemoteException,
 * and DispositionReport is the service-level failure each may throw.
 */
package org.sellevan.apiv3.porttype;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.custody.Discard_transferToken;
import org.sellevan.apiv3.types.custody.Get_transferToken;
import org.sellevan.apiv3.types.custody.TransferToken;
import org.sellevan.apiv3.types.custody.Transfer_entities;

public interface UDDI_CustodyTransfer_PortType extends Remote {
    public void discard_transferToken(Discard_transferToken body) throws RemoteException, DispositionReport;
    public TransferToken get_transferToken(Get_transferToken body) throws RemoteException, DispositionReport;
    public void transfer_entities(Transfer_entities body) throws RemoteException, DispositionReport;
}
