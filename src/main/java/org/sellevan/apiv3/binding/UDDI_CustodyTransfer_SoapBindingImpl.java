/*
 * Implements the custody-transfer port type with methods that do no work. The two void operations
 * return at once, and get_transferToken returns null. No request body is read and no
 * DispositionReport is raised.
 */
package org.sellevan.apiv3.binding;

import java.rmi.RemoteException;

import org.sellevan.apiv3.porttype.UDDI_CustodyTransfer_PortType;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.custody.Discard_transferToken;
import org.sellevan.apiv3.types.custody.Get_transferToken;
import org.sellevan.apiv3.types.custody.TransferToken;
import org.sellevan.apiv3.types.custody.Transfer_entities;

public class UDDI_CustodyTransfer_SoapBindingImpl implements UDDI_CustodyTransfer_PortType {
    public void discard_transferToken(Discard_transferToken body) throws RemoteException, DispositionReport {
    }

    public TransferToken get_transferToken(Get_transferToken body) throws RemoteException, DispositionReport {
        // Callers receive null here, not a TransferToken, and must check for it.
        return null;
    }

    public void transfer_entities(Transfer_entities body) throws RemoteException, DispositionReport {
    }

}
