/*
 * Client stub that sends the three custody transfer requests of urn:uddi-org:custody_v3 through
 * the inherited invoke method. A static table of operation descriptions and a table of bean type
 * mappings are both handed to the superclass constructor. Each public method then calls invoke
 * with its operation's position in that table and casts the answer where one is returned. All
 * three methods declare RemoteException and DispositionReport.
 */
package org.sellevan.apiv3.binding;

import org.sellevan.apiv3.porttype.UDDI_CustodyTransfer_PortType;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.ErrInfo;
import org.sellevan.apiv3.types.Result;
import org.sellevan.apiv3.types.custody.Discard_transferToken;
import org.sellevan.apiv3.types.custody.Get_transferToken;
import org.sellevan.apiv3.types.custody.TransferToken;
import org.sellevan.apiv3.types.custody.Transfer_entities;

/**
 * Axis client stub for the UDDI custody transfer port. See UDDI_SoapBindingStub.
 */
public class UDDI_CustodyTransfer_SoapBindingStub extends UDDI_SoapBindingStub implements UDDI_CustodyTransfer_PortType {
    private static final java.lang.String NS = "urn:uddi-org:custody_v3";
    /**
     * The positions in this array are the indices the public methods pass to invoke, so reordering
     * entries means renumbering those calls.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        // The two operations with no answer pass null for the return class and element name, while
        // get_transferToken expects a transferToken element read as a TransferToken.
        _operations = new org.apache.axis.description.OperationDesc[] {
            op(NS, "discard_transferToken", Discard_transferToken.class, null, null),
            op(NS, "get_transferToken", Get_transferToken.class, TransferToken.class, "transferToken"),
            op(NS, "transfer_entities", Transfer_entities.class, null, null),
        };
    }

    /**
     * The bean types that requests and answers of this port carry: class, XML namespace, XML name
     * and kind of serializer.
     */
    private static final java.lang.Object[][] _types = {
        {Discard_transferToken.class, "urn:uddi-org:custody_v3", "discard_transferToken", "bean"},
        {Get_transferToken.class, "urn:uddi-org:custody_v3", "get_transferToken", "bean"},
        {Transfer_entities.class, "urn:uddi-org:custody_v3", "transfer_entities", "bean"},
        {TransferToken.class, "urn:uddi-org:custody_v3", "transferToken", "bean"},
        {DispositionReport.class, "urn:uddi-org:api_v3", "dispositionReport", "bean"},
        {Result.class, "urn:uddi-org:api_v3", "result", "bean"},
        {ErrInfo.class, "urn:uddi-org:api_v3", "errInfo", "simple"},
    };

    public UDDI_CustodyTransfer_SoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service, _operations, _types);
    }

    public void discard_transferToken(Discard_transferToken body) throws java.rmi.RemoteException, DispositionReport {
        invoke(0, body);
    }

    /**
     * Index 1 is get_transferToken in _operations, and the cast relies on that entry declaring
     * TransferToken as its return class; a null result passes through the cast unchanged.
     */
    public TransferToken get_transferToken(Get_transferToken body) throws java.rmi.RemoteException, DispositionReport {
        return (TransferToken) invoke(1, body);
    }

    public void transfer_entities(Transfer_entities body) throws java.rmi.RemoteException, DispositionReport {
        invoke(2, body);
    }

}
